/*
 * Walks a source folder with Files.walkFileTree, using a TreeCopier built with a null first
 * argument, the source root and the target root. Each file is copied to the same relative path
 * under the target. A file that already exists in the target aborts the walk and is not
 * overwritten.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreeCopierTest {

    @TempDir
    Path dir;

    @Test
    void copiesTheFolderTreeOfThePagesAsThePageExportDoes() throws Exception {
        Path source = Files.createDirectories(dir.resolve("pages/back"));
        Files.writeString(source.resolve("p1.txt"), "left");
        Files.writeString(source.getParent().resolve("index.txt"), "p1");
        // The target folder is not created here; the copier creates it, along with its back
        // subfolder.
        Path target = dir.resolve("converted");

        Files.walkFileTree(dir.resolve("pages"), new TreeCopier(null, dir.resolve("pages"), target));

        // Relative paths are kept: pages/back/p1.txt lands at converted/back/p1.txt, and
        // pages/index.txt at converted/index.txt.
        assertEquals("left", Files.readString(target.resolve("back/p1.txt")));
        assertEquals("p1", Files.readString(target.resolve("index.txt")));
    }

    @Test
    void aFileAlreadyInTheTargetStopsTheCopy() throws Exception {
        Path source = Files.createDirectories(dir.resolve("pages"));
        Files.writeString(source.resolve("p1.txt"), "new");
        Path target = Files.createDirectories(dir.resolve("converted"));
        Files.writeString(target.resolve("p1.txt"), "old");

        // The existing converted/p1.txt makes the copy throw FileAlreadyExistsException out of
        // walkFileTree instead of replacing the file.
        assertThrows(FileAlreadyExistsException.class,
                () -> Files.walkFileTree(source, new TreeCopier(null, source, target)));
        assertEquals("old", Files.readString(target.resolve("p1.txt")));
    }
}
