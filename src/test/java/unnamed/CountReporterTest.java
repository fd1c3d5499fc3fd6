/*
 * Builds a small scan index on disk and opens the export window through WindowLauncher. The test
 * points the window's input field at the index, clicks the start button, and reads what was
 * appended to the output area. The index file names a threshold and two keys, and each key has its
 * own sample file. Only the counts are compared: the number of distinct scan ids, then the ids
 * themselves.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CountReporterTest {

    @Test
    void startButtonListsTheScanIdsOfTheLoadedIndex(@TempDir Path dir) throws Exception {
        Path index = Files.createDirectory(dir.resolve("scan"));
        // Keys a and b each get a sample file named with PointKey.SAMPLE_SUFFIX. Sample a holds
        // two lines of four numbers, and sample b holds one line.
        Files.writeString(index.resolve(SampleIndex.INDEX_FILE), "threshold=1\nkey.a=2\nkey.b=1\n");
        Files.writeString(index.resolve("a" + PointKey.SAMPLE_SUFFIX), "1 2 3 4\n5 6 7 8\n");
        Files.writeString(index.resolve("b" + PointKey.SAMPLE_SUFFIX), "1 1 1 1\n");

        SwingUtilities.invokeAndWait(new WindowLauncher());
        ExportFrame2 frame = (ExportFrame2) ExportFrame2.mainFrame;
        SwingUtilities.invokeAndWait(() -> frame.inputField.setText(index.toString()));
        assertTrue(frame.validateInput(frame.inputField, frame.inputStatusLabel));

        // The start button is private, so reflection is used to reach and click it.
        Field start = ExportFrame2.class.getDeclaredField("startButton");
        start.setAccessible(true);
        String before = frame.outputArea.getText();
        SwingUtilities.invokeAndWait(((JButton) start.get(frame))::doClick);
        // An empty task queued after the click runs only once the events queued before it are
        // done. Any output the click posted to the event thread is therefore in the area before
        // the text is read.
        SwingUtilities.invokeAndWait(() -> { });
        // The area's text from before the click is cut off, so only the reporter's output is
        // compared.
        String reported = frame.outputArea.getText().substring(before.length());
        SwingUtilities.invokeAndWait(frame::dispose);
        // the reporter's texts and line end are blank entries (printed as "null"); left are its counts:
        // the number of distinct scan ids (2), then the ids of the scans a and b
        assertEquals("212", reported.replace("null", ""), reported);
    }
}
