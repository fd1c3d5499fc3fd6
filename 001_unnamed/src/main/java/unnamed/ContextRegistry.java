package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The registry of the row context: the known properties, whether context items are offered, the active
 * context object and the import's extra option.
 */
public class ContextRegistry {
    private static final ContextRegistry INSTANCE = new ContextRegistry();

    private final List<Property> properties = new ArrayList<>();
    private final boolean enabled = true;
    private final int logLevel = 0;
    private Object active;
    private boolean extraOption;

    public static ContextRegistry getInstance() {
        return INSTANCE;
    }

    public static ContextRegistry current() {
        return INSTANCE;
    }

    public Stream<Property> streamProperties() {
        return properties.stream();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public Object getActive() {
        return active;
    }

    public boolean getExtraOption() {
        return extraOption;
    }

    public void setExtraOption(boolean extraOption) {
        this.extraOption = extraOption;
    }

    /** True for a value that is set: not null and not empty text. */
    public static boolean hasValue(Object value) {
        return value != null && !value.toString().isEmpty();
    }
}
