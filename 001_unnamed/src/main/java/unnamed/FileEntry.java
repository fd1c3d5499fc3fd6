package unnamed;

import java.io.File;
import java.nio.file.Path;
import imaging.ConvertResult;
import imaging.FileLoaders;

class FileEntry extends Progress {
    final ConvertResult data;
    final Path path;

    public FileEntry(final Path path) {
        this.path = path;
        this.data = FileLoaders.DEFAULT.fromPath(path);
    }

    public Path getPath() { return this.path; }
    public ConvertResult getData() { return this.data; }

    /** The row of the scan {@code scanName} of the E57 file {@code file}, numbered {@code index}. */
    FileEntry(FileTableModel2 model, File file, String scanName, String baseName, int index, boolean grayscale) {
        super(model, file, FileType.E57, scanName, index, -1, "");
        this.path = file.toPath();
        this.data = null;
        this.baseName = baseName;
    }

    /**
     * The export name of the scan: the scan's name behind the file's base name (the scan's name alone when
     * {@code rename}), behind its four-digit number when {@code sort} (counted down when {@code order} is
     * positive), with its type when {@code flag}, then {@code suffix}; with '_' for any character but letters,
     * digits, '-' and '_' when {@code normalize}.
     */
    String buildName(int index, boolean normalize, boolean sort, boolean rename, boolean flag, int order, String suffix) {
        String name = rename ? getName() : baseName + "_" + getName();
        if (sort) name = String.format("%04d", order > 0 ? 9999 - index : index) + "_" + name;
        if (flag) name += "_" + getType().name().toLowerCase();
        if (suffix != null) name += suffix;
        return normalize ? name.replaceAll("[^A-Za-z0-9_-]", "_") : name;
    }

    void setIndex(int index) { this.id = index; }

    void setTargetName(String name) { this.outputName = name; }
}
