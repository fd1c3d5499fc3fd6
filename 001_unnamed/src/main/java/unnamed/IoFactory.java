package unnamed;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;

/**
 * Factory for wrapped paths and files.
 */
public class IoFactory {

    /**
     * The log sink used for formatted messages.
     */
    static LogSink logSink = LogSink.NOP;

    /**
     * Write a formatted log message with the configured log sink.
     */
    static void logFormatted(String format, Object... args) {
        logSink.accept(String.format(format, args));
    }

    /**
     * Wrap a {@link Path} in a {@link PathWrapper}.
     */
    public static Path resourcePath(Path path) {
        return new PathWrapper(path);
    }

    /**
     * Same as {@link #resourcePath(Path)}
     */
    public static Path resourcePath(URI path) {
        return new PathWrapper(path);
    }

    /**
     * Same as {@link #resourcePath(Path)}
     */
    public static Path resourcePath(String path) {
        return new PathWrapper(path);
    }

    /**
     * Wrap a {@link File} in a {@link ReadOnlyFile}.
     */
    public static File wrapFile(File path) {
        return new ReadOnlyFile(path);
    }

    /**
     * Same as {@link #wrapFile(File)}
     */
    public static File fileFromUri(URI path) {
        return new ReadOnlyFile(path);
    }

    /**
     * Same as {@link #wrapFile(File)}
     */
    public static File fileInDir(File parent, String child) {
        return new ReadOnlyFile(parent, child);
    }

    /**
     * Same as {@link #wrapFile(File)}
     */
    public static File fileFromPath(String path) {
        return new ReadOnlyFile(path);
    }

    /**
     * Same as {@link #wrapFile(File)}
     */
    public static File fileInDirPath(String parent, String child) {
        return new ReadOnlyFile(parent, child);
    }

    /**
     * Wrap a {@link File} in a {@link WritableFile}.
     */
    public static File wrapDirectory(File path) {
        return new WritableFile(path);
    }

    /**
     * Same as {@link #wrapDirectory(File)}
     */
    public static File directoryFromUri(URI path) {
        return new WritableFile(path);
    }

    /**
     * Same as {@link #wrapDirectory(File)}
     */
    public static File directoryInDir(File parent, String child) {
        return new WritableFile(parent, child);
    }

    /**
     * Same as {@link #wrapDirectory(File)}
     */
    public static File directoryFromPath(String path) {
        return new WritableFile(path);
    }

    /**
     * Same as {@link #wrapDirectory(File)}
     */
    public static File directoryInDirPath(String parent, String child) {
        return new WritableFile(parent, child);
    }
}
