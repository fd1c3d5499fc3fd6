/*
 * Checks that PageEditor.savePoints writes one line for each page that has matched points. A page
 * whose hasPoints flag was never set and that has no markers is skipped. The written line must
 * start with the page's data path, carry the left marker's point, and end with the right marker's
 * point.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MousePoint;

class PageEditorTest {

    @Test
    void savesTheMatchedPointsOfThePagesThatHaveThem(@TempDir Path dir) throws Exception {
        PageEditor editor = new PageEditor();
        Page matched = new Page();
        matched.dataPath = "doc1/p1.dat";
        matched.hasPoints = true;
        matched.leftMarker = new Marker2(null);
        matched.leftMarker.setPoint(new MousePoint(1, 2));
        matched.rightMarker = new Marker2(null);
        matched.rightMarker.setPoint(new MousePoint(3, 4));
        Page unmatched = new Page();
        unmatched.dataPath = "doc1/p2.dat";
        editor.pages.add(matched);
        editor.pages.add(unmatched);
        Path index = dir.resolve("points.txt");

        editor.savePoints(index.toString());

        List<String> lines = Files.readAllLines(index);
        // Only the matched page gives a line, so the file holds exactly one line.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("doc1/p1.dat"));
        assertTrue(lines.get(0).contains("1.0 2.0"));
        assertTrue(lines.get(0).endsWith("3.0 4.0"));
    }
}
