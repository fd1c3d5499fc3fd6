/*
 * Checks that ParameterKey.parse keeps only the known option and value pairs. The stray "x" is
 * skipped, and the trailing input-path key, which has no value after it, does not appear in the
 * map.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ParameterKeyTest {

    @Test
    void readsKnownOptionPairsAndSkipsTheRest() {
        Map<ParameterKey, String> map = ParameterKey.parse(new String[] { "x", ParameterKey.FOLDER_OUTPUT_PATH.value(), "/out",
                ParameterKey.FOLDER_INPUT_PATH.value() });
        assertEquals(Map.of(ParameterKey.FOLDER_OUTPUT_PATH, "/out"), map);
    }
}
