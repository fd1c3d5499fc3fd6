package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * A value with the type it is to be read as (a path written as text, ...), and the copy of values to the
 * system clipboard.
 */
public class Clipboard2 {
    private final Object value;
    final Class<?> type;

    public Clipboard2(Object value, Class<?> type) {
        this.value = value;
        this.type = type;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /** Puts the value's text on the system clipboard. */
    public static void copy(Object value) {
        if (value != null) {
            StringSelection selection = new StringSelection(value.toString());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
    }

    public static void copyPath(java.nio.file.Path path) {
        copy(path);
    }

    /** The system clipboard's content in the given flavour, or null when it holds none. */
    public static Object get(java.awt.datatransfer.DataFlavor flavor) {
        try {
            return Toolkit.getDefaultToolkit().getSystemClipboard().getData(flavor);
        } catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException | IllegalStateException e) {
            return null;
        }
    }
}
