/*
 * Tests TimeFormat helpers: the largest unit chosen for a duration in milliseconds, rows of
 * coordinate fields added to a panel, the linking of two rows, and an arc transform after
 * formatting a duration. The AtomicInteger given to addTransformRow is the panel line counter that
 * the call advances.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import geometry.Matrix4;

class TimeFormatTest {

    @Test
    void theWaypointTimeEditorPicksTheLargestUnitOfTheDuration() {
        // Two days plus 5 ms give DAY; 90 000 ms, a minute and a half, gives MINUTES; 500 ms gives
        // MILLISECONDS.
        assertEquals(LengthUnit2.DAY, TimeFormat.largestUnit(2 * 86_400_000L + 5));
        assertEquals(LengthUnit2.MINUTES, TimeFormat.largestUnit(90_000));
        assertEquals(LengthUnit2.MILLISECONDS, TimeFormat.largestUnit(500));
        // Zero gives SECONDS rather than MILLISECONDS.
        assertEquals(LengthUnit2.SECONDS, TimeFormat.largestUnit(0));
    }

    @Test
    void aTransformRowShowsTheTranslationCutToMillimetresAndTakesTwoLines() {
        Matrix4 pose = new Matrix4();
        pose.setIdentity();
        pose.m03 = 1.23456f;
        pose.m13 = -2.5f;
        AtomicInteger line = new AtomicInteger(1);

        CoordinateFields row = TimeFormat.addTransformRow(new JPanel(), "P", "", pose, line, false);

        // 1.23456 shows as "1.234", cut to three decimals rather than rounded to 1.235.
        assertEquals("1.234", row.xField.getText());
        assertEquals("-2.5", row.yField.getText());
        assertEquals("0.0", row.zField.getText());
        assertNull(row.xDiffLabel);
        // The row takes two lines, moving the counter from 1 to 3.
        assertEquals(3, line.get());
    }

    @Test
    void aRowWithoutTransformationShowsEmptyFieldsWithoutDifferences() {
        // The five-argument form with no pose leaves the fields empty and creates no difference
        // labels.
        CoordinateFields row = TimeFormat.addTransformRow(new JPanel(), "P", "", null, new AtomicInteger(1));

        assertEquals("", row.xField.getText());
        assertNull(row.xDiffLabel);
        assertNull(row.zDiffLabel);
    }

    @Test
    void aLinkedRowFollowsTheNumbersTypedAndKeepsItsValueOnOtherText() {
        Matrix4 pose = new Matrix4();
        pose.setIdentity();
        pose.m03 = 1;
        JPanel panel = new JPanel();
        AtomicInteger line = new AtomicInteger(1);
        CoordinateFields position = TimeFormat.addTransformRow(panel, "P", "", pose, line, false);
        CoordinateFields offset = TimeFormat.addTransformRow(panel, "O", "", pose, line, false);
        // After linking, an action on position's x field copies the parsed number into offset's x
        // field.
        position.link(offset);

        position.xField.setText("3");
        position.xField.postActionEvent();
        assertEquals("3.0", offset.xField.getText());
        position.xField.setText("3,5");
        position.xField.postActionEvent();
        // "3,5" does not parse, so offset keeps 3.0.
        assertEquals("3.0", offset.xField.getText());
    }

    @Test
    void anArcFollowsItsDistanceAfterADurationWasFormattedWithTheSharedFlagsSet() {
        // The shared int cache is replaced by a one-element array while formatDuration runs and is
        // restored in finally, so later code sees the original flags.
        int[] flags = Diagnostics.current();
        Diagnostics.setIntCache(new int[1]);
        try {
            TimeFormat.formatDuration(1000);
        } finally {
            Diagnostics.setIntCache(flags);
        }
        assertEquals(0.9944f, TimeFormat.arcTransform(0, 0, 1, 1, 1, 0.1).m00, 1e-4f);
    }
}
