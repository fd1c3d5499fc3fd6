package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of a scan file section: its field values by field name.
 */
class Sample2 {

    final Map<String, Number> values = new LinkedHashMap<>();

    Number getValue(String field) {
        return values.get(field);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
