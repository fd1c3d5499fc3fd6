/*
 * A modeless Swing dialog lists the media files of one project and previews the selected file. A
 * JList backed by a DefaultListModel shows the project's entries. Selecting an entry runs
 * showItem, which updates the info label and switches a CardLayout between an image panel, a
 * JavaFX MediaView hosted in a JFXPanel, and an empty placeholder. Playback runs on the JavaFX
 * application thread, where playMedia disposes any previous MediaPlayer before starting a new one.
 * Add, remove, Delete-key and file-drop actions change the project through addFile or removeFile
 * and then call refreshList, which rebuilds the model from the project's entries.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * One instance serves as the selection listener of its own list and as the application's change
 * and key handler; setVisible registers it as a key handler while the dialog is shown.
 */
public class MediaBrowserDialog extends JDialog implements ListSelectionListener, ChangeListener2, KeyHandler, KeyboardHandler {
    private static final boolean DEBUG = false;
    private JList<MediaEntry> itemList;
    private JSplitPane splitPane;
    private JScrollPane listScroll;
    /**
     * Tracks the state for setDropTargetEnabled, which returns early when the requested state
     * already matches; the constructor installs the drop target directly without updating this
     * flag.
     */
    private boolean dropTargetEnabled = false;
    /**
     * The project whose files are listed; null means no project, in which case refreshList leaves
     * the list empty and showItem shows the empty card.
     */
    private Project2 source;

    private String title = "";
    private JPanel contentPanel = new JPanel();
    private JToolBar toolBar;
    private JButton addButton;
    private JButton removeButton;
    private JButton viewButton;
    private DefaultListModel<MediaEntry> listModel;
    private JLabel infoLabel;
    /**
     * Root of the JavaFX scene inside fxPanel; the media view's fit width and height are bound to
     * this pane's size.
     */
    BorderPane mediaPane;
    private final ImagePanel imagePanel;
    final JFXPanel fxPanel;

    /**
     * The current player. playMedia replaces it only on the JavaFX thread, while stopPlayer clears
     * it from the calling thread and disposes the old instance on the JavaFX thread.
     */
    private MediaPlayer mediaPlayer;
    private final CardLayout cardLayout;
    private final JPanel cardPanel;
    private final MediaView mediaView;
    /**
     * The three card names are assigned in the static initializer after the string table is built.
     */
    private static final String IMAGE_CARD;
    private static final String MEDIA_CARD;
    private static final String EMPTY_CARD;
    /**
     * Created during field initialization with a reference to this dialog, before the constructor
     * body has run.
     */
    private final DropTarget dropTarget = new FileDropHandler(this);
    /**
     * Restricts the file chooser to six extensions taken from the string table; the accept-all
     * filter is turned off in openFileChooser.
     */
    static final FileNameExtensionFilter mediaFileFilter;
    private static final String[] strings;

    /**
     * An empty name sets the stored and window title from entry 24. When getFlags returns null, it
     * falls through and the title becomes entry 74's text followed by the empty name.
     */
    public void updateTitle(String s) {
        int[] flags = AudioSource.getFlags();
        if (s.equals("")) {
            this.title = Messages.get(strings[24], "");
            if (flags != null) {
                this.setTitle(this.title);
                return;
            }
        }
        this.title = Messages.get(strings[74], "") + s;
        this.setTitle(this.title);
    }

    /**
     * The index returned by addFile is used as the list position. This works because refreshList
     * refills the model from getEntries in order, and setting the selection fires valueChanged,
     * which previews the new file.
     */
    private void addFileAndSelect(File file) {
        int index = this.source.addFile(file.toPath(), false, true);
        this.refreshList();
        this.itemList.setSelectedIndex(index);
    }

    /**
     * The Swing layout is built and packed first. The JavaFX scene is attached later on the JavaFX
     * thread, so fxPanel has no scene until that queued task runs.
     */
    public MediaBrowserDialog(Window window) {
        super(window, Dialog.ModalityType.MODELESS);
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveUrl(strings[44])));
        this.toolBar = new JToolBar(0);
        this.toolBar.setFloatable(false);
        this.addButton = this.createAddButton();
        this.removeButton = this.createRemoveButton();
        this.viewButton = this.createViewButton();
        if (this.addButton != null) {
            this.toolBar.add(this.addButton);
        }
        if (this.removeButton != null) {
            this.toolBar.add(this.removeButton);
        }
        if (this.viewButton != null) {
            this.toolBar.add(this.viewButton);
        }
        this.listModel = new DefaultListModel();
        this.itemList = new JList<MediaEntry>(this.listModel);
        // Mode 0 is single selection, so at most one entry is previewed at a time.
        this.itemList.setSelectionMode(0);
        this.itemList.setSelectedIndex(0);
        this.itemList.addListSelectionListener(this);
        this.itemList.setCellRenderer(new ItemRenderer());
        this.listScroll = new JScrollPane(this.itemList);
        this.imagePanel = new ImagePanel(null, "", "");
        this.contentPanel.setLayout(new MigLayout(strings[16], strings[53], strings[27]));
        // Orientation 1 is a horizontal split: the list is on the left and the preview area on the
        // right, with the divider 150 pixels from the left.
        this.splitPane = new JSplitPane(1, (Component)this.listScroll, (Component)this.contentPanel);
        this.splitPane.setOneTouchExpandable(true);
        this.splitPane.setDividerLocation(150);
        this.listScroll.setMinimumSize(new Dimension(100, 50));
        this.imagePanel.setMinimumSize(new Dimension(100, 200));
        this.infoLabel = new JLabel(strings[23]);
        this.splitPane.setPreferredSize(new Dimension(700, 500));
        this.updateTitle("");
        this.getContentPane().add(strings[54], this.toolBar);
        this.getContentPane().add(this.splitPane);
        this.getContentPane().setDropTarget(this.dropTarget);
        this.pack();
        // Operation 1 hides the dialog on close instead of disposing it; WindowCloseHandler4 also
        // receives the window events.
        this.setDefaultCloseOperation(1);
        this.addWindowListener(new WindowCloseHandler4(this));
        this.fxPanel = new JFXPanel();
        // mediaPlayer is still null here, so the view starts without a player until playMedia
        // assigns one.
        this.mediaView = new MediaView(this.mediaPlayer);
        this.mediaPane = new BorderPane(this.mediaView);
        // Binding the fit size to the pane, with the aspect ratio preserved, scales video to the
        // largest size that fits the pane without distortion, and the view follows later resizes
        // of the pane.
        Platform.runLater(() -> {
            Scene scene = new Scene(this.mediaPane);
            this.mediaView.fitWidthProperty().bind((ObservableValue)this.mediaPane.widthProperty());
            this.mediaView.fitHeightProperty().bind((ObservableValue)this.mediaPane.heightProperty());
            this.mediaView.setPreserveRatio(true);
            this.fxPanel.setScene(scene);
            this.fxPanel.addComponentListener(new ResizeListener(this));
        });
        // The card panel holds the image panel, the JavaFX panel and a placeholder with a centred
        // label; the constructor starts on the card named by entry 26, the same entry EMPTY_CARD
        // holds.
        this.cardLayout = new CardLayout();
        this.cardPanel = new JPanel(this.cardLayout);
        this.cardPanel.add((Component)this.imagePanel, strings[73]);
        this.cardPanel.add(this.fxPanel, strings[31]);
        JPanel emptyPanel = new JPanel(new BorderLayout());
        // Alignment 0 centres the label text horizontally.
        emptyPanel.add((Component)new JLabel(strings[2], 0), strings[22]);
        this.cardPanel.add((Component)emptyPanel, strings[11]);
        this.contentPanel.add((Component)this.infoLabel, strings[43]);
        this.contentPanel.add((Component)this.cardPanel, strings[4]);
        this.cardLayout.show(this.cardPanel, strings[26]);
    }

    /**
     * The chooser starts in the directory from entry 56 and is passed entry 9 as its mode;
     * openFileChooser adds the chosen files only when the mode equals entry 25.
     */
    private JButton createAddButton() {
        return this.createButton(new Messages(strings[50]),
                event -> this.openFileChooser(Messages.get(strings[19], new Object[0]), strings[56], strings[9]));
    }

    /**
     * Builds a toolbar button through ButtonFactory from a one-element name list and the given
     * Messages, then attaches the action; the remove and view buttons repeat this with their own
     * table entries.
     */
    private JButton createButton(Messages messages, ActionListener actionListener) {
        List list = ButtonFactory.listOf(new String[]{strings[79]});
        JButton jButton = ButtonFactory.create(Messages.DEFAULT, list, strings[55], "", null, messages, 32);
        jButton.addActionListener(actionListener);
        return jButton;
    }

    private JButton createRemoveButton() {
        List list = ButtonFactory.listOf(new String[]{strings[81]});
        JButton jButton = ButtonFactory.create(Messages.DEFAULT, list, strings[40], "", null, new Messages(strings[60]), 32);
        // Uses the same path as the Delete key in handleKey.
        jButton.addActionListener(event -> this.removeSelected());
        return jButton;
    }

    /**
     * Prints the Swing-side state at once, then queues a task that prints player and view state on
     * the JavaFX thread, where those JavaFX objects are read.
     */
    private void dumpState() {
        int[] flags = AudioSource.getFlags();
        System.out.println(strings[77]);
        System.out.println(strings[82]);
        System.out.println(strings[51] + this.isVisible());
        System.out.println(strings[32] + this.fxPanel.isShowing());
        System.out.println(strings[64] + this.fxPanel.getParent().getClass().getSimpleName());
        System.out.println(strings[41] + this.fxPanel.getWidth() + "" + this.fxPanel.getHeight());
        System.out.println(strings[14] + String.valueOf(this.fxPanel.getLocationOnScreen()));
        Component[] components = this.cardPanel.getComponents();
        int count = components.length;
        // Without flags the first component is inspected unconditionally and the scan never stops early.
        for (int index = 0; index < count || flags == null && index == 0; index++) {
            Component component = components[index];
            if (!component.isVisible()) {
                continue;
            }
            if (component == this.fxPanel) {
                System.out.println(strings[57]);
                if (flags != null) break;
            }
            if (component == this.imagePanel) {
                System.out.println(strings[61]);
                if (flags != null) break;
            }
            System.out.println(strings[62]);
            if (flags != null) break;
        }
        Platform.runLater(() -> {
            int[] fxFlags = AudioSource.getFlags();
            System.out.println(strings[80]);
            boolean describePlayer = this.mediaPlayer != null;
            if (!describePlayer) {
                System.out.println(strings[37]);
                System.out.println(strings[66] + (this.mediaView.getMediaPlayer() == null ? strings[17] : strings[5]));
                describePlayer = fxFlags == null;
            }
            if (describePlayer) {
                System.out.println(strings[12] + this.mediaPlayer.hashCode() + "");
                System.out.println(strings[1] + String.valueOf(this.mediaPlayer.getStatus()));
                if (this.mediaPlayer.getError() != null) {
                    System.out.println(strings[45] + String.valueOf(this.mediaPlayer.getError()));
                }
                String string = this.mediaView.getMediaPlayer() == null ? strings[39] : strings[68] + this.mediaView.getMediaPlayer().hashCode();
                System.out.println(strings[75] + string);
            }
            System.out.println(strings[29] + this.mediaView.isVisible());
            System.out.println(strings[65] + (this.mediaView.getParent() == null ? strings[58] : this.mediaView.getParent().getClass().getSimpleName()));
            System.out.println(strings[71] + String.valueOf(this.mediaView.getScene()));
            Bounds bounds = this.mediaView.getLayoutBounds();
            System.out.println(strings[21] + bounds.getWidth() + "" + bounds.getHeight());
            // localToScreen can return null when the view is not in a shown window, and an
            // exception is caught and printed so that the rest of the dump still runs.
            try {
                Bounds screenBounds = this.mediaView.localToScreen(bounds);
                if (screenBounds != null) {
                    System.out.println(strings[63] + screenBounds.getMinX() + strings[7] + screenBounds.getMinY());
                    System.out.println(strings[76] + screenBounds.getWidth() + "" + screenBounds.getHeight());
                    if (fxFlags == null) {
                        System.out.println(strings[20]);
                    }
                } else {
                    System.out.println(strings[20]);
                }
            }
            catch (Exception exception) {
                System.out.println(strings[42] + exception.getMessage());
            }
            System.out.println(strings[30] + this.mediaPane.getWidth() + "" + this.mediaPane.getHeight());
            System.out.println(strings[78]);
        });
    }

    /**
     * Only an ImageEntry selection changes the image panel; for any other selection, or no
     * selection, the button does nothing.
     */
    private JButton createViewButton() {
        List list = ButtonFactory.listOf(new String[]{strings[36]});
        JButton jButton = ButtonFactory.create(Messages.DEFAULT, list, strings[59], "", null, new Messages(strings[15]), 32);
        jButton.addActionListener(event -> {
            if (this.getSelectedItem() instanceof ImageEntry imageEntry) {
                this.imagePanel.setImage(imageEntry.getImage());
            }
        });
        return jButton;
    }

    /**
     * The list index is passed straight to removeFile. That index matches the source only because
     * refreshList fills the model from getEntries in the same order.
     */
    private void removeSelected() {
        if (this.itemList == null) return;
        if (this.itemList.getSelectedIndex() == -1) return;
        if (this.source == null) return;
        int index = this.itemList.getSelectedIndex();
        this.source.removeFile(index, true);
        this.refreshList();
    }

    /**
     * Several files may be chosen at once. Any result other than 0 from showDialog returns without
     * adding anything. The list is rebuilt once after all the files are added, not once per file.
     */
    private void openFileChooser(String dialogTitle, String directory, String mode) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setCurrentDirectory(new File(directory));
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileSelectionMode(0);
        fileChooser.setAcceptAllFileFilterUsed(false);
        int[] flags = AudioSource.getFlags();
        fileChooser.addChoosableFileFilter(mediaFileFilter);
        if (fileChooser.showDialog(this, Messages.get(strings[10], new Object[0])) != 0) return;
        List list = Arrays.asList(fileChooser.getSelectedFiles());
        if (!mode.equals(strings[25])) return;
        for (int index = 0; index < list.size() || flags == null && index == 0; index++) {
            this.source.addFile(((File)list.get(index)).toPath(), false, true);
        }
        this.refreshList();
    }

    /**
     * A video sets media and shows the media card. An image, or a null or unknown entry, leaves
     * media null, so the playMedia call at the end stops any current playback. The constant 5 is
     * the number of retries allowed after playback errors.
     */
    private void showItem(MediaEntry mediaEntry) {
        int[] flags = AudioSource.getFlags();
        Media media = null;
        if (mediaEntry instanceof VideoEntry) {
            media = ((VideoEntry)mediaEntry).getMedia();
            this.infoLabel.setText(strings[47] + ((VideoEntry)mediaEntry).getName());
            this.infoLabel.setToolTipText(((VideoEntry)mediaEntry).getPath().toString());
            this.imagePanel.setImage((BufferedImage) null);
            this.cardLayout.show(this.cardPanel, strings[28]);
        } else {
            boolean showEmpty = true;
            if (mediaEntry instanceof ImageEntry) {
                this.infoLabel.setText(strings[18] + ((ImageEntry)mediaEntry).getName());
                this.infoLabel.setToolTipText(((ImageEntry)mediaEntry).getPath().toString());
                this.imagePanel.setImage(((ImageEntry)mediaEntry).getImage());
                this.cardLayout.show(this.cardPanel, strings[67]);
                showEmpty = flags == null;
            }
            if (showEmpty) {
                this.imagePanel.setImage((BufferedImage) null);
                this.infoLabel.setText(Messages.get(strings[72], new Object[0]));
                this.cardLayout.show(this.cardPanel, strings[26]);
            }
        }
        this.playMedia(media, 5);
    }

    /**
     * When called off the JavaFX thread it queues itself and returns, so the checks and the player
     * swap below always run on that thread. The old player is stopped and disposed before a new
     * one is created, so two players never play at once.
     */
    private void playMedia(Media media, int retries) {
        int[] flags = AudioSource.getFlags();
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> this.playMedia(media, retries));
            return;
        }
        String string = Thread.currentThread().getName();
        String string2 = media != null ? media.getSource() : strings[8];
        this.logMessage(string + strings[13] + string2);
        if (this.mediaPlayer != null) {
            this.logMessage(string + strings[0] + this.mediaPlayer.hashCode());
            this.mediaPlayer.stop();
            this.mediaPlayer.dispose();
            this.mediaPlayer = null;
        }
        if (media != null) {
            this.logMessage(string + strings[46] + media.getSource());
            // The local copy lets the error handler tell whether this player is still the current
            // one.
            MediaPlayer player = this.mediaPlayer = new MediaPlayer(media);
            this.mediaPlayer.setOnError(() -> {
                int[] errorFlags = AudioSource.getFlags();
                // Errors from a player that has since been replaced are ignored. For the current
                // player, each error retries with one fewer retry: starting at 5 allows up to six
                // attempts in all, and once an error arrives with retries at 0 the failure message
                // is printed instead.
                if (player == this.mediaPlayer) {
                    System.err.println(strings[52] + String.valueOf(this.mediaPlayer.getError()));
                    if (retries > 0) {
                        this.playMedia(media, retries - 1);
                        if (errorFlags != null) return;
                    }
                    System.err.println(strings[38]);
                }
            });
            this.mediaView.setMediaPlayer(this.mediaPlayer);
            this.mediaPlayer.play();
            this.logMessage(string + strings[48] + this.mediaPlayer.hashCode());
            if (flags != null) return;
        }
        this.logMessage(string + strings[6]);
        this.mediaView.setMediaPlayer(null);
    }

    private void logMessage(String string) {
    }

    /**
     * The player is captured in a local so the queued task disposes that instance even though the
     * field is set to null at once on the calling thread.
     */
    final void stopPlayer() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) return;
        Platform.runLater(() -> {
            mediaPlayer.stop();
            mediaPlayer.dispose();
        });
        this.mediaPlayer = null;
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Adjusting events are skipped, so only the final selection of a mouse drag starts a
        // preview instead of one player per row crossed.
        if (listSelectionEvent.getValueIsAdjusting()) return;
        this.showItem(this.getSelectedItem());
    }

    /**
     * Returns null when nothing is selected, which showItem treats as the empty case.
     */
    private MediaEntry getSelectedItem() {
        return (MediaEntry)this.itemList.getSelectedValue();
    }

    /**
     * Does nothing when the state is unchanged; otherwise it installs the shared drop target or
     * removes it.
     */
    private void setDropTargetEnabled(boolean enabled) {
        int[] flags = AudioSource.getFlags();
        if (enabled == this.dropTargetEnabled) return;
        this.dropTargetEnabled = enabled;
        if (enabled) {
            this.getContentPane().setDropTarget(this.dropTarget);
            if (flags != null) return;
        }
        this.getContentPane().setDropTarget(null);
    }

    /**
     * The selection is read before removeAllElements, because clearing the model also clears the
     * selection and fires valueChanged with no entry selected.
     */
    private void refreshList() {
        int[] flags = AudioSource.getFlags();
        MediaEntry mediaEntry = this.getSelectedItem();
        this.listModel.removeAllElements();
        if (this.source == null) {
            this.showItem(null);
            return;
        }
        this.listModel.addAll(this.source.getEntries());
        // contains uses equals, so an entry that is equal to the previously selected one is
        // reselected and scrolled into view; otherwise the first row is selected when the list is
        // not empty.
        if (this.listModel.contains(mediaEntry)) {
            this.itemList.setSelectedValue(mediaEntry, true);
            if (flags != null) {
                this.showItem(this.getSelectedItem());
                return;
            }
        }
        if (!this.listModel.isEmpty()) {
            this.itemList.setSelectedIndex(0);
        }
        this.showItem(this.getSelectedItem());
    }

    /**
     * source is cleared before refreshList so that refreshList takes its null branch, which
     * empties the list and, through showItem(null), stops playback.
     */
    private void resetSource() {
        this.source = null;
        this.refreshList();
        this.updateTitle("");
    }

    /**
     * Compares by identity, so only removal of the exact project being shown resets the dialog.
     */
    public void onSourceRemoved(GroupItem2 item) {
        if (this.source != item) return;
        this.resetSource();
    }

    /**
     * Key codes 37 to 40 are the arrow keys and 127 is Delete; 401 is the key-pressed event, so
     * each press removes one entry and the matching release does nothing. Every path returns true.
     */
    @Override
    public boolean handleKey(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case 37: 
            case 38: 
            case 39: 
            case 40: {
                return true;
            }
            case 127: {
                if (keyEvent.getID() == 401) {
                    this.removeSelected();
                }
                return true;
            }
        }
        return true;
    }

    /**
     * resetSource runs first so that the old project's list and player are cleared before the new
     * project is loaded. project must not be null, because its name is read for the title.
     */
    public void setSource(Project2 project) {
        if (!this.isVisible()) {
            this.setVisible(true);
        }
        this.resetSource();
        this.source = project;
        this.refreshList();
        this.updateTitle(this.source.getName());
        this.toFront();
    }

    /**
     * Key handler registration is changed before the superclass call shows or hides the window.
     */
    @Override
    public void setVisible(boolean visible) {
        int[] flags = AudioSource.getFlags();
        if (visible) {
            Application.getInstance().addKeyHandler((KeyHandler) this);
            if (flags == null) {
                Application.getInstance().removeKeyHandler((KeyHandler) this);
            }
        } else {
            Application.getInstance().removeKeyHandler((KeyHandler) this);
        }
        super.setVisible(visible);
    }

    /**
     * Any ITEM_DELETED event resets the dialog, whichever item it names; every other event type is
     * ignored.
     */
    @Override
    public void onChangeEvent(ChangeEvent3 changeEvent) {
        switch (changeEvent.getType()) {
            case ITEM_DELETED: {
                this.resetSource();
                return;
            }
        }
    }

    @Override
    public void onSelectionEvent(SelectionEvent selectionEvent) {
        int[] flags = AudioSource.getFlags();
        switch (selectionEvent.getType()) {
            case SELECTION_CHANGED: {
                Project2 project = null;
                Set set = selectionEvent.getItems();
                // Only a selection of exactly one item that is a Project2 leads to a project; an
                // empty selection, several items or another item type leave project null.
                if (!CollectionUtils.isEmpty((Collection) set) && set.size() == 1) {
                    GroupItem2 item = (GroupItem2) CollectionUtils.first(set);
                    project = item instanceof Project2 ? (Project2)item : null;
                }
                if (project != null) {
                    this.addButton.setEnabled(true);
                    this.removeButton.setEnabled(true);
                    // A hidden dialog only has its buttons enabled; it does not load the project
                    // until it is showing and the project differs from the current source.
                    if (!this.isShowing()) return;
                    if (this.source == project) {
                        return;
                    }
                    this.setSource(project);
                    if (flags != null) return;
                }
                // With no usable project, a visible dialog disables its buttons, clears its title
                // and source, and is then disposed.
                if (!this.isVisible()) return;
                this.addButton.setEnabled(false);
                this.removeButton.setEnabled(false);
                this.updateTitle("");
                if (!this.isVisible()) return;
                this.resetSource();
                this.dispose();
                return;
            }
        }
    }

    static {
        // Decodes the string table: every chunk is XORed with the part's key and a seven-entry mask.
        String[] decoded = new String[83];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk; after each chunk the next character of the data gives the
        // length of the following chunk.
        char chunkLength = '\u001d';
        int position = -1;
        int key = 30;
        boolean secondPart = false;
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                // Example: at index 8, 8 % 7 is 1, so the mask is 5 and the character is XORed
                // with 30 ^ 5, which is 27.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the first part, the second part is read with key 25 and a first chunk length
            // of 9; when the second part ends, the loop stops.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 25;
            secondPart = true;
        }
        // The card names and the file filter are set only after the table is assigned, because
        // each of them reads entries from it.
        strings = decoded;
        IMAGE_CARD = strings[67];
        MEDIA_CARD = strings[28];
        EMPTY_CARD = strings[26];
        mediaFileFilter = new FileNameExtensionFilter(strings[49], new String[]{strings[69], strings[33], strings[34], strings[35], strings[3], strings[70]});
    }
}
