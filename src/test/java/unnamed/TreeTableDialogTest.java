/*
 * Checks that the OK button runs the confirm action and any actions added after it, once each and
 * in order, and then hides the dialog.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreeTableDialogTest {

    @Test
    void okRunsTheChosenActionsOnceInOrder() {
        List<String> runs = new ArrayList<>();
        TreeTableDialog dialog = new TreeTableDialog(null, new TreeModel(null), "tree");
        try {
            dialog.addAction(() -> runs.add("dropped"));
            dialog.setConfirmAction(() -> runs.add("link"));
            dialog.addAction(() -> runs.add("refresh"));
            dialog.getRootPane().getDefaultButton().doClick();
            dialog.setConfirmAction(() -> runs.add("unlink"));
            dialog.getRootPane().getDefaultButton().doClick();
            // "dropped" was added before the first setConfirmAction and never runs. After the
            // first OK, "refresh" does not run again, so the second OK yields only "unlink".
            assertEquals(List.of("link", "refresh", "unlink"), runs);
            assertFalse(dialog.isVisible());
        } finally {
            dialog.dispose();
        }
    }
}
