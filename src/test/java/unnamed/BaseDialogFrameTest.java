/*
 * Builds a BaseDialogFrame with the top and bottom flags on the Swing event thread and checks
 * which section panels were added to its content pane. It then clicks OK and expects the
 * overridden onOk to run and the frame to be hidden.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BaseDialogFrameTest {

    @Test
    void framesShowTheirFlaggedSectionsAndOkHidesThem() throws Exception {
        // One-element arrays let the lambda running on the event thread hand the frame and the
        // callback result back to the test thread.
        BaseDialogFrame[] frame = new BaseDialogFrame[1];
        boolean[] ok = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            // The flags are OR-ed into one byte; the middle flag is left out, so that panel must
            // be absent.
            frame[0] = new BaseDialogFrame("", (byte) (BaseDialogFrame.FLAG_TOP | BaseDialogFrame.FLAG_BOTTOM)) {
                @Override
                protected void onOk() {
                    ok[0] = true;
                }
            };
            frame[0].initLayout();
            frame[0].setVisible(true);
        });
        List<?> sections = Arrays.asList(frame[0].getContentPane().getComponents());
        assertTrue(sections.contains(frame[0].getTopPanel()));
        assertFalse(sections.contains(frame[0].getMiddlePanel()));
        assertTrue(sections.contains(frame[0].getBottomPanel()));
        // doClick runs on the event thread through invokeAndWait, so the listener has finished
        // before the assertions run.
        SwingUtilities.invokeAndWait(frame[0].okButton::doClick);
        assertTrue(ok[0]);
        assertFalse(frame[0].isVisible());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
