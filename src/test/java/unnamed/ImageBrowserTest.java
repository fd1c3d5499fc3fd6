/*
 * Checks that dropped files either replace the browser's list or are added to it, depending on the
 * option chosen in the toolbar.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageBrowserTest {

    @Test
    void droppedFilesReplaceTheListOrAreAddedToItAsTheChosenOptionSays(@TempDir Path dir) throws Exception {
        File earlier = dir.resolve("earlier.png").toFile();
        // The drop holds the temporary folder itself, which contains no files.
        File[] dropped = {dir.toFile()};
        SwingUtilities.invokeAndWait(() -> {
            ImageBrowser browser = new ImageBrowser();
            browser.files.add(earlier);
            // the replace option is chosen when the window opens
            browser.addFiles(dropped);
            // In replace mode the earlier entry is cleared, and the empty folder adds nothing.
            assertTrue(browser.files.isEmpty());

            // The third toolbar component is the add option, and selecting it keeps earlier
            // entries.
            JToolBar toolBar = (JToolBar) browser.getContentPane().getComponent(0);
            ((JRadioButton) toolBar.getComponent(2)).setSelected(true);
            browser.files.add(earlier);
            browser.addFiles(dropped);
            // In add mode the earlier file stays, and the empty folder again adds nothing.
            assertEquals(List.of(earlier), browser.files);
            browser.dispose();
        });
    }
}
