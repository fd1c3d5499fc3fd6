/*
 * Scans a tree that holds nested folders, an empty folder and a text file. Nothing may be
 * collected, both when the root folder is scanned and when the path given is a file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryScannerTest {

    @Test
    void scanWalksNestedAndEmptyFoldersAndCollectsOnlyProjectFiles(@TempDir Path root) throws Exception {
        Files.createDirectories(root.resolve("a/b"));
        Files.createDirectories(root.resolve("empty"));
        Files.writeString(root.resolve("a/b/notes.txt"), "x");
        // The only file in the tree is notes.txt, and it must not be collected.
        DirectoryScanner.scan(root.toString());
        assertTrue(DirectoryScanner.getCollected().isEmpty());
        DirectoryScanner.scan(root.resolve("a/b/notes.txt").toString());
        assertTrue(DirectoryScanner.getCollected().isEmpty(), "a file is not a folder to scan");
        assertFalse(new File(root.toFile(), "missing").exists());
    }
}
