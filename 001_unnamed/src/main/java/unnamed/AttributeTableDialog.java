package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geometry.Matrix4;
import geometry.Point32;
import geometry.Transform;
import geometry.Vector3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class AttributeTableDialog extends JDialog
        implements KeyHandler, KeyFilter, Overlay, @NotNull Updatable, KeyHandler3, RangeAware {

    private static final String actionButtonName;
    private static final String fontName;
    private static final String toggleButtonName;
    private static final String comboBoxName;

    private static AttributeTableDialog instance;
    private static final long serialVersionUID = 1L;
    private boolean visible;

    private DefaultTableModel tableModel;
    private static final String[] columnNames;
    private JTable table;
    private JScrollPane scrollPane;
    private final Map<ChangeEvent2, Bond> entryCache = new HashMap<>();
    private ChangeEvent2 currentObject;
    EntryGroup currentGroup;
    private List<EntryGroup> groups;
    private boolean hasPendingChanges;
    private boolean drawEnabled;
    private JButton applyButton, commitButton;
    private Object[][] rowData;
    private transient ActionListener escapeListener = event -> confirmClose();
    private List<AttributeEntry> backup;
    private JLabel statusLabel;
    private JPanel buttonPanel;
    int checkColumn = 2;
    private static final String[] strings;

    static {
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 27;
        boolean lastPart = false;

        // the strings are stored as length-prefixed chunks, each XOR-encoded with a rotating mask
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;

                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 80;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }

            if (lastPart) {
                break;
            }

            lastPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0005';
            position = -1;
            key = 115;
        }

        strings = decoded;
        toggleButtonName = strings[5];
        fontName = strings[8];
        comboBoxName = strings[47];
        actionButtonName = strings[43];
        columnNames = new String[]{
                Messages.get(strings[35]),
                Messages.get(strings[40]),
                Messages.get(strings[46])
        };
    }

    public AttributeTableDialog(Window window) {
        super(window, Dialog.ModalityType.APPLICATION_MODAL);
        visible = false;
        hasPendingChanges = false;
        drawEnabled = true;
        groups = new ArrayList<>();
        setLocationRelativeTo(window);
        setModal(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addCloseListener();
        registerEscapeKey();
        Application.getInstance().register((Overlay) this);
        registerListeners();
    }

    public static AttributeTableDialog getInstance() {
        if (instance == null) {
            instance = new AttributeTableDialog(Application.getInstance().getFrame());
        }
        return instance;
    }

    /** Opens the entries of an item that an edit window chose. */
    public void handle(ChangeEvent2 object, Window origin) {
        showFor(object);
    }

    public static void showFor(@Nullable ChangeEvent2 object) {
        if (MainFrame.getInstance() == null) {
            var window = Application.getInstance().getFrame();
            JOptionPane.showMessageDialog(window, Messages.get(strings[9]),
                    Messages.get(strings[36]), JOptionPane.WARNING_MESSAGE);
            return;
        }

        var dialog = getInstance();

        if (dialog.isShowing()) {
            var window = MainFrame.getInstance();
            var state = window.getSession();

            if (state.getFrame().isShowing()) {
                state.close();
                state.getFrame().dispose();
            }

            dialog.confirmClose();
            if (dialog.isShowing()) {
                return;
            }
        }

        if (object != null) {
            dialog.populate(object);
            return;
        }

        AppLog.logger.error(strings[51]);
    }

    private void setCurrent(ChangeEvent2 newObject) {
        if (currentObject != null)
            currentObject.setActive(false);

        currentObject = newObject;

        if (currentObject != null)
            currentObject.setActive(true);

        if (currentObject instanceof Group) {
            var group = (Group) currentObject;
            group.setEditMode(true, true);
            group.reload();
        }
    }

    private void populate(@NotNull ChangeEvent2 newObject) {
        setTitle(Messages.get(strings[13]));
        var mainPanel = new JPanel(new BorderLayout());
        final var namesStyle = new ItemStyle(strings[4], strings[30], strings[7]);
        var namesPanel = new JPanel(namesStyle.layout());
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        setCurrent(newObject);
        currentGroup = null;

        for (EntryGroup eg : groups) {
            var object = eg.getDocument();

            if (!currentObject.equals(object)) {
                continue;
            } else {
                currentGroup = eg;
                break;
            }
        }

        if (currentGroup == null) {
            currentGroup = new EntryGroup();
            currentGroup.addRow(new AttributeEntry());
            currentGroup.setDocument(currentObject);
            currentGroup.setProperties(currentObject.getProperties());
            groups.add(currentGroup);
        }

        rowData = buildRows(currentGroup);
        tableModel = createModel(rowData);
        table = new JTable(tableModel);

        tableModel.addTableModelListener(event -> {
            final int row = event.getFirstRow();
            final int column = event.getColumn();

            if (column != checkColumn) {
                return;
            }

            var value = (Boolean) tableModel.getValueAt(row, column);
            var entry = currentGroup.rowAt(row);

            if (entry != null) {
                entry.setChecked(value);
                Application.getInstance().refresh();
            }
        });

        table.getSelectionModel().addListSelectionListener(event -> Application.getInstance().refresh());
        createApplyButton();
        addTitleLabel(namesPanel, strings[53]);
        final var objectList = new ArrayList<ChangeEvent2>();
        objectList.add(newObject);
        addObjectCombo(namesPanel, strings[49], objectList);
        addCommitButton(namesPanel, strings[22]);
        setupTable(table, namesPanel, strings[10]);
        addNewRowButton(namesPanel, strings[0]);
        addToggleButton(namesPanel, strings[31]);
        createStatusLabel();
        buttonPanel.add(applyButton);
        var border = ComponentStyler.createTitledBorder(strings[19], Color.GRAY, TitledBorder.TOP,
                new Font(fontName, Font.BOLD, 14));

        namesPanel.setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createEmptyBorder(10, 10, 0, 10), border));

        mainPanel.add(namesPanel);
        mainPanel.add(buttonPanel, strings[20]);
        setContentPane(mainPanel);
        pack();
        setMinimumSize(getSize());
        toggleVisibility();
        Application.getInstance().refresh();
    }

    private void addToggleButton(JPanel container, String position) {
        final var tooltip = new Messages(strings[26]);
        final String itemKey = drawEnabled ? strings[55] : strings[12];
        final String itemName = drawEnabled ? strings[27] : strings[18];
        final var buttonData = ButtonFactory.toList(itemKey, itemName, itemName, itemKey);
        var button = ButtonFactory.toggleButton(Messages.NONE,  buttonData, "", null, null, tooltip, 32);
        button.setName(toggleButtonName);
        button.addActionListener(event -> {
            drawEnabled = !drawEnabled;
            Application.getInstance().refresh();
        });

        container.add(button, position);
    }

    private void createStatusLabel() {
        statusLabel = new JLabel();
        var font = statusLabel.getFont();
        font = font.deriveFont(Font.BOLD | Font.ITALIC, 12f);
        statusLabel.setFont(font);
        updateStatus(allEntriesValid());
        buttonPanel.add(statusLabel);
    }

    private DefaultTableModel createModel(Object[][] rows) {
        return new AttributeTableModel(this, rows, columnNames);
    }

    private void createApplyButton() {
        applyButton = new JButton(Messages.get(strings[14]));
        applyButton.setName(actionButtonName);
        applyButton.setEnabled(false);
        applyButton.addActionListener(event -> applyChanges());
    }

    private void refreshTable() {
        tableModel.setDataVector(buildRows(currentGroup), columnNames);
        resizeTable(table, scrollPane);
        setColumnWidths();
        saveToFile();
    }

    private void setColumnWidths() {
        // sets the preferred width of the second column
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
    }

    private static Object[][] buildRows(@NotNull EntryGroup group) {
        var rows = group.size();
        var data = new Object[rows][3];

        for (int i = 0; i < rows; i++) {
            var entry = group.rowAt(i);
            int index = 0;
            data[i][index++] = strings[15] + (i + 1);
            data[i][index++] = group.nameAt(i);
            data[i][index++] = entry.getDisplayValue();
        }

        return data;
    }

    private void applyChanges() {
        var preferences = Settings2.getInstance();
        var properties = preferences != null ? preferences.getProperties() : null;

        if (properties != null) {
            properties.flush();
        }

        Context.instance().reset();
        Application.getInstance().post(EventType.RELEASE_MANIPULATOR, null);
        backupEntries();
        setApplyEnabled(false);
        commitButton.setEnabled(allEntriesValid());
    }

    private boolean allEntriesValid() {
        boolean status = true;

        for (AttributeEntry entry : currentGroup.getRows()) {
            if (!(entry.isEditable() && entry.isValid())) {
                status = false;
            }
        }

        return status;
    }

    private void updateStatus(boolean valid) {
        if (valid) {
            Icon icon = CollectionUtils.loadIcon(strings[42]);
            statusLabel.setIcon(icon);
            statusLabel.setText(Messages.get(strings[11]));
            statusLabel.setForeground(Color.GREEN);
        } else {
            Icon icon = CollectionUtils.loadIcon(strings[23]);
            statusLabel.setIcon(icon);
            statusLabel.setText(Messages.get(strings[57]));
            statusLabel.setForeground(Color.WHITE);
        }

        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    private void backupEntries() {
        backup = new ArrayList<>(currentGroup.getRows());
        saveToFile();
    }

    private void restoreEntries() {
        if (backup == null) {
            return;
        }

        currentGroup.restoreRows(backup);
    }

    private void setApplyEnabled(boolean enabled) {
        hasPendingChanges = enabled;
        applyButton.setEnabled(enabled);
    }

    private void setupTable(JTable table, JPanel container, String position) {
        table.setFillsViewportHeight(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowHeight(30);
        table.getTableHeader().setFont(new Font(fontName, Font.BOLD, 12));
        table.getTableHeader().setBackground(Color.GRAY);
        table.getTableHeader().setForeground(Color.WHITE);
        table.addMouseListener(createMouseListener(table));

        final var renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);

        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }

        scrollPane = new JScrollPane(table);
        refreshTable();
        backupEntries();
        container.add(scrollPane, position);
    }

    private MouseAdapter createMouseListener(JTable table) {
        return new getUnitNames(this, table);
    }

    private void resizeTable(JTable table, JScrollPane scrollPane) {
        int height = table.getRowCount() * table.getRowHeight()
                + table.getTableHeader().getPreferredSize().height;

        scrollPane.setPreferredSize(new Dimension(scrollPane.getWidth(), height));
        scrollPane.revalidate();
        scrollPane.repaint();
        pack();
    }

    private void addCommitButton(JPanel container, String position) {
        final var buttonData = ButtonFactory.toList(strings[28]);
        final var tooltip = new Messages(strings[48]);
        commitButton = ButtonFactory.button(tooltip, buttonData, "", null, null, null, 16);
        commitButton.setEnabled(allEntriesValid());
        commitButton.addActionListener((event) -> commit());
        container.add(commitButton, position);
    }

    public void commit() {
        var preferences = Settings2.getInstance();
        var properties = preferences != null ? preferences.getProperties() : null;
        if (properties != null) properties.flush();
        Context.instance().reset();
        Application.getInstance().post(EventType.RELEASE_MANIPULATOR, null);
        var window = MainFrame.getInstance();
        var controller = window.getController();
        var state = window.getSession();

        var bond = currentGroup.getBond();
        state.setDay(bond);
        if (bond != null)
            state.showDay(bond, true, controller.getStart(), controller.getEnd(), controller.getZoom());
        state.refresh();
        state.setRange(controller.getStart(), controller.getEnd(), controller.getZoom());
        setEnabledRecursive(this, false);
    }

    public void setEnabledRecursive(Container container, boolean enabled) {
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                setEnabledRecursive((Container) component, enabled);
            }

            if (strings[25].equals(component.getName())) {
                component.setEnabled(false);
            } else if (strings[32].equals(component.getName())) {
                component.setEnabled(true);
            } else if (strings[54].equals(component.getName())) {
                component.setEnabled(hasPendingChanges);
            } else {
                component.setEnabled(enabled);
            }
        }
    }

    private void addNewRowButton(JPanel container, String position) {
        var addButton = new JButton(Messages.get(strings[44]));
        addButton.addActionListener((event) -> appendRow());
        container.add(addButton, position);
    }

    private void insertRowAfterSelection() {
        final var entry = new AttributeEntry();
        final int rowIndex = table.getSelectedRow();
        currentGroup.insertRow(rowIndex + 1, entry);
        refreshTable();
        setApplyEnabled(true);
        commitButton.setEnabled(false);
        updateStatus(false);
        Application.getInstance().refresh();
    }

    private void appendRow() {
        var entry = new AttributeEntry();
        currentGroup.addRow(entry);
        refreshTable();
        setApplyEnabled(true);
        commitButton.setEnabled(false);
        updateStatus(false);
        Application.getInstance().refresh();
    }

    private void openSelectedRow() {
        final int rowIndex = table.getSelectedRow();
        var value = currentGroup.rowAt(rowIndex);

        var matrix = value.getMatrix();
        if (matrix == null) {
            return;
        }

        var transform = new Transform(matrix);
        Schedule.applyTransform(currentObject, transform, currentGroup.getProperties());
    }

    private void removeSelectedRow() {
        final int rowIndex = table.getSelectedRow();
        currentGroup.removeRow(rowIndex);
        refreshTable();
        updateStatus(allEntriesValid());
        setApplyEnabled(true);
        Application.getInstance().refresh();
    }

    public void addObjectCombo(JPanel container, String position,
                               List<ChangeEvent2> documentList) {

        var comboBox = new JComboBox<>();
        comboBox.setName(comboBoxName);
        documentList.forEach(object -> comboBox.addItem(object.getName()));
        comboBox.setPreferredSize(new Dimension(150, 25));
        comboBox.setEnabled(documentList.size() != 1);
        container.add(comboBox, position);
    }

    public void addTitleLabel(JPanel container, String position) {
        final var titleLabel = new JLabel(Messages.get(strings[1]));
        titleLabel.setFont(new Font(strings[56], Font.BOLD, 14));
        container.add(titleLabel, position);
    }

    private void toggleVisibility() {
        if (visible) {
            hideDialog();
            return;
        }

        showDialog();
    }

    private void showDialog() {
        visible = true;
        setVisible(visible);
    }

    private void hideDialog() {
        visible = false;
        setVisible(visible);
    }

    @Override
    public void dispose() {
        hideDialog();
        Schedule.applyTransform(currentObject, null, currentGroup.getProperties());
        if (currentObject != null) {
            currentObject.setActive(false);
        }

        Application.getInstance().refresh();
        super.dispose();
    }

    @Override
    public boolean consumeKey(KeyEvent event) {
        return false;
    }

    protected void registerEscapeKey() {
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        rootPane.registerKeyboardAction(escapeListener, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @Override
    public List<MenuEntry> buildMenuItems(ActionContext context) {
        final var entryList = new ArrayList<MenuEntry>();
        addOpenAction(entryList);
        addEditAction(entryList);
        addInsertAction(entryList);
        addMoveAction(entryList);

        return entryList;
    }

    private void addEditAction(List<MenuEntry> entryList) {
        addAction(entryList, strings[2], strings[33], this::applyComputedValue);
    }

    private void updateCurrentEntry(boolean refresh) {
        final int rowIndex = table.getSelectedRow();
        var currentRow = currentGroup.rowAt(rowIndex);

        if (currentRow != null) {
            currentRow.setValue(currentObject.getMatrix(currentObject.getProperties()));
            currentRow.update();

            if (refresh) refreshTable();
        }
    }

    private Matrix4 computeValue() {
        var properties = currentObject.getProperties();

        if (currentObject instanceof Group) {
            var setting = (Group) currentObject;
            var matrix = new Matrix4(setting.getMatrixData());
            return matrix != null ? matrix : MatrixFactory.identity();
        }

        var matrixA = (Matrix4) properties.get(strings[34]);
        var matrixGroup = (Matrix4) currentGroup.getProperties().get(strings[39]);
        var matrixB = MatrixFactory.invert(matrixGroup);
        var matrix = MatrixFactory.multiply(matrixA, matrixB);
        return matrix != null ? matrix : MatrixFactory.identity();
    }

    private void applyComputedValue() {
        int rowIndex = table.getSelectedRow();
        var entry = currentGroup.rowAt(rowIndex);
        entry.setMatrix(computeValue());
        entry.apply();
        updateCurrentEntry(false);
        refreshTable();
        setApplyEnabled(true);
        updateStatus(allEntriesValid());
        Application.getInstance().refresh();
    }

    private void addInsertAction(List<MenuEntry> entryList) {
        addAction(entryList, strings[3], strings[45], table.getSelectedRow() == table.getRowCount() - 1 ?
                this::appendRow : this::insertRowAfterSelection);
    }

    private void addMoveAction(List<MenuEntry> entryList) {
        if (table.getSelectedRow() > 0) {
            addAction(entryList, strings[24], strings[16], this::removeSelectedRow);
        }
    }

    private void addOpenAction(List<MenuEntry> entryList) {
        int rowIndex = table.getSelectedRow();
        var currentRow = currentGroup.rowAt(rowIndex);

        if (currentRow == null || !currentRow.isEditable()) {
            return;
        }

        addAction(entryList, strings[37], strings[21], this::openSelectedRow);
    }

    public void addAction(List<MenuEntry> entryList, String text, String tooltip, Runnable task) {
        final var item = new MenuCommand(new Messages(text), tooltip, task);
        entryList.add(item);
    }

    @Override
    public boolean paintOverlay(Graphics2D g, ViewMode2 mode, Bundle bundle) {
        if (!isShowing()) {
            return false;
        }

        if (bundle != null && bundle.getRenderer() != null && drawEnabled) {
            final Vector3 p0 = new Vector3();
            final Point32 p1 = new Point32();
            final Vector3 p2 = new Vector3();
            bundle.getRenderer().transform(p0, p1, p2, null);
            if (currentGroup != null) {
                currentGroup.paint(g, mode, bundle, table.getSelectedRow());
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean isVisibleFor(Bundle bundle) {
        return visible;
    }

    private void confirmClose() {
        int result = 0;

        if (hasPendingChanges) {
            result = JOptionPane.showConfirmDialog(this,
                    Messages.get(strings[38]),
                    Messages.get(strings[50]),
                    JOptionPane.OK_CANCEL_OPTION
            );
        }

        if (result == JOptionPane.OK_OPTION) {
            dispose();
            setApplyEnabled(false);
            restoreEntries();
            saveToFile();
        }
    }

    public void refreshEntry(MainFrame window, Bond key) {
        var state = window.getSession();
        var controller = window.getController();
        state.unsetDay(key);

        key.getTasks().forEach(task -> {
            var group = ((Schedule) task).getSchedule();

            if (group != null) {
                controller.removeGroup(group);
            }
        });

        controller.removeBond(key);
        controller.setDocument(currentGroup.getDocument());
    }

    protected void addCloseListener() {
        addWindowListener(new DialogWindowListener(this));
    }

    public void onObjectRemoved(@NotNull ChangeEvent2 object) {
        if (currentGroup == null) {
            return;
        }

        var window = MainFrame.getInstance();
        var state = window.getSession();
        var stateFrame = state.getFrame();

        if (object.equals(currentGroup.getDocument())) {
            if (stateFrame.isShowing()) {
                state.close();
                state.getFrame().dispose();
            }

            if (isShowing()) {
                confirmClose();
            }
        }
    }

    @Override
    public boolean isInRange(long start, long end) {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void onChanged(ValueChange oldValue, ValueChange newValue) {}

    @Override
    public void onItemUpdated(Updatable updatable) {
        if (updatable instanceof Bond) {
            var key = (Bond) updatable;
            var state = MainFrame.getInstance().getSession();

            if (key.equals(currentGroup.getKey())) {
                var object = currentGroup.getDocument();
                boolean lock = object != null && object.isLocked();

                if (object != null) {
                    object.setActive(true);
                }

                refreshEntry(MainFrame.getInstance(), key);

                if (object != null) {
                    object.setActive(lock);
                }

                setEnabledRecursive(this, state.isShown());
            }
        }
    }

    public boolean saveToFile() {
        final var filePath = Paths.get(String.format(strings[17],
                AppContext.current().getProjectDir(), strings[52]));
        final var file = filePath.toFile();
        var configMap = new HashMap<String, Object>(1);
        configMap.put(strings[41], true);

        try {
            final var groupFile = new ExportBundle(1, getGroups());
            return NumberParser.write(file.toPath(), groupFile);
        } catch (IOException e) {
            AppLog.logger.error(e.getMessage());
        }

        return false;
    }

    public List<EntryGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<EntryGroup> groups) {
        this.groups = groups;
    }

    private void registerListeners() {
        Application.getInstance().register((KeyHandler3) this);
        AppContext3.getInstance().register((RangeAware) this);
    }

    private EntryGroup findGroupFor(ChangeEvent2 object) {
        if (object == null) return null;

        EntryGroup group = null;

        if (!CollectionUtils.isEmpty(groups)) {
            for (EntryGroup g : groups) {
                if (g.getDocument() == object) {
                    group = g;
                    break;
                }
            }
        }

        if (group == null && currentGroup != null && currentGroup.getDocument() == object) {
            group = currentGroup;
        }

        return group;
    }

    public boolean removeGroupFor(@NotNull ChangeEvent2 object) {
        var group = findGroupFor(object);

        if (group == null) {
            return false;
        }

        if (!CollectionUtils.isEmpty(groups)) {
            groups.remove(group);
        }

        var window = MainFrame.getInstance();
        var controller = window.getController();
        var keys = controller.filter(key -> key.equals(group.getKey()));

        for (var key : keys) {
            refreshEntry(MainFrame.getInstance(), key);
        }

        if (currentGroup == group && visible) {
            hideDialog();
            currentGroup = null;
            currentObject = null;
        }

        saveToFile();
        return true;
    }

    @Override
    public void onEvent(ModelEvent2 event) {
        switch (event.getType()) {
            case ITEM_DELETED:
                var object = event.getTarget();

                if (object != null) {
                    onObjectRemoved(object);
                    removeGroupFor(object);
                }

                break;

            case MATRIX_MODIFIED:
                object = event.getTarget();

                if (object != null && !object.isLocked()) {
                    var group = findGroupFor(object);

                    if (group != null) {
                        var localMatrix = object.getMatrix(group.getProperties());
                        var globalMatrix = object.getMatrix(object.getProperties());
                        var matrix = MatrixFactory.multiply(globalMatrix, MatrixFactory.invert(localMatrix));

                        if (matrix != null) {
                            AppLog.logger.debug(strings[6] + object.getName() + strings[29] + matrix);
                            group.setMatrix(MatrixFactory.invert(matrix));
                            group.setProperties(object.getProperties());
                            saveToFile();
                        }
                    }
                }
        }
    }

    @Override
    public void onModificationEvent(ModificationEvent event) {
        switch (event.getType()) {
            case MATRIX_MODIFIED:
                    var item = event.getItem();
                    var object = item != null ? item.getDocument() : null;

                    if (object != null && !object.isLocked()) {
                        var group = findGroupFor(object);

                        if (group != null && event.getType() == ModelEvent.MATRIX_MODIFIED) {
                            switch (event.getDragState()) {
                                case END:
                                    var transform = event.hasTransform() ? event.getTransform() : null;
                                    var matrix = transform != null ? new Matrix4(transform) : null;

                                    if (matrix != null) {
                                        group.setMatrix(MatrixFactory.invert(matrix));
                                        group.setProperties(object.getProperties());
                                        saveToFile();
                                    }
                            }
                        }
                }

                break;

            case GROUP_REMOVED:
                item = event.getItem();

                if (item != null) {
                    var group = item.getDocument();

                    if (group != null) {
                        onObjectRemoved(group);
                        removeGroupFor(group);
                    }
                }

                break;

            case GROUPS_REMOVED:
                final var addedItems = event.getAddedItems();
                final var removedItems = event.getRemovedItems();
                var groups = new HashSet<ChangeEvent2>();

                if (!CollectionUtils.isEmpty(addedItems)) {
                    groups.addAll(addedItems);
                }

                if (!CollectionUtils.isEmpty(removedItems)) {
                    groups.addAll(removedItems);
                }

                for (ChangeEvent2 group : groups) {
                    onObjectRemoved(group);
                    removeGroupFor(group);
                }
        }
    }
}
