/*
 * Tests RowImporter. A table whose columns fit no known layout is refused with a message naming
 * its path and adds nothing to the project's default group. parseRow reads an 8-field row and a
 * 21-field row, and returns null for a 3-field row.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import geometry.Point32;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RowImporterTest {

    @TempDir
    Path dir;

    @Test
    void theImportOfATableWhoseColumnsAreNotTheExpectedOnesAddsNoPointAndSaysWhy() throws Exception {
        App project = new EmptyProject();
        // Constructed and discarded; its override answers getProject with the test's project.
        new AppContext3() {
            @Override
            public App getProject() {
                return project;
            }
        };
        // Three columns per line, which fits neither layout.
        Path table = Files.writeString(dir.resolve("points.csv"), "id;name;x\nA1;p;1.0\n");
        Accessory reporter = new Accessory();
        RowImporter importer = new RowImporter(project, reporter);
        importer.setPath(table);

        // copyFiles returns false, the reporter text names the table's path, and the default group
        // stays empty.
        assertFalse(importer.copyFiles());
        assertTrue(reporter.getText().contains(table.toString()));
        assertTrue(project.getSession().getDefaultGroup().getItems().isEmpty());
    }

    @Test
    void readsTheShortAndTheFullRowLayoutsAndRefusesOthers() throws Exception {
        RowImporter importer = new RowImporter();
        // Short layout: the position comes from fields 2 to 4 and the user key from field 5, with
        // the spaces trimmed from the key. The document comes out as "2".
        Row shortRow = importer.parseRow(new String[] {"A12", " name ", "1.5", "-2", "3.25", " key ", "set", "g1"});
        assertEquals(new Point32(1.5, -2, 3.25), shortRow.getPosition());
        assertEquals("key", shortRow.getUserKey());
        assertEquals("2", shortRow.getDocument());

        // Full layout of 21 fields: the position comes from fields 3 to 5 and the user key from
        // field 19. The document is the first field trimmed, "D7".
        String[] full = new String[21];
        java.util.Arrays.fill(full, "");
        full[0] = " D7 ";
        full[3] = "10";
        full[4] = "20";
        full[5] = "30";
        full[19] = "user";
        Row fullRow = importer.parseRow(full);
        assertEquals(new Point32(10, 20, 30), fullRow.getPosition());
        assertEquals("user", fullRow.getUserKey());
        assertEquals("D7", fullRow.getDocument());

        // A 3-field row matches neither layout.
        assertNull(importer.parseRow(new String[] {"A1", "name", "1"}));
    }
}
