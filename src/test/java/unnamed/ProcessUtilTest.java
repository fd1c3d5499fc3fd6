/*
 * Checks that ProcessUtil.getThreadCount is the processor count minus two, but never below one;
 * with two processors, for example, it gives 1.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProcessUtilTest {

    @Test
    void leavesTwoProcessorsFreeButUsesAtLeastOneThread() {
        int processors = Runtime.getRuntime().availableProcessors();
        assertEquals(Math.max(1, processors - 2), ProcessUtil.getThreadCount());
    }
}
