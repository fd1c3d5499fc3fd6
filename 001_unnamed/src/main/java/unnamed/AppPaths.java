package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Paths and file operations of the program. The operations that answer a boolean report failure by it;
 * the others throw {@link UncheckedIOException}.
 */
public final class AppPaths {

    /** The empty path: no path chosen. */
    public static final Path EMPTY = Paths.get(""), NONE = EMPTY, defaultPath = EMPTY;
    /** The directory the program runs in. */
    public static final Path root = Paths.get(System.getProperty("user.dir")), rootDir = root, ROOT = root;

    private AppPaths() {
    }

    public static Path get(String first, String... more) {
        return Paths.get(first, more);
    }

    public static Path home() {
        return Paths.get(System.getProperty("user.home"));
    }

    /** The path given on a command line: a leading ~ stands for the home directory. */
    public static Path parse(String text) {
        String expanded = text.startsWith("~") ? System.getProperty("user.home") + text.substring(1) : text;
        return Paths.get(expanded).toAbsolutePath().normalize();
    }

    public static Path normalize(String path) {
        return Paths.get(path).normalize();
    }

    public static String asString(Path path) {
        return path.toAbsolutePath().normalize().toString();
    }

    public static String parentDir(String path) {
        return new File(path).getParent();
    }

    /** The file name without its directory and extension. */
    public static String baseName(String path) {
        return FilenameUtils.getBaseName(path);
    }

    public static String toTitle(String path) {
        return baseName(path);
    }

    public static String stripSuffix(String name, String suffix) {
        return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
    }

    /** The sibling of {@code path} whose name ends with {@code extension} in place of its own. */
    public static Path derive(Path path, String extension) {
        return path.resolveSibling(FilenameUtils.removeExtension(path.getFileName().toString()) + extension);
    }

    /** The path as text of at most {@code maxLength} characters, its middle left out. */
    public static String shorten(Path path, int maxLength) {
        String text = path.toString();
        if (text.length() <= maxLength) {
            return text;
        }
        int head = (maxLength - 3) / 2;
        return text.substring(0, head) + "..." + text.substring(text.length() - (maxLength - 3 - head));
    }

    /**
     * Makes a new output folder in {@code folder} for work at the given scale (in percent): named after the
     * scale, numbered when that name is taken.
     * @throws FileAlreadyExistsException when every numbered name is taken
     */
    public static Path export(Path folder, float scale) throws FileAlreadyExistsException {
        String base = "scale" + Math.round(scale);
        for (int i = 1; i < 1000; i++) {
            Path target = folder.resolve(i == 1 ? base : base + "_" + i);
            if (!Files.exists(target)) {
                createDirectories(target);
                return target;
            }
        }
        throw new FileAlreadyExistsException(folder.resolve(base).toString());
    }

    public static boolean exists(Path path) {
        return path != null && Files.exists(path);
    }

    public static boolean isFile(Path path) {
        return path != null && Files.isRegularFile(path);
    }

    public static boolean isEmptyDirectory(Path dir) {
        String[] names = dir.toFile().list();
        return names != null && names.length == 0;
    }

    /** True when {@code dir} is a writable directory or can be made one. */
    public static boolean isUsable(Path dir) {
        if (dir == null) {
            return false;
        }
        File file = dir.toFile();
        return file.isDirectory() ? file.canWrite() : !file.exists() && file.mkdirs();
    }

    public static String read(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8).trim();
    }

    /** @return the archive, or null when the file can't be opened as one */
    public static ZipFile openZip(File file) {
        try {
            return new ZipFile(file);
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return null;
        }
    }

    /** Creates {@code file} and its directories; false when it exists already or can't be made. */
    public static boolean createFile(File file) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            return (parent.isDirectory() || parent.mkdirs()) && file.createNewFile();
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return false;
        }
    }

    public static void createDirectories(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void ensureDirectory(Path dir) {
        createDirectories(dir);
    }

    public static void ensureDir(Path dir) {
        createDirectories(dir);
    }

    /** Creates {@code dir}; with {@code overwrite} an existing one is emptied. */
    public static void createDirectory(Path dir, boolean overwrite) {
        if (overwrite) {
            clear(dir, true);
        }
        createDirectories(dir);
    }

    /** Makes {@code dir} an existing directory, emptied when {@code empty}; false when that fails. */
    public static boolean prepareTarget(Path dir, boolean empty) {
        return (!empty || clear(dir, true)) && isUsable(dir);
    }

    /** Makes the directory of {@code file}. */
    public static void prepare(File file) {
        createDirectories(file.getAbsoluteFile().getParentFile().toPath());
    }

    /** Makes the directory of {@code file} and, with {@code replace}, deletes the file; false when that fails. */
    public static boolean prepare(Path file, boolean replace) {
        File parent = file.toAbsolutePath().getParent().toFile();
        return (parent.isDirectory() || parent.mkdirs()) && (!replace || FileUtils.deleteQuietly(file.toFile()) || !Files.exists(file));
    }

    /** Deletes what {@code dir} holds and, unless {@code keep}, the directory itself; false when that fails. */
    public static boolean clear(Path dir, boolean keep) {
        File file = dir.toFile();
        if (!file.exists()) {
            return true;
        }
        try {
            if (keep) {
                FileUtils.cleanDirectory(file);
            } else {
                FileUtils.deleteDirectory(file);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return false;
        }
    }

    public static boolean clearDirectory(Path dir, boolean keep) {
        return clear(dir, keep);
    }

    /** {@link #clear}; true for a null directory, which holds nothing */
    public static boolean clean(Path dir, boolean keep) {
        return dir == null || clear(dir, keep);
    }

    /** Deletes a file, or a directory with what it holds when {@code recursive}; false when that fails. */
    public static boolean delete(Path path, boolean recursive) {
        return recursive ? FileUtils.deleteQuietly(path.toFile()) : path.toFile().delete();
    }

    public static boolean delete(Path path) {
        return delete(path, false);
    }

    public static boolean remove(Path path, boolean recursive) {
        return delete(path, recursive);
    }

    public static boolean deleteQuietly(Path path) {
        return FileUtils.deleteQuietly(path.toFile());
    }

    /** Copies {@code source} to the file {@code target}. */
    public static void copy(File target, File source) {
        try {
            FileUtils.copyFile(source, target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies {@code source} into the directory {@code targetDir}, over a file of its name when {@code overwrite}. */
    public static boolean copy(File source, File targetDir, boolean overwrite) {
        File target = new File(targetDir, source.getName());
        try {
            if (target.exists() && !overwrite) {
                return false;
            }
            if (source.isDirectory()) {
                FileUtils.copyDirectory(source, target);
            } else {
                FileUtils.copyFile(source, target);
            }
            return true;
        } catch (IOException e) {
            AppLog.logger.error(AppLog.stackTrace(e));
            return false;
        }
    }

    /** Moves {@code source} into the directory {@code targetDir}, over a file of its name when {@code overwrite}. */
    public static boolean move(File source, File targetDir, boolean overwrite) {
        File target = new File(targetDir, source.getName());
        if (target.exists() && (!overwrite || !FileUtils.deleteQuietly(target))) {
            return false;
        }
        try {
            FileUtils.moveToDirectory(source, targetDir, true);
            return true;
        } catch (IOException e) {
            AppLog.logger.error(AppLog.stackTrace(e));
            return false;
        }
    }

    /** Sets the modification time of {@code file} to now; creates it when missing and {@code create}. */
    public static void refresh(File file, boolean create) {
        try {
            if (create || file.exists()) {
                FileUtils.touch(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The files in {@code dir} that {@code filter} accepts, and with {@code recurse} those in its subdirectories. */
    public static List<File> listFiles(File dir, FileFilter filter, boolean recurse) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (filter.accept(file)) {
                    found.add(file);
                }
                if (recurse && file.isDirectory()) {
                    found.addAll(listFiles(file, filter, true));
                }
            }
        }
        return found;
    }

    /**
     * @return the file of the formats that stands beside {@code file} under its name ({@code keepExtension}: its
     *         whole name, else its name without extension), in the order of the formats; null when there is none
     */
    public static File findImageFile(File file, boolean keepExtension, ImageFormat... formats) {
        String base = keepExtension ? file.getName() : FilenameUtils.getBaseName(file.getName());
        for (ImageFormat format : formats) {
            File candidate = new File(file.getParentFile(), base + format.getExtension());
            if (candidate.isFile())
                return candidate;
        }
        return null;
    }

    public static List<File> findFiles(File dir, FileFilter filter, boolean recurse) {
        return listFiles(dir, filter, recurse);
    }

    /** The shared state flags (see {@link Diagnostics}). */
    public static int[] getFlags() {
        return Diagnostics.current();
    }
}
