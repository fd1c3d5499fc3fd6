/*
 * Opens the group frame for an activity of a day that also holds a second activity, presses OK and
 * checks that the second activity becomes the parent of the edited one. The frame work runs on the
 * event thread through invokeAndWait.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GroupFrameTest {

    @Test
    void okMakesTheChosenActivityOfTheDayTheParentOfTheEditedOne() throws Exception {
        Bond day = new Bond(new Date());
        Schedule edited = new Schedule(day);
        edited.setName("edited");
        day.addTask(edited);
        Schedule chosen = new Schedule(day);
        chosen.setName("chosen");
        day.addTask(chosen);

        List<JButton> buttons = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            GroupFrame frame = new GroupFrame("group", null, edited);
            collect(frame.getContentPane(), buttons);
            // the plain buttons: select and add of the choice, then OK, cancel and help
            buttons.get(2).doClick();
            // After OK the frame must have hidden itself.
            assertFalse(frame.isVisible());
            frame.dispose();
        });
        // After OK, the edited activity must be the only child of the chosen one.
        assertEquals(List.of(edited), chosen.getChildren());
    }

    /**
     * Matching the exact class skips subclasses of JButton, so only plain buttons are counted and
     * the index used above refers to them alone.
     */
    private static void collect(Container container, List<JButton> buttons) {
        for (Component c : container.getComponents()) {
            if (c.getClass() == JButton.class)
                buttons.add((JButton) c);
            else if (c instanceof Container)
                collect((Container) c, buttons);
        }
    }
}
