/*
 * Tests NumberParser.readInto filling a PropertyMap from a settings file, and the map's typed
 * getters reading the values back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyMapTest {

    @Test
    void readsASettingsFileAndItsValuesByType(@TempDir Path dir) throws IOException {
        // The file mixes a comment line, spaces around '=', a ':' separator and a value that
        // contains a space.
        Path file = Files.writeString(dir.resolve("settings.cfg"), "# comment\nratio = 2.5\nenabled=true\ncount: 7\nname=a b\n");
        PropertyMap settings = new PropertyMap();
        // The preset count of 1 must be overwritten by the file's 7.
        settings.put("count", 1);
        NumberParser.readInto(file.toFile(), settings);

        assertEquals(2.5, settings.getDouble("ratio", 0));
        assertTrue(settings.getBoolean("enabled", false));
        assertEquals(7, settings.getInt("count", 0));
        assertEquals("a b", settings.getString("name"));
        // getInt on a value that is not a number throws rather than returning the default.
        assertThrows(NumberFormatException.class, () -> settings.getInt("name", 0));
        // A file that does not exist makes readInto throw NoSuchFileException.
        assertThrows(java.nio.file.NoSuchFileException.class, () -> NumberParser.readInto(dir.resolve("none").toFile(), settings));
    }
}
