package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The context of an export: the log of its messages, each with its level. */
public class ExportContext {
    public final EntryLog log = new EntryLog();

    /** Messages with their level, in the order they were added. */
    public static class EntryLog {
        public final List<Object> levels = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();

        public void add(Object level, String message) {
            levels.add(level);
            messages.add(message);
        }
    }
}
