/*
 * Static Swing actions run against a MainFrame. Most of them fetch the Project3 controller from
 * the window and answer a locked directory with an information dialog. Otherwise they open an
 * editor, confirmation prompt, chooser or preview window, or pass the change on to the controller
 * or its ledger. Every title and message comes from the messages table, which the static
 * initializer fills once before any method can run. showChooser builds a tree of visible sections
 * and items for the directory and gives it to a TreeMouseHandler, which does the actual attaching
 * and detaching.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.swingx.JXTreeTable;

public class ActionCommands {

    /**
     * Table of 30 strings read at fixed indexes by every dialog call. It is assigned once, at
     * class initialization, from the loop at the end of the class.
     */
    private static final String[] messages;

    /**
     * Displays the directory chooser dialog that lets the user attach or detach
     * items from the specified directory.
     */
    public static void showChooser(MainFrame window, Directory dir) {
        final String[] isCompositeHeader = GroupNode.getSharedStrings();
        Project3 session = window.getController();
        // A locked directory is only reported, and the chooser is never built for it.
        if (dir.isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(window,
                    messages[11],
                    messages[18],
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The root wraps an empty ItemNode. Each visible section becomes a child of it, and each
        // visible item becomes a grandchild whose checked flag says whether that item's directory
        // collection already contains dir.
        ResultModel model = new ResultModel(new ViewNode(new ItemNode(), false, false));
        ViewNode rootView = model.getRoot();

        ItemData resolved = null;
        for (int i = 0; i < session.getSections().size(); i++) {
            Section section = (Section) session.getSections().get(i);
            if (!section.isVisible()) {
                continue;
            }

            ViewNode sectionNode = new ViewNode(section, false, false);
            // with shared strings present the first item is read before the size check
            for (int k = 0; (k == 0 && isCompositeHeader != null) || k < section.getItems().size(); k++) {
                ItemData entry = (ItemData) section.getItems().get(k);
                if (entry.isVisible()) {
                    // resolved ends as the last attached item in scan order. If two items in
                    // different sections are attached, the one in the later section wins. It
                    // reaches the mouse handler as the owner to unbind.
                    boolean attached = entry.getDirectories().contains(dir);
                    if (attached) {
                        resolved = entry;
                    }
                    ViewNode child = new ViewNode(entry, attached, true);
                    sectionNode.getChildren().add(child);
                }
            }
            rootView.getChildren().add(sectionNode);
        }

        ItemData ledgerSelection = resolved;
        String formTitle = messages[6];
        // The dialog is parented to the application's main frame when one exists, and is ownerless
        // otherwise.
        JFrame anchor = ClientApplication.getMainWindow() != null
                ? ClientApplication.getMainWindow().getFrame()
                : null;
        TreeTableDialog dialog = new TreeTableDialog(anchor, model, formTitle);
        
        JXTreeTable tree = dialog.getTreeTable();
        // The handler receives the directory, the session and the previously attached item, so
        // that a confirmed click can move the attachment and refresh both items.
        tree.addMouseListener(new TreeMouseHandler(tree, dir, session, ledgerSelection, dialog));
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
    }

    /**
     * Opens the entry editor for the directory.
     */
    public static void openEditor(MainFrame window, Directory dir) {
        Project3 session = window.getController();
        // Same lock rule as showChooser, with its own message.
        if (dir.isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(window,
                    messages[12],
                    messages[9],
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        new EntryEditor(session, dir);
    }

    /**
     * Opens the properties dialog for the directory.
     */
    public static void openPropertiesDialog(MainFrame window, Directory dir) {
        final String[] FLAG = GroupNode.getSharedStrings();
        if (!dir.isLocked()) {
            CameraKeyframeDialog dialog = new CameraKeyframeDialog( messages[7], window, dir);
            window.getController().registerDialog(dialog);
            dialog.setVisible(true);
            dialog.pack();
            if (FLAG == null) {
                return;
            }
        }

        new JOptionPane();
        JOptionPane.showMessageDialog(window, messages[1], messages[9], JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Opens the edit dialog for the supplied keyframe.
     */
    public static void openEditDialog(MainFrame window, Keyframe frame) {
        Project3 session = window.getController();
        final String[] nestedArmTwo = GroupNode.getSharedStrings();
        Directory dir = (Directory) frame.getOwner();
        if (!dir.isLocked()) {
            EditDialog ledger = new EditDialog( messages[26], window, frame);
            window.getController().registerDialog(ledger);
            session.registerDialog(ledger);
            ledger.setVisible(true);
            ledger.pack();
            if (nestedArmTwo == null) {
                return;
            }
        }
        new JOptionPane();
        JOptionPane.showMessageDialog(window, messages[5], messages[9], JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Asks for confirmation and deletes the keyframe.
     */
    public static void confirmDelete(MainFrame window, Keyframe frame) {
        Project3 session = window.getController();
        Directory dir = (Directory) frame.getOwner();
        if (dir.isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(window, messages[23], messages[9], JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Deletion happens only on YES. NO, or closing the prompt (CLOSED_OPTION), leaves the
        // keyframe in place.
        int choice = JOptionPane.showConfirmDialog(window,
                messages[13],
                messages[15],
                JOptionPane.YES_NO_OPTION);
        if (choice == JOptionPane.YES_OPTION) {
            session.deleteKeyframe(frame);
        }
    }

    /**
     * Prompts for removal of a keyframe entry.
     */
    public static void confirmRemove(MainFrame window, Keyframe frame) {
        // Unlike confirmDelete, there is no lock check, so removal is offered even when the
        // keyframe's directory is locked.
        Project3 session = window.getController();
        int choice = JOptionPane.showConfirmDialog(window,
                messages[16],
                messages[28],
                JOptionPane.YES_NO_OPTION);
        if (choice == JOptionPane.YES_OPTION) {
            session.removeKeyframe(frame);
        }
    }

    /**
     * Opens the index editor for the supplied keyframe.
     */
    public static void openDetailsDialog(MainFrame window, Keyframe frame) {
        Directory dir = (Directory) frame.getOwner();
        IndexEditorPanel editor = new IndexEditorPanel(messages[19], window, frame);
        editor.setVisible(true);
        editor.pack();
    }

    /**
     * Applies the keyframe's command to the ledger selection.
     */
    public static void applyCommand(MainFrame window, Keyframe frame) {
        final String[] FLAG_COUNT_TWO = GroupNode.getSharedStrings();
        Project3 session = window.getController();
        // The keyframe's command is dispatched by its runtime type. A GroupItem2 is first applied
        // to the ledger as a ChangeEvent2 and then merged into the ledger's selected node. A
        // Balance only updates the selected node's balance. A command that is neither does
        // nothing.
        Document2 changes = frame.getCommand();
        if (changes instanceof GroupItem2) {
            session.getLedger().applyChange((ChangeEvent2) changes);
            Ledger ledger = session.getLedger();
            // With no selection, the change stays applied to the ledger but no item update
            // follows.
            if (ledger.getSelection() == null) {
                return;
            }
            Ledger nested = session.getLedger();
            
            GroupItem2 latest = (GroupItem2) changes;
            
            GroupNode pivot = session.getLedger().getSelection();
            nested.updateItem(latest, pivot, null);
            if (FLAG_COUNT_TWO == null) {
                return;
            }
        }
        if (changes instanceof Balance) {
            Ledger ledger = session.getLedger();
            if (ledger.getSelection() != null) {
                session.getLedger().updateBalance((Balance) changes, session.getLedger().getSelection(), null);
            }
        }
    }

    /**
     * Opens the ledger frame for the supplied keyframe.
     */
    public static void openSettingsDialog(MainFrame window, Keyframe frame) {
        LedgerFrame panel = new LedgerFrame(messages[2], window, frame);
        panel.build();
        panel.setVisible(true);
        panel.pack();
    }

    /**
     * Shows the info dialog for the supplied keyframe.
     */
    public static void openInfoDialog(MainFrame window, Keyframe frame) {
        InfoDialog dialog = new InfoDialog(messages[25], window, frame);
        dialog.setVisible(true);
        dialog.pack();
    }

    /**
     * Clones and refreshes the supplied entry.
     */
    public static void refreshEntry(Project3 session, Directory dir) {
        // The work is done on a clone: the clone is collapsed and refreshed, and dir itself is not
        // changed by this method.
        Directory clone = (Directory) session.cloneEntry((GroupNode) dir);
        session.setExpanded(clone, false);
        session.refreshDirectory(clone);
    }

    /**
     * Asks for a location and exports the entry to disk.
     */
    public static void exportFile(MainFrame window, Directory dir) {
        ProjectFileChooser chooser = new ProjectFileChooser();
        chooser.setDialogTitle(Messages.format(messages[14], new Object[0]));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(MainFrame.fileFilter);
        chooser.setFileFilter(MainFrame.fileFilter);
        final String[] FLAG = GroupNode.getSharedStrings();
        // The chooser starts at a file named after the directory, resolved against the process
        // working directory by getAbsoluteFile.
        chooser.setSelectedFile(new File(dir.getName()).getAbsoluteFile());
        if (chooser.showDialog(window, Messages.format(messages[22], new Object[0])) == JFileChooser.APPROVE_OPTION) {
            // A fixed suffix from the table is always appended to the chosen path, even when the
            // user already typed one.
            String target = chooser.getSelectedFile().getAbsolutePath() + messages[8];
            // try-with-resources closes the stream whether the export succeeds or fails. Any
            // exception, including one from exportTo, is only logged, and no dialog tells the
            // user.
            try (FileOutputStream out = new FileOutputStream(target)) {
                dir.exportTo(new OutputSink(out),
                         messages[29],
                         messages[24],
                         null,
                        false,
                       null);
                System.out.println(messages[21]);
            }
                catch (Exception ex) {
                AppLog.logger.error(messages[17] + AppLog.describe(ex));
            }
            chooser.setVisible(true);
        }
    }

    /**
     * Asks for confirmation and removes the directory.
     */
    public static void confirmRemoveEntry(MainFrame window, Directory dir) {
        Project3 session = window.getController();
        if (dir.isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(window,
                    messages[4],
                    messages[9],
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        int choice = JOptionPane.showConfirmDialog(window,
                messages[27],
                messages[10],
                JOptionPane.YES_NO_OPTION);
        if (choice == JOptionPane.YES_OPTION) {
            session.removeDirectory(dir);
        }
    }

    /**
     * Updates the status of the directory and shows any resulting message.
     */
    public static void showStatus(MainFrame window, Directory dir, boolean promptIfMissing) {
        // The session computes the status using the controller's current style, label mode and
        // marker. The window is repainted before any message, so it shows the update before the
        // modal dialog blocks. Only a non-empty result string is shown.
        String result = window.getSession().updateStatus(dir,
                promptIfMissing,
                window.getController().getStyle(),
                window.getController().getLabelMode(),
                window.getController().getMarker());
        window.repaint();
        if (!StringSupport.isEmpty(result)) {
            new JOptionPane();
            JOptionPane.showMessageDialog(window, result, messages[9], JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Scrolls the primary scroll pane to the supplied item and selects it.
     */
    public static void scrollToItem(MainFrame window, GroupNode item) {
        PagePanel panel = window.getSecondaryPanel();
        Calendar calendar = panel.getCalendar();
        Viewport displayState = panel.getViewport();

        SelectionState2 tracker = (SelectionState2) panel.getSelectionState();
        // A null item changes nothing: no scrolling, no tab switch, no selection.
        if (item != null) {
            // This centers the row in the window. For example, a row top of 900, a header height
            // of 100 and a window height of 600 give 800 - 300 = 500. JScrollBar clamps values
            // outside its range, so rows near the top end at 0.
            int offset = item.getRowTop() - PageLayout.headerHeight;
            int viewport = offset - window.getHeight() / 2;
            JScrollPane scrollPane = window.getScrollPane();
            scrollPane.getVerticalScrollBar().setValue(viewport);

            calendar.setTime(item.getDate().getTime());

            // The label is formatted from the largest time unit of the item's timestamp. The panel
            // is then offset by half its viewport height so the item's time sits mid-view.
            displayState.timeLabel = TimeFormatter.format(SwingFormUtils.largestUnit((long) item.getTimestamp()));
            panel.positionAt(calendar, displayState.timeLabel, -displayState.height / 2);

            // The tab index is unboxed from the map, so a missing key throws NullPointerException
            // here, before the tab or the selection changes.
            Integer tabIndexValue = (Integer) window.getTabIndexes().get(messages[20]);
            int tabIndex = tabIndexValue;
            window.getTabbedPane().setSelectedIndex(tabIndex);

            tracker.selectedNode = item;
        }
    }

    /**
     * Opens a preview window for the supplied directory.
     */
    public static void openPreview(MainFrame window, Directory dir) {
        Project3 session = window.getController();
        PagePanel panel = null;
        JFrame frame = null;

        // The directory is added to the session before the panel is built from it.
        session.addDirectory(dir);
        panel = new PagePanel(window, dir);

        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        panel.attachTo(scrollPane);

        // The preview takes the main window's width and the panel's full content height. Together
        // with the disabled horizontal bar, this means the pane scrolls only vertically.
        int preferredHeight = panel.getContentHeight();
        Dimension windowSize = new Dimension(window.getWidth(), preferredHeight);
        scrollPane.getVerticalScrollBar().setUnitIncrement(MainFrame.scrollUnitIncrement);
        panel.setPreferredSize(windowSize);
        String title = dir.getName();
        frame = new JFrame(messages[3] + title);
        // DISPOSE_ON_CLOSE closes only this preview window and leaves the application running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        Container contentPane = frame.getContentPane();
        // The second argument is passed as the content pane's layout constraint.
        contentPane.add(scrollPane, messages[0]);
        frame.setPreferredSize(windowSize);
        frame.pack();
        frame.setVisible(true);
    }
    
    static {
        // Fills the table by walking source in chunks. The first chunk's length is chunkSize. Each
        // later chunk's length is the character stored just after the previous chunk. Each decoded
        // chunk is interned and stored at the next buffer index.
        String[] buffer = new String[30];
        int index = 0;
        String source = "";
        int length = source.length();
        int chunkSize = 6;
        int position = -1;
        int key = 22;

        // the strings come from two pools, each decoded with its own key
        do {
            position++;
            if (source.isEmpty()) break;
            String chunk = source.substring(position, position + chunkSize);
            char[] chars = chunk.toCharArray();
            int offset = 0;

            do {
                int mask;
                switch (offset % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                // Each character is XORed with key ^ mask, where mask cycles through seven values
                // by position. For example, with key 22 at offset 3 the mask is 90, so the
                // character is XORed with 76.
                chars[offset] = (char) (chars[offset] ^ (key ^ mask));
                offset++;
            } while (offset < chars.length);

            String value = new String(chars).intern();
            buffer[index++] = value;
            // position now points at the length character of the next chunk. The position++ at the
            // top of the loop steps past it before the substring is taken.
            position += chunkSize;
            if (position < length) {
                chunkSize = source.charAt(position);
                continue;
            }
            if (key == 86) {
                break;
            }
            // Switching pools resets position to -1 so that the increment at the top lands on
            // index 0. The first chunk of the second pool is 24 characters long.
            source = "";
            length = source.length();
            chunkSize = 24;
            position = -1;
            key = 86;
        } while (true);

        messages = buffer;
    }
}
