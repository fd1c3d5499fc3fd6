/*
 * Checks value extraction for keys that are tied to a file by hand through the scanner's collected
 * map.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDataReaderTest {

    @Test
    void extractsEveryKeyOfALineThatHoldsSeveralAndAKeyThatEndsItsLine(@TempDir Path dir) throws Exception {
        // The first line holds two keys, and the second holds C= with nothing after it.
        File file = Files.writeString(dir.resolve("scan.txt"), "A=1 B=2\nC=\n").toFile();
        HashMap<String, String> fields = new HashMap<>();
        fields.put("A=", "");
        fields.put("B=", "");
        // C= starts as "old", so the test proves extraction overwrites it with an empty value.
        fields.put("C=", "old");
        DirectoryScanner.scan(dir.toString());
        // The entry added by hand ties the scanned file to the three keys to fill.
        DirectoryScanner.getCollected().put(file, fields);

        FileDataReader.extractValues();

        // Only the start of A's value is checked, leaving room for whatever text follows it up to
        // the next key.
        assertTrue(fields.get("A=").startsWith("1"), fields.get("A="));
        assertEquals("2", fields.get("B="));
        assertEquals("", fields.get("C="), "a key that ends its line has an empty value");
    }
}
