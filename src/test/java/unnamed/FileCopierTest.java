/*
 * Copies a folder tree into a zip target and checks that entry names are relative to the source
 * folder, then checks that a missing source makes the copy report failure.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCopierTest {

    @Test
    void copiesAFolderTreeIntoTheTargetFile(@TempDir Path dir) throws Exception {
        Path source = Files.createDirectories(dir.resolve("src/sub"));
        Files.writeString(source.resolve("a.txt"), "A");
        Files.writeString(source.getParent().resolve("b.txt"), "B");
        Path target = dir.resolve("out.zip");

        // The argument array holds the source and then the target. The source is src, not src/sub,
        // so the entries must be sub/a.txt and b.txt.
        assertTrue(FileCopier.copy(new String[] { source.getParent().toString(), target.toString() }));
        Set<String> names = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(target))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) names.add(e.getName());
        }
        assertEquals(Set.of("sub/a.txt", "b.txt"), names);
        // A source that does not exist returns false rather than throwing.
        assertFalse(FileCopier.copy(new String[] { dir.resolve("missing").toString(), target.toString() }));
    }
}
