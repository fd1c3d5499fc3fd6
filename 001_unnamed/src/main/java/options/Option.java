package options;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraOption;

/** A setting shown as a card of entries: its name, description, the camera option it sets and its items. */
public class Option {
    private final CameraOption cameraOption;
    private final Object name;
    private final Object description;
    private final List<OptionItem> items;

    public Option(CameraOption cameraOption, Object name, Object description, List<OptionItem> items) {
        this.cameraOption = cameraOption;
        this.name = name;
        this.description = description;
        this.items = items;
    }

    public CameraOption getCameraOption() {
        return cameraOption;
    }

    public Object getName() {
        return name;
    }

    public Object getDescription() {
        return description;
    }

    public List<OptionItem> getItems() {
        return items;
    }

    /** Parses a comma separated list of values; null when there is nothing to parse. */
    public static List<ValueItem> parseValues(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        List<ValueItem> values = new ArrayList<>();
        for (String part : raw.split(",")) {
            values.add(new ValueItem(part.trim()));
        }
        return values;
    }
}
