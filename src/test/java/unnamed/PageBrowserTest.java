/*
 * Tests that PageBrowser writes its page table to a text index, and that loading an index that
 * does not exist leaves the table empty. The first test fills in one page fully and adds a blank
 * second page. It then looks in the saved text for the image path, the marker's coordinates and a
 * share of the width.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.Point3;
import geometry.Size;

class PageBrowserTest {

    @Test
    void savesEachPagesImageMarkerAndItsShareOfTheWidth(@TempDir Path dir) throws Exception {
        PageBrowser browser = new PageBrowser();
        Page page = new Page();
        page.imagePath = "scans/p1.png";
        page.size = new Size(10, 10);
        page.marker = new Marker2(null);
        page.marker.setPosition(new Point3(3, 4));
        browser.pages.add(page);
        // This second page has no image, size or marker set, and the test expects save to finish
        // anyway.
        browser.pages.add(new Page());
        Path index = dir.resolve("pages.txt");

        browser.save(index.toString());

        String text = Files.readString(index);
        assertTrue(text.contains("scans/p1.png"));
        // The marker placed at (3, 4) must appear in the text as its two coordinates, separated by
        // a space.
        assertTrue(text.contains("3.0 4.0"));
        assertTrue(text.contains("0.3"));
    }

    @Test
    void aMissingIndexGivesAnEmptyPageTable(@TempDir Path dir) {
        PageBrowser browser = new PageBrowser();
        browser.load(dir.resolve("missing.txt").toString(), false);
        // Loading a path that does not exist must not throw; both the page list and the tree table
        // must come out empty.
        assertEquals(List.of(), browser.pages);
        assertEquals(0, browser.treeTable.getRowCount());
    }
}
