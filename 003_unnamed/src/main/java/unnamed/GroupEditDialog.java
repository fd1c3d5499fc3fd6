/*
 * Edits a group of rows tied to one selected item, shown in a non-modal dialog that is created
 * once and reused. show() passes an item to init(), which finds or creates that item's RowGroup,
 * builds a three-column table from its rows and adds the buttons, combo box and context-menu
 * entries that add, edit, remove or recompute rows. Most row changes go through refreshTable() or
 * backupEntries(), which write every group to a project file. The same instance also draws the
 * group in the viewer and reacts to model, hub and directory notifications by updating a group's
 * stored transform or dropping the group. Methods that touch the table, scroll pane or buttons
 * assume init() has run.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Transform3;
import geometry.Vec3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The constructor registers this one object with the application as a viewer plugin and a change
 * listener, and with AppContext4, so draw(), onModelChanged(), onHubChanged() and onNotify() all
 * act on the same group and table state.
 */
public class GroupEditDialog extends JDialog implements KeyHandler, Lists, ViewerPlugin, @NotNull Notifier, ChangeListener2, HubListener {

    // Encoded string table
    private static final String[] strings;

    static {
        // Strings are stored XOR-encoded in two length-prefixed chunks
        String[] decoded = new String[58];
        // count is the next free slot in decoded, so the second chunk's strings follow straight
        // after the first chunk's.
        int count = 0;
        count = decodeChunk("", ')', 107, decoded, count);
        decodeChunk("", '\u0013', 57, decoded, count);
        strings = decoded;
    }

    /**
     * Splits data into length-prefixed segments and turns each segment into one interned string in
     * out, starting at slot count. The first segment's length is given by firstLength; after each
     * segment, the next character is read as the following segment's length. Each character is
     * XORed with key ^ mask[j % 7], where j is its position within its own segment, so the mask
     * restarts for every string. Returns the slot after the last string written.
     */
    private static int decodeChunk(String data, int firstLength, int key, String[] out, int count) {
        int[] mask = {97, 82, 85, 41, 19, 96, 121};
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // j % 7 cycles through the seven mask entries, so the eighth character of a
                // segment reuses mask[0].
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            // Interning makes decoded strings identical objects to equal literals and shared
            // across every use.
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            // The character after a segment is used as a number, not as text, to give the next
            // segment's length.
            length = data.charAt(pos);
            pos++;
        }
    }

    // UI Components
    private DefaultTableModel tableModel;
    /**
     * table, scrollPane and the buttons are created in init(), and methods that use them throw if
     * called before the first init().
     */
    private JTable table;
    private JScrollPane scrollPane;
    private JButton executeButton;
    private JButton applyButton;
    private JLabel statusLabel;
    private JPanel buttonPanel;

    // Table Configuration
    private Object[][] rows;

    // Group Data
    private List<RowGroup> groups;
    /**
     * The group being edited. init() sets it, and removeItem() clears it when that group is
     * removed while the dialog is visible. findGroup() uses it as a fallback, and dispose() and
     * the menu builders read it without a null check.
     */
    RowGroup group;

    // State flags
    /**
     * Whether the dialog is currently visible.
     */
    private boolean visible = false;
    /**
     * Whether any modification has occurred.
     */
    private boolean modified = false;
    /**
     * Whether the group is drawn in the viewer.
     */
    private boolean showAll = true;
    /**
     * Column index of the boolean flag column.
     */
    int checkColumn = 2;

    /**
     * The currently edited item.
     */
    private ChangeEvent2 item;
    private final Map<ChangeEvent2, Directory> entryMap = new HashMap<>();

    // Column header labels
    private static final String[] columnNames = {
            Messages.get(strings[8], new Object[0]),
            Messages.get(strings[0], new Object[0]),
            Messages.get(strings[48], new Object[0])
    };

    // Utility fields
    private List<GroupRow> backupRows;
    /**
     * Bound to Escape in registerEscapeKey(); it goes through confirmClose() so unsaved changes
     * still prompt before the dialog closes.
     */
    private transient ActionListener cancelAction = e -> confirmClose();

    // Singleton reference
    private static GroupEditDialog instance;

    // Serial version for serialization
    private static final long serialVersionUID = 1L;

    // Font family and component names
    private static final String fontFamily = strings[18];
    /**
     * fontName, enabledName and conditionalName are matched against component names in
     * setChildrenEnabled() to give those components a fixed or modified-dependent enabled state.
     */
    private static final String fontName = strings[32];
    private static final String enabledName = strings[19];
    private static final String conditionalName = strings[22];

    public GroupEditDialog(Window parent) {
        // The modality passed here is replaced below: setModal(false) makes the dialog modeless,
        // so the main window stays usable while it is open.
        super(parent, ModalityType.APPLICATION_MODAL);
        groups = new ArrayList<>();

        this.setLocationRelativeTo(parent);
        this.setModal(false);
        // The close box does not dispose the dialog by itself; closing is handled by the listener
        // added in addWindowListeners().
        this.setDefaultCloseOperation(
                WindowConstants.DO_NOTHING_ON_CLOSE
        );

        this.addWindowListeners();
        this.registerEscapeKey();
        Application.current().addListener((ViewerPlugin) this);
        this.registerListeners();
    }

    /**
     * Creates the dialog on first call with the application's main window as parent and returns
     * that same instance on later calls.
     */
    public static GroupEditDialog getInstance() {
        if (instance == null) {
            instance = new GroupEditDialog(Application.current().getMainWindow());
        }
        return instance;
    }

    /**
     * Opens the dialog for item. With no MainFrame it only shows a warning. If the dialog is
     * already open, it first closes the interval settings frame, then runs confirmClose(); if the
     * user cancels that prompt, the dialog is still showing and nothing else happens. A null item
     * is logged and the dialog stays closed.
     */
    public static void show(@Nullable ChangeEvent2 item) {
        if (MainFrame.getInstance() == null) {
            JFrame window = Application.current().getMainWindow();
            JOptionPane.showMessageDialog(window, Messages.get(strings[2], new Object[0]),
                    Messages.get(strings[3], new Object[0]), JOptionPane.WARNING_MESSAGE);
            return;
        }

        GroupEditDialog dialog = GroupEditDialog.getInstance();
        if (dialog.isShowing()) {
            IntervalController session = MainFrame.getInstance().getSession();
            IntervalSettingsFrame frame = session.getFrame();
            if (frame.isShowing()) {
                session.close();
                session.getFrame().dispose();
            }
            dialog.confirmClose();
            if (dialog.isShowing()) {
                return;
            }
        }

        if (item != null) {
            dialog.init(item);
        } else {
            Log.logger.error(strings[51]);
        }
    }

    /**
     * Moves the active mark from the previous item to newItem, so at most one item is marked
     * active by this dialog. A Balance is also updated and has its balance recomputed.
     */
    private void setItem(ChangeEvent2 newItem) {
        if (this.item != null) {
            this.item.setActive(false);
        }
        this.item = newItem;
        if (this.item != null) {
            this.item.setActive(true);
        }
        if (item instanceof Balance b) {
            b.update(true, true);
            b.refreshBalance();
        }
    }

    /**
     * Rebuilds the whole content pane on every call, so components from an earlier item are
     * dropped. The item's group is looked up in groups; if none matches, a group with one empty
     * row, the item and its current properties is created and added to groups, so later saves
     * include it.
     */
    private void init(@NotNull ChangeEvent2 item) {
        setTitle(Messages.get(strings[55], new Object[0]));

        // Create root panel with BorderLayout
        JPanel root = new JPanel(new BorderLayout());

        // Configure layout for form panel
        MigConstraints builder = new MigConstraints(strings[57], strings[56], strings[27]);
        JPanel formPanel = new JPanel(builder.createLayout());
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

        // Initialize selected item and group
        setItem(item);
        group = null;
        for (RowGroup g : groups) {
            ChangeEvent2 other = g.getItem();

            // Matches with equals(), while findGroup() matches by identity.
            if (this.item.equals(other)) {
                group = g;
                break;
            }
        }
        if (group == null) {
            group = new RowGroup();
            group.addRow(new GroupRow());
            group.setItem(this.item);
            group.setProperties(this.item.getProperties());
            groups.add(group);
        }

        rows = buildRows(group);
        tableModel = createTableModel(rows);

        this.table = new JTable(tableModel);
        // A checkbox edit in checkColumn is written to the matching GroupRow and the viewer is
        // refreshed. Rows past the end of the group give null and are ignored.
        tableModel.addTableModelListener(e -> {
            int row = e.getFirstRow();
            int col = e.getColumn();
            if (col == checkColumn) {
                Boolean check = (Boolean) tableModel.getValueAt(row, col);
                GroupRow currentRow = group.rowAt(row);
                if (currentRow != null) {
                    currentRow.setFlag(check);
                    Application.current().refresh();
                }
            }
        });

        // A new selection repaints the viewer because draw() passes the selected row index to the
        // group.
        table.getSelectionModel().addListSelectionListener(x -> Application.current().refresh());

        // Create buttons
        createExecuteButton();

        // Add form components
        addLabel(formPanel, strings[24]);
        List<ChangeEvent2> items = new ArrayList<>();
        items.add(item);
        addComboBox(formPanel, strings[28], items);
        addApplyButton(formPanel, strings[31]);
        setupTable(table, formPanel, strings[37]);
        addCancelButton(formPanel, strings[35]);
        addToggleButton(formPanel, strings[53]);

        // Add status label to button panel
        createStatusLabel();

        // Assemble button panel
        buttonPanel.add(executeButton);
        Font borderFont = new Font(strings[43], Font.BOLD, 14);
        TitledBorder titledBorder = ComponentUtil.titledBorder(
                strings[52], Color.GRAY, TitledBorder.CENTER, borderFont);

        // Add components to root panel
        formPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 0, 10), titledBorder)
        );
        root.add(formPanel);
        root.add(buttonPanel, strings[38]);

        this.setContentPane(root);
        // pack() sizes the dialog to its content, and that size becomes the minimum so the table
        // and buttons cannot be squeezed further.
        pack();
        setMinimumSize(getSize());
        // Shows the dialog when visible is false, which is the state left by hideDialog() and
        // dispose().
        toggleVisibility();
        Application.current().refresh();
    }

    /**
     * Builds the button that turns viewer drawing on and off. The label texts are chosen from
     * showAll when the button is created; each click flips showAll and repaints the viewer.
     */
    private void addToggleButton(JPanel toolbar, String constraints) {
        String text = strings[5];
        Messages fk = new Messages(text);
        String startText = showAll ? strings[6] : strings[14];
        String warningText = !showAll ? strings[7] : strings[23];
        List buttonOptions =
                ButtonFactory.buildOptions(startText, warningText, warningText, startText);

        JToggleButton button = ButtonFactory.createToggleButton(Messages.DEFAULT_ICON, buttonOptions, "", null, null, fk, 32);
        button.setName(strings[42]);
        button.addActionListener(event -> {
            showAll = !showAll;
            Application.current().refresh();
        });

        toolbar.add(button, constraints);
    }

    /**
     * Creates the bold italic status label and sets its first state from isComplete().
     */
    private void createStatusLabel() {

        // Load icon and set status
        this.statusLabel = new JLabel();
        Font customFont = statusLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC, 12f);
        statusLabel.setFont(customFont);

        boolean isComplete = isComplete();
        updateStatus(isComplete);
        buttonPanel.add(statusLabel);
    }

    private DefaultTableModel createTableModel(Object[][] rows) {
        return new GroupTableModel(this, rows, columnNames);
    }

    /**
     * Starts disabled; it is enabled by setExecuteEnabled(true) after a row is added, removed or
     * recomputed.
     */
    private void createExecuteButton() {
        executeButton = new JButton(Messages.get(strings[20], new Object[0]));
        executeButton.setName(strings[44]);
        executeButton.setEnabled(false);
        executeButton.addActionListener(e -> execute());
    }

    /**
     * Replaces the table data with rows rebuilt from group, resizes the scroll pane to fit every
     * row, resets column 1's width and saves all groups. setDataVector() recreates the columns,
     * which is why the width has to be set again after it.
     */
    private void refreshTable() {
        tableModel.setDataVector(buildRows(group), columnNames);
        resizeTable(table, scrollPane);
        setColumnWidths();
        saveToFile();
    }

    private void setColumnWidths() {
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
    }

    /**
     * Builds one three-cell row per group row: a label with the 1-based index appended (the third
     * row gets the prefix followed by 3), the group's name at that index, and the row's
     * description. An empty group gives an empty array.
     */
    private static Object[][] buildRows(@NotNull RowGroup group) {
        int length = group.size();
        Object[][] newRows = new Object[length][3];
        for (int i = 0; i < length; i++) {
            GroupRow x = group.rowAt(i);
            int c = 0;
            newRows[i][c++] = strings[9] + (i + 1);
            newRows[i][c++] = group.nameAt(i);
            newRows[i][c++] = x.getDescription();
        }
        return newRows;
    }

    /**
     * Flushes pending property edits, clears the selection and releases the viewer manipulator. It
     * then takes the current rows as the new backup and saves, so a later close restores this
     * state. Execute is disabled again, and Apply is enabled only if every row is complete.
     */
    private void execute() {
        EditSession editSession = EditSession.current();
        PropertyMap pending = editSession != null ? editSession.getPendingProperties() : null;
        if (pending != null) {
            pending.flush();
        }
        SelectionTracker.getInstance().clear();
        Application.current().dispatch(ViewerCommand.RELEASE_MANIPULATOR, null);
        backupEntries();
        setExecuteEnabled(false);
        applyButton.setEnabled(this.isComplete());
    }

    /**
     * True only when every row is both editable and complete; one failing row is enough to make it
     * false, and an empty group gives true.
     */
    private boolean isComplete() {
        boolean isComplete = true;
        for (GroupRow row : this.group.getRows()) {
            boolean miss = !row.isEditable() || !row.isComplete();

            if (miss) {
                isComplete = false;
            }
        }
        return isComplete;
    }

    /**
     * Shows the OK icon, text and green colour when complete, otherwise the other icon with white
     * text. The panel is revalidated in both cases because the label's size can change.
     */
    private void updateStatus(boolean isComplete) {
        if (isComplete) {
            Icon okIcon = GuiUtils.loadIcon(strings[45]);
            statusLabel.setIcon(okIcon);
            statusLabel.setText(Messages.get(strings[4], new Object[0]));
            statusLabel.setForeground(Color.GREEN);
            buttonPanel.revalidate();
            buttonPanel.repaint();
            return;
        }

        Icon okIcon = GuiUtils.loadIcon(strings[50]);
        statusLabel.setIcon(okIcon);
        statusLabel.setText(Messages.get(strings[36], new Object[0]));
        statusLabel.setForeground(Color.WHITE);

        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    /**
     * Copies the row list, not the rows, so restoreEntries() brings back the set and order of rows
     * but not changes made inside a GroupRow object. The file is saved right after.
     */
    private void backupEntries() {
        backupRows = new ArrayList<>(group.getRows());
        saveToFile();
    }

    /**
     * Does nothing until a backup has been taken.
     */
    private void restoreEntries() {
        if (backupRows != null) {
            group.setRows(backupRows);
        }
    }

    /**
     * Keeps modified and the execute button's enabled state equal, so the close prompt appears
     * exactly when Execute is available.
     */
    private void setExecuteEnabled(boolean enabled) {
        modified = enabled;
        executeButton.setEnabled(enabled);
    }

    /**
     * Styles the table, centres every column, attaches the mouse listener and wraps the table in
     * scrollPane. scrollPane has to exist before refreshTable() because resizeTable() sizes it.
     * backupEntries() then records the freshly loaded rows as the state to return to on close.
     */
    private void setupTable(JTable table, JPanel formPanel, String constraints) {
        table.setFillsViewportHeight(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowHeight(30);
        table.getTableHeader().setFont(new Font(fontFamily, Font.BOLD, 12));
        table.getTableHeader().setBackground(Color.GRAY);
        table.getTableHeader().setForeground(Color.WHITE);

        table.addMouseListener(getMouseListener(table));

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(JLabel.CENTER);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
        }

        scrollPane = new JScrollPane(table);
        refreshTable();
        backupEntries();
        formPanel.add(scrollPane, constraints);
    }

    private MouseAdapter getMouseListener(JTable table) {
        return new TableMouseListener(this, table);
    }

    /**
     * Sets the scroll pane's height to rows times row height plus the header height, keeping its
     * current width. For example, 3 rows of 30 pixels with a 24-pixel header gives 114. pack()
     * then refits the dialog.
     */
    private void resizeTable(JTable table, JScrollPane scrollPane) {
        int rowCount = table.getRowCount();
        int rowHeight = table.getRowHeight();
        int headerHeight = table.getTableHeader().getPreferredSize().height;

        int totalHeight = rowCount * rowHeight + headerHeight;
        scrollPane.setPreferredSize(new Dimension(scrollPane.getWidth(), totalHeight));
        scrollPane.revalidate();
        scrollPane.repaint();
        pack();
    }

    /**
     * Apply starts enabled only if every row is already complete.
     */
    private void addApplyButton(JPanel toolbarPanel, String constraints) {
        String okIcon = strings[46];
        List buttonOptions = ButtonFactory.buildOptions(okIcon);
        applyButton = ButtonFactory.createButton(new Messages(strings[29]), buttonOptions, "", null, null, null, 16);
        applyButton.setEnabled(this.isComplete());
        applyButton.addActionListener(e -> apply());
        toolbarPanel.add(applyButton, constraints);
    }

    /**
     * Flushes pending edits and clears the selection. It then selects the group's directory in the
     * interval session, bounded by the controller's begin, end and step when there is a directory,
     * and sets the same range on the session. Finally it disables the dialog's components apart
     * from those with the fixed names handled in setChildrenEnabled().
     */
    public void apply() {
        EditSession editSession = EditSession.current();
        PropertyMap pending = editSession != null ? editSession.getPendingProperties() : null;
        if (pending != null) {
            pending.flush();
        }
        SelectionTracker.getInstance().clear();
        Application.current().dispatch(ViewerCommand.RELEASE_MANIPULATOR, null);

        MainFrame frame = MainFrame.getInstance();
        Project3 controller = frame.getController();
        IntervalController session = frame.getSession();

        Directory dir = group.getDirectory();
        session.select(dir);
        if (dir != null) {
            session.selectWithBounds(dir, true, controller.getBegin(), controller.getEnd(), controller.getStep());
        }
        session.refresh();

        session.setRange(controller.getBegin(), controller.getEnd(), controller.getStep());
        setChildrenEnabled(this, false);
    }

    /**
     * Walks the component tree depth-first and handles each child's own subtree before setting the
     * child itself. A child named fontName is always disabled and one named enabledName is always
     * enabled; one named conditionalName follows modified. Every other component gets enabled.
     */
    public void setChildrenEnabled(Container parent, boolean enabled) {
        for (Component child : parent.getComponents()) {
            if (child instanceof Container container) {
                setChildrenEnabled(container, enabled);
            }
            String name = child.getName();

            if (fontName.equals(name)) {
                child.setEnabled(false);

            } else if (enabledName.equals(name)) {
                child.setEnabled(true);

            } else if (conditionalName.equals(name)) {
                child.setEnabled(modified);

            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * The button created here appends a new empty row to the group.
     */
    private void addCancelButton(JPanel toolbarPanel, String constraints) {
        JButton cancelButton = new JButton(Messages.get(strings[1], new Object[0]));
        cancelButton.addActionListener(e -> appendRow());
        toolbarPanel.add(cancelButton, constraints);
    }

    /**
     * Inserts an empty row below the selection; with nothing selected the index is -1, so the row
     * goes in at position 0. A new row is incomplete, so Apply is disabled and the status shows
     * incomplete, while Execute is enabled.
     */
    private void insertRowAfter() {
        GroupRow newRow = new GroupRow();
        int index = table.getSelectedRow();
        group.insertRow(index + 1, newRow);
        refreshTable();
        setExecuteEnabled(true);
        applyButton.setEnabled(false);
        updateStatus(false);
        Application.current().refresh();
    }

    /**
     * Same as insertRowAfter() but always adds the row at the end.
     */
    private void appendRow() {
        GroupRow newRow = new GroupRow();
        group.addRow(newRow);
        refreshTable();
        setExecuteEnabled(true);
        applyButton.setEnabled(false);
        updateStatus(false);
        Application.current().refresh();
    }

    /**
     * Binds the item to a matrix built from the selected row's transform and the group's
     * properties. A row with no transform leaves the binding unchanged.
     */
    private void openEditor() {
        int index = table.getSelectedRow();
        GroupRow row = group.rowAt(index);
        Transform3 transform3 = row.getTransform();

        if (transform3 == null)
            return;

        Matrix4 matrix4 = new Matrix4(transform3);

        Keyframe.bind(item, matrix4, group.getProperties());
    }

    /**
     * Deletes the selected row. The status is recomputed because removing the only incomplete row
     * can make the group complete.
     */
    private void removeRow() {
        int index = table.getSelectedRow();
        group.deleteRow(index);
        refreshTable();
        updateStatus(isComplete());
        setExecuteEnabled(true);
        Application.current().refresh();
    }

    /**
     * Fills the combo box with each item's label. It is enabled unless exactly one item is given,
     * so with the single item passed by init() it is disabled.
     */
    public void addComboBox(JPanel toolbarPanel, String constraints, List<ChangeEvent2> items) {
        JComboBox<String> comboBox = new JComboBox<>();
        comboBox.setName(strings[12]);
        items.forEach(item1 -> comboBox.addItem(item1.getLabel()));
        comboBox.setPreferredSize(new Dimension(150, 25));
        comboBox.setEnabled(items.size() != 1);
        toolbarPanel.add(comboBox, constraints);
    }

    public void addLabel(JPanel toolbarPanel, String constraints) {
        JLabel label = new JLabel(Messages.get(strings[10], new Object[0]));
        Font titleFont = new Font(fontFamily, Font.BOLD, 14);
        label.setFont(titleFont);
        toolbarPanel.add(label, constraints);
    }

    /**
     * Flips between shown and hidden, using the visible flag rather than the window's own state.
     */
    private void toggleVisibility() {
        if (visible) {
            hideDialog();
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        this.visible = true;
        this.setVisible(visible);
    }

    private void hideDialog() {
        this.visible = false;
        this.setVisible(visible);
    }

    /**
     * Hides the dialog, binds the item to a null matrix, clears the item's active mark and
     * repaints the viewer before releasing the window. It reads group.getProperties(), so group
     * must not be null here.
     */
    @Override
    public void dispose() {
        hideDialog();
        Keyframe.bind(item, null, group.getProperties());
        if (item != null) {
            item.setActive(false);
        }
        Application.current().refresh();
        super.dispose();
    }

    /**
     * Returns false for every key, so keys always pass on to other handlers.
     */
    @Override
    public boolean handleKey(KeyEvent keyEvent) {
        return false;
    }

    protected void registerEscapeKey() {
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        rootPane.registerKeyboardAction(cancelAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Builds the context menu for the current table selection, in this order: edit, recompute,
     * insert, then remove, each added only when its own method allows it.
     */
    @Override
    public List<Item2> getMenuItems(Committer committer) {
        List<Item2> items = new ArrayList<>();
        addEditItems(items);
        addMenuItems(items);
        addInsertItems(items);
        addRemoveItems(items);
        return items;
    }

    private void addMenuItems(List<Item2> items) {
        addMenuItem(items, strings[54], strings[26], this::applyComputedValue);
    }

    /**
     * Replaces the selected row's transform with the one the item resolves from its current
     * properties and refreshes the row. The table is rebuilt only when update is true; nothing
     * happens when no row is selected.
     */
    private void updateRowFlag(boolean update) {

        int index = table.getSelectedRow();
        GroupRow row = group.rowAt(index);
        if (row != null) {
            Transform3 transform3 = item.resolve(item.getProperties());
            row.setTransform(transform3);
            row.refresh();

            if (update) {
                refreshTable();
            }
        }
    }

    /**
     * A Balance returns its own matrix as a transform. For other items, the item's stored
     * transform is combined with the inverse of the transform stored in the group's properties
     * under a second key. When combine gives null, the identity is used instead.
     */
    private Transform3 computeValue() {
        PropertyMap properties = this.item.getProperties();

        if (this.item instanceof Balance b) {
            Transform3 t = new Transform3(b.getMatrix());
            return t != null ? t : ArrayCombiner.identity();
        }

        String key = strings[34];
        String key2 = strings[41];

        Transform3 object = (Transform3) properties.get(key);
        PropertyMap properties1 = group.getProperties();
        Transform3 transform3 = (Transform3) properties1.get(key2);

        transform3 = ArrayCombiner.invert(transform3);

        Transform3 transform = ArrayCombiner.combine(new Transform3[]{object, transform3});
        return transform != null ? transform : ArrayCombiner.identity();
    }

    /**
     * Sets the computed transform on the selected row and commits it. updateRowFlag(false) then
     * replaces the transform with the one the item resolves. After that, the table is rebuilt, the
     * edit is marked as unexecuted and the status is recomputed.
     */
    private void applyComputedValue() {

        int index = table.getSelectedRow();
        GroupRow row = group.rowAt(index);
        row.setTransform(computeValue());
        row.commit();

        updateRowFlag(false);
        refreshTable();
        setExecuteEnabled(true);
        updateStatus(isComplete());
        Application.current().refresh();
    }

    /**
     * When the last row is selected the entry appends; otherwise it inserts after the selection.
     * With an empty table both the selection and rowCount - 1 are -1, so it appends.
     */
    private void addInsertItems(List<Item2> items) {
        int row = table.getSelectedRow();
        String text = strings[25];
        String parent = strings[47];
        boolean appending = row == table.getRowCount() - 1;
        Runnable runnable = appending ? this::appendRow : this::insertRowAfter;
        addMenuItem(items, parent, text, runnable);
    }

    /**
     * The remove entry is offered only for rows after the first, so the first row and an empty
     * selection cannot be removed from the menu.
     */
    private void addRemoveItems(List<Item2> items) {
        int row = table.getSelectedRow();
        if (row > 0) {
            String text = strings[16];
            String parent = strings[40];
            Runnable runnable = this::removeRow;
            addMenuItem(items, parent, text, runnable);
        }
    }

    /**
     * The edit entry appears only when the selected row exists and is editable.
     */
    private void addEditItems(List<Item2> items) {
        int row = table.getSelectedRow();
        GroupRow groupRow = group.rowAt(row);
        if (groupRow == null || !groupRow.isEditable()) {
            return;
        }

        String text = strings[11];
        String parent = strings[33];

        Runnable runnable = this::openEditor;
        addMenuItem(items, parent, text, runnable);
    }

    /**
     * Wraps run in a deferred menu item whose parent label is created from parent.
     */
    public void addMenuItem(List<Item2> items, String parent, String context, Runnable run) {
        Messages fk = new Messages(parent);
        items.add(new DeferredMenuItem(fk, context, run));
    }

    /**
     * Paints nothing and returns false when the dialog is hidden, when there is no source or
     * camera, or when showAll is off. Otherwise the group draws itself with the selected row
     * index, which it can use to mark that row, and true is returned.
     */
    @Override
    public boolean draw(Graphics2D g2d, DrawContext context, AudioSource audioSource) {
        if (!isShowing())
            return false;

        if (audioSource == null || audioSource.getCamera() == null || !showAll)
            return false;

        Vec3 _vec4 = new Vec3();
        Point32 pt32 = new Point32();
        Vec3 vec3 = new Vec3();
        Camera3 camera = audioSource.getCamera();
        camera.project(_vec4, pt32, vec3, null);

        if (group != null) {
            int index = table.getSelectedRow();
            group.draw(g2d, context, audioSource, index);
        }
        return true;
    }

    /**
     * The plugin counts as active exactly while the visible flag is set, regardless of the source
     * passed in.
     */
    @Override
    public boolean isActive(AudioSource audioSource) {
        return visible;
    }

    /**
     * When there are unexecuted edits, asks for confirmation; OK_OPTION and YES_OPTION share the
     * same value, so OK confirms. On confirmation the dialog is disposed, the modified flag is
     * cleared, the rows go back to the last backup and everything is saved, so unexecuted edits
     * are discarded. Cancelling leaves the dialog open.
     */
    private void confirmClose() {
        boolean isConfirmed = true;
        if (modified) {
            int response = JOptionPane.showConfirmDialog(this,
                    Messages.get(strings[13], new Object[0]),
                    Messages.get(strings[30], new Object[0]), JOptionPane.OK_CANCEL_OPTION);

            isConfirmed = response == JOptionPane.YES_OPTION;
        }

        if (isConfirmed) {
            dispose();
            setExecuteEnabled(false);
            restoreEntries();
            saveToFile();
        }
    }

    /**
     * Unselects dir in the session and removes the marker of each child before removing the
     * directory itself, then refreshes the group's item. Every child is cast to Keyframe, so any
     * other child type throws.
     */
    public void removeEntry(MainFrame frame, Directory dir) {
        IntervalController session = frame.getSession();
        Project3 controller = frame.getController();
        session.unselect(dir);
        dir.getChildren().forEach(child -> {
            Marker marker = ((Keyframe) child).getMarker();
            if (marker != null) {
                controller.removeMarker(marker);
            }
        });
        controller.removeDirectory(dir);
        controller.refreshItem(group.getItem());
    }

    protected void addWindowListeners() {
        addWindowListener(new WindowCloseListener(this));
    }

    /**
     * Acts only when item equals the current group's item: it closes an open interval settings
     * frame and then runs the close prompt. Before init() has created a group it returns at once.
     */
    public void onItemChanged(@NotNull ChangeEvent2 item) {
        if (group == null) {
            return;
        }

        IntervalController session = MainFrame.getInstance().getSession();
        IntervalSettingsFrame frame = session.getFrame();
        ChangeEvent2 change = this.group.getItem();
        if (item.equals(change)) {
            if (frame.isShowing()) {
                session.close();
                session.getFrame().dispose();
            }

            if (isShowing()) {
                confirmClose();
            }
        }
    }

    @Override
    public boolean canHandle(long activityId, long transportId) {
        return false;
    }

    @Override
    public boolean shouldSkip() {
        return false;
    }

    @Override
    public void onRevisionChanged(Revision leftRevision, Revision rightRevision) {

    }

    /**
     * Runs only for a Directory equal to the current group's target. The item is marked active
     * while its entry is removed, then set back to the state held in wasLocked. Afterwards the
     * dialog's components are enabled to match whether the session is active.
     */
    @Override
    public void onNotify(Notifier note) {
        if (note instanceof Directory) {

            MainFrame main = MainFrame.getInstance();
            IntervalController session = main.getSession();

            Directory other = (Directory) note;
            Directory dir = group.getTarget();

            boolean should = other.equals(dir);
            if (should) {
                ChangeEvent2 item = group.getItem();
                // Keep the previous state to restore it after removal
                boolean wasLocked = item != null && item.isLocked();
                if (item != null) {
                    item.setActive(true);
                }
                removeEntry(MainFrame.getInstance(), other);

                if (item != null) {
                    item.setActive(wasLocked);
                }
                setChildrenEnabled(this, session.isActive());
            }
        }
    }

    /**
     * Writes every group, in a bundle with version 1, to a path formed from the project path and a
     * fixed name. Returns whatever the writer returns, or logs the message and returns false on an
     * IOException.
     */
    public boolean saveToFile() {
        File file = Paths.get(String.format(strings[49], AppContext2.current().getProject().getPath(), strings[39])).toFile();
        Map<String, Object> table = new HashMap<>(1);
        table.put(strings[21], true);
        try {
            ExportBundle bundle = new ExportBundle(1, getGroups());
            return NumberParser.write(file.toPath(), bundle);
        } catch (IOException e) {
            Log.logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * Returns the live list, so changes by a caller show up in the dialog and in the next save.
     */
    public List<RowGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<RowGroup> groups) {
        this.groups = groups;
    }

    private void registerListeners() {
        Application.current().addListener((ChangeListener2) this);
        AppContext4.instance().register(this);
    }

    /**
     * Looks for the group whose item is the very same object as change, first in groups and then
     * in the current group. Returns null for a null change or when nothing matches.
     */
    private RowGroup findGroup(ChangeEvent2 change) {
        if (change == null) {
            return null;
        }

        RowGroup set = null;
        if (!GuiUtils.isEmpty(groups)) {
            for (RowGroup g : groups) {
                if (g.getItem() == change) {
                    set = g;
                    break;
                }
            }
        }

        if (set == null && group != null) {
            if (group.getItem() == change) {
                set = group;
            }
        }
        return set;
    }

    /**
     * Drops the item's group from groups and removes every project directory equal to the group's
     * target. If that group is the one being edited and the dialog is visible, the dialog is
     * hidden and the group and item are cleared. The file is saved, and the result is true; it is
     * false only when no group matches.
     */
    public boolean removeItem(@NotNull ChangeEvent2 item) {
        RowGroup g = findGroup(item);
        if (g == null) {
            return false;
        }

        if (!GuiUtils.isEmpty(groups)) {
            groups.remove(g);
        }

        MainFrame frame = MainFrame.getInstance();
        Project3 controller = frame.getController();
        List<Directory> filtered = controller.findDirectories((dir) -> dir.equals(g.getTarget()));
        for (Directory dir : filtered) {
            removeEntry(MainFrame.getInstance(), dir);
        }

        boolean hasModified = group == g;

        if (hasModified && visible) {
            hideDialog();
            group = null;
            this.item = null;
        }
        saveToFile();
        return true;
    }

    @Override
    public void onModelChanged(ChangeEvent3 changeEvent) {
        // MATRIX_MODIFIED updates the stored transform of the matching group; ITEM_DELETED closes
        // and then removes the group. Locked items and items without a group are ignored.
        switch (changeEvent.getChangeType()) {
            case MATRIX_MODIFIED:
                GroupItem2 groupItem = changeEvent.getGroupItem();
                if (groupItem == null || groupItem.isLocked()) {
                    return;
                }
                RowGroup g = findGroup(groupItem);
                if (g == null) {
                    return;
                }
                Transform3 t1 = groupItem.transformFor(g.getProperties());
                Transform3 t2 = groupItem.transformFor(groupItem.getProperties());
                // Combines the item's transform for its current properties with the inverse of its
                // transform for the group's stored properties. The inverse of that combined value
                // becomes the group's transform, and the item's current properties become the
                // group's reference for the next change.
                Transform3 t = ArrayCombiner.combine(new Transform3[]{t2, ArrayCombiner.invert(t1)});
                if (t != null) {
                    Log.logger.debug(strings[15] + groupItem.getLabel() + strings[17] + t);

                    g.setTransform(ArrayCombiner.invert(t));
                    g.setProperties(groupItem.getProperties());
                    saveToFile();
                } else {
                    return;
                }
                break;
            case ITEM_DELETED:
                GroupItem2 removed = changeEvent.getGroupItem();
                if (removed != null) {
                    onItemChanged(removed);
                    removeItem(removed);
                }
                break;
            default:
                // nothing to do
        }
    }

    /**
     * GROUP_REMOVED and GROUPS_REMOVED close and remove the affected groups. MATRIX_MODIFIED
     * stores a new group transform only when the event reaches its END phase with a matrix; locked
     * items and items without a group are skipped.
     */
    @Override
    public void onHubChanged(HubChange event) {
        switch (event.getType()) {
            case GROUP_REMOVED:
                DocumentRef ref = event.getRef();
                if (ref == null) {
                    return;
                }
                Balance process = ref.getSource();
                if (process == null) {
                    return;
                }
                onItemChanged(process);
                removeItem(process);
                break;
            case GROUPS_REMOVED:
                List<ChangeEvent2> l1 = event.getItems();
                List<ChangeEvent2> l2 = event.getOtherItems();
                // Both lists go into one set so that an item present in both is closed and removed
                // only once.
                Set<ChangeEvent2> processed = new HashSet<>();
                if (!GuiUtils.isEmpty(l1)) {
                    processed.addAll(l1);
                }
                if (!GuiUtils.isEmpty(l2)) {
                    processed.addAll(l2);
                }
                for (ChangeEvent2 change2 : processed) {
                    onItemChanged(change2);
                    removeItem(change2);
                }
                break;
            case MATRIX_MODIFIED:
                DocumentRef ref2 = event.getRef();
                ChangeEvent2 item = ref2 != null ? ref2.getSource() : null;
                if (item == null || item.isLocked()) {
                    return;
                }
                RowGroup g = findGroup(item);
                if (g == null) {
                    return;
                }
                if (event.getType() != ChangeType.MATRIX_MODIFIED) {
                    return;
                }
                switch (event.getPhase()) {
                    case END:
                        Matrix4 m = event.hasMatrix() ? event.getMatrix() : null;
                        Transform3 t = m != null ? new Transform3(m) : null;
                        if (t != null) {
                            // The group keeps the inverse of the final matrix together with the
                            // item's properties at that moment, and the file is saved.
                            g.setTransform(ArrayCombiner.invert(t));
                            g.setProperties(item.getProperties());
                            saveToFile();
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
