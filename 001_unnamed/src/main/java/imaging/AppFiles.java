package imaging;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** A resource file of the program: a file on disk, else the same path in a class-path folder. */
public final class AppFiles {
    private final String folder;
    private final Path path;

    private AppFiles(String folder, Path path) {
        this.folder = folder;
        this.path = path;
    }

    public static AppFiles of(String folder, Path path) {
        return new AppFiles(folder, path);
    }

    public Path getPath() {
        return path;
    }

    /** Opens the file, or null when it stands neither on disk nor on the class path. */
    public InputStream open() throws IOException {
        if (Files.isRegularFile(path)) {
            return Files.newInputStream(path);
        }
        String name = folder + "/" + path.toString().replace('\\', '/');
        return AppFiles.class.getClassLoader().getResourceAsStream(name);
    }
}
