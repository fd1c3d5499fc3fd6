package unnamed;

import java.text.MessageFormat;

/** Formats a menu text with the item it names. */
public class ItemFormatter {

    public String format(String pattern, Object item) {
        return pattern == null ? String.valueOf(item) : MessageFormat.format(pattern, item);
    }
}
