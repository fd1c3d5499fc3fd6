/*
 * Drives the export window from start to finish on a one-key index written into a temporary
 * folder. The first test uses the run button and the second calls the per-level export method
 * directly. The shared helper writes the index and sample files, opens the window through the
 * launcher on the event thread, fills the input field and checks that it validates. The two read
 * helpers then collect whatever files the export leaves beside the index folder. The window's
 * private button, radio button and method are reached by reflection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportFrame2Test {

    @Test
    void dumpsTheRecordsOfALoadedIndexAsTextLines(@TempDir Path dir) throws Exception {
        Path index = Files.createDirectory(dir.resolve("scan"));
        // Once the input validates, the output area already shows the loaded records, so the key
        // line from the index file must be there before any export runs.
        ExportFrame2 frame = frameOn(index);
        assertTrue(frame.outputArea.getText().contains("key.a = 2"));

        // The run button is private, so reflection is the only way to reach it, and it must be
        // enabled once the input has validated.
        Field run = ExportFrame2.class.getDeclaredField("runButton");
        run.setAccessible(true);
        JButton runButton = (JButton) run.get(frame);
        assertTrue(runButton.isEnabled());
        // The click runs on the event thread and starts the export, but the output is not awaited
        // here, so the loop below polls for it.
        SwingUtilities.invokeAndWait(runButton::doClick);

        List<String> lines = null;
        // Polls up to 100 times, 100 ms apart, which is about ten seconds. It reads the output
        // only once the button is enabled again and no longer pressed, and outputLines returns
        // null until exactly one non-empty file sits beside the index.
        for (int i = 0; i < 100 && lines == null; i++) {
            Thread.sleep(100);
            if (runButton.isEnabled() && !runButton.getModel().isPressed())
                lines = outputLines(dir, index);
        }
        assertNotNull(lines);
        // the root tile, then the tile of key a: its count and a line a point (-x z y flags r g b)
        assertEquals("2", lines.get(0));
        assertEquals("2", lines.get(1));
        // The sample line "1 2 3 4" is read as x 1, y 2, z 3 and flags 4, so it must come out as
        // -1 3 2 4 0 0 0. The pattern allows leading spaces and an optional ".0" on each
        // coordinate.
        assertTrue(lines.get(2).matches("\\s*-1(\\.0)?\\s+3(\\.0)?\\s+2(\\.0)? 4 0 0 0"), lines.get(2));
        assertTrue(lines.get(3).matches("\\s*-5(\\.0)?\\s+7(\\.0)?\\s+6(\\.0)? 8 0 0 0"), lines.get(3));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void aSecondPerLevelExportReplacesTheLevelFiles(@TempDir Path dir) throws Exception {
        Path index = Files.createDirectory(dir.resolve("scan"));
        ExportFrame2 frame = frameOn(index);
        // Selecting this radio button switches the export to writing one file per level.
        Field perLevel = ExportFrame2.class.getDeclaredField("alternateFormatRadio");
        perLevel.setAccessible(true);
        ((JRadioButton) perLevel.get(frame)).setSelected(true);
        Method export = ExportFrame2.class.getDeclaredMethod("exportResults");
        export.setAccessible(true);

        // The files are read straight after each call, with no polling.
        export.invoke(frame);
        List<String> first = levelFiles(dir, index);
        export.invoke(frame);
        // The first export leaves two level files, and the second must leave the same two with the
        // same contents rather than adding more.
        assertEquals(2, first.size());
        assertEquals(first, levelFiles(dir, index));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static ExportFrame2 frameOn(Path index) throws Exception {
        // The index sets threshold 1 and key a with value 2, and the sample file of key a holds
        // two points of four numbers each.
        Files.writeString(index.resolve(SampleIndex.INDEX_FILE), "threshold=1\nkey.a=2\n");
        Files.writeString(index.resolve("a" + PointKey.SAMPLE_SUFFIX), "1 2 3 4\n5 6 7 8\n");
        // Running the launcher on the event thread opens the window, which is then read from the
        // static mainFrame field.
        SwingUtilities.invokeAndWait(new WindowLauncher());
        ExportFrame2 frame = (ExportFrame2) ExportFrame2.mainFrame;
        SwingUtilities.invokeAndWait(() -> frame.inputField.setText(index.toString()));
        assertTrue(frame.validateInput(frame.inputField, frame.inputStatusLabel));
        return frame;
    }

    /**
     * Reads every entry of the temporary folder except the index folder as a string, sorted by
     * path so that two runs compare in the same order. The IOException is wrapped unchecked
     * because the mapping lambda cannot throw a checked exception.
     */
    private static List<String> levelFiles(Path dir, Path index) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> !p.equals(index)).sorted().map(p -> {
                try {
                    return Files.readString(p);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }).collect(Collectors.toList());
        }
    }

    private static List<String> outputLines(Path dir, Path index) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> out = files.filter(p -> !p.equals(index)).collect(Collectors.toList());
            // Returns null, meaning not ready, unless there is exactly one output file and it has
            // at least one byte, so an absent or still-empty file keeps the poll going.
            return out.size() == 1 && Files.size(out.get(0)) > 0 ? Files.readAllLines(out.get(0)) : null;
        }
    }
}
