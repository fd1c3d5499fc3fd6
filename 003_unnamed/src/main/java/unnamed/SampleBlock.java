package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A run of consecutive records of a scan file section, stored by field.
 */
class SampleBlock {

    final int count;
    final Map<String, Number[]> values = new HashMap<>();

    SampleBlock(int count) {
        this.count = count;
    }

    Number getValue(int index, String field) {
        return values.get(field)[index];
    }
}
