package unnamed;

import java.nio.file.Path;
import imaging.ConvertResult;
import imaging.FileLoaders;

class FileEntry {
    final ConvertResult data;
    final Path path;

    public FileEntry(final Path path) {
        this.path = path;
        this.data = FileLoaders.DEFAULT.fromPath(path);
    }

    public Path getPath() { return this.path; }
    public ConvertResult getData() { return this.data; }
}
