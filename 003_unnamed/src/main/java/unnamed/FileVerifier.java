package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

/** Finds the scans under a folder: its image files, less the slot images made from them. */
final class FileVerifier {

    private FileVerifier() {
    }

    static List<ImageItem> collect(File folder, SearchMode mode) {
        try (Stream<Path> files = Files.walk(folder.toPath(), mode == SearchMode.BOTH ? Integer.MAX_VALUE : 1)) {
            return files.filter(ImageItem.fileFilter()).filter(p -> !isSlotFile(p)).sorted()
                    .map(p -> new ImageItem(p, null)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the file is the image of a slot of another item, named {@code <item>_<slot>}. */
    private static boolean isSlotFile(Path file) {
        String name = FilenameUtils.getBaseName(file.getFileName().toString()).toLowerCase(Locale.ROOT);
        return Stream.of(ImageSlot.values()).anyMatch(s -> name.endsWith("_" + s.name().toLowerCase(Locale.ROOT)));
    }
}
