/*
 * Builds the project menu over an empty project that has items placed in two fixed groups. It
 * clicks the menu's first two entries and reads the message each one shows. A daemon timer with a
 * 100 ms period finds the showing dialogs, records each one's JOptionPane message on the event
 * thread and disposes it. This is what lets the doClick calls return while the dialogs are open.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The view's menu of what the project holds: the summary of its groups and the count of its items. */
class FileActionsTest {

    @Test
    void summaryAndCountTellWhatTheProjectHolds() {
        App app = new EmptyProject();
        // Imported files get one item directly and one in a child group, and the recycle bin gets
        // one item. The expected text, 1 / 2 for imported files and 0 / 1 for the bin, matches one
        // child group and two items counting the nested one. The count of 3 covers all three
        // items.
        Group imports = app.getSession().getGroup(DocumentKind.ImportedFiles);
        Group below = new Group();
        imports.add(below);
        imports.getItems().add(new AudioSettings());
        below.getItems().add(new AudioSettings());
        app.getSession().getGroup(DocumentKind.RecycleBin).getItems().add(new AudioSettings());

        List<MenuEntry> items = new ArrayList<>();
        FileActions.addFileItems(app, new Bundle(null), null, items, new JFrame());
        JMenu menu = (JMenu) items.get(0).createMenuItem();

        List<Object> messages = new ArrayList<>();
        Timer closer = new Timer(true);
        // Starts after 100 ms and repeats every 100 ms. It disposes each dialog on the event
        // thread after reading its message, so the messages are recorded in the order the dialogs
        // appeared.
        closer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog dialog && window.isShowing())
                        EventQueue.invokeLater(() -> {
                            messages.add(find(dialog.getContentPane()).getMessage());
                            dialog.dispose();
                        });
            }
        }, 100, 100);
        try {
            ((JMenuItem) menu.getMenuComponent(0)).doClick();
            ((JMenuItem) menu.getMenuComponent(1)).doClick();
        } finally {
            // Cancelling in finally stops the timer even if a click throws.
            closer.cancel();
        }
        assertEquals(List.of("ImportedFiles: 1 / 2\nRecycleBin: 0 / 1", "3"), messages);
    }

    /**
     * Searches depth first for the first JOptionPane below the container and returns null when
     * there is none.
     */
    private static JOptionPane find(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JOptionPane pane)
                return pane;
            if (child instanceof Container inner && find(inner) != null)
                return find(inner);
        }
        return null;
    }
}
