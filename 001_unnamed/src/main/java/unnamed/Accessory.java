package unnamed;

/**
 * A report that gathers messages by section, to be shown or written to the log.
 */
public class Accessory {

    /** The report of the program's loads. */
    public static final Accessory DEFAULT = new Accessory();

    private final StringBuilder text = new StringBuilder();

    public synchronized void add(String section, String message) {
        text.append(section).append(' ').append(message).append(System.lineSeparator());
    }

    public void put(String section, String message) {
        add(section, message);
    }

    public void report(String section, String message) {
        add(section, message);
    }

    /** Adds the message and, with {@code log}, writes it to the log too. */
    public void append(String section, String message, boolean log) {
        add(section, message);
        if (log) {
            AppLog.logger.info(section + ' ' + message);
        }
    }

    public synchronized String getText() {
        return text.toString();
    }

    public String getSummary() {
        return getText();
    }

    /** The gathered messages, one a line. */
    public synchronized java.util.List<String> getEntries() {
        return text.toString().lines().toList();
    }

    public synchronized void clear() {
        text.setLength(0);
    }

    /** Writes the gathered messages to the log and clears them. */
    public synchronized void flush() {
        if (text.length() > 0) {
            AppLog.logger.info(text.toString().trim());
            clear();
        }
    }
}
