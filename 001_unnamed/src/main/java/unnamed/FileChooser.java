package unnamed;

import java.io.File;

/**
 * The program's file chooser: drawn like {@link ThemedFileChooser}, it opens in the directory last
 * prepared for it.
 */
public class FileChooser extends ThemedFileChooser {

    private static final long serialVersionUID = 1L;

    private static volatile File startDirectory;

    public FileChooser() {
        setCurrentDirectory(startDirectory);
    }

    public FileChooser(File directory) {
        setCurrentDirectory(directory);
    }

    /** Opens the next choosers in {@code directory}. */
    public static void setStartDirectory(File directory) {
        startDirectory = directory;
    }

    /** Opens the next choosers where {@code file} lies, with {@code file} itself when it is a directory. */
    public static void prepare(File file) {
        setStartDirectory(file == null || file.isDirectory() ? file : file.getParentFile());
    }
}
