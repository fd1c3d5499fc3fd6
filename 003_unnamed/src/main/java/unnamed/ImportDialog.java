/*
 * Builds a modal Swing dialog that lists importable items from a table model shared through the
 * context, and lets the user filter, sort, collapse and confirm that list. Every filter control
 * funnels into refresh(), which derives an exclusion string and filter arguments, pushes them into
 * the model, redraws it and rewrites the count label. The updating flag keeps refresh from
 * re-entering and is also held while loadConfigFile runs. The constructor registers the dialog as
 * a refresh listener on the context and dispose unregisters it, while confirm commits the model
 * before disposing. Construction order matters: every control must exist before the final
 * loadConfigFile, updateCounts and refresh calls.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ImportDialog extends JDialog implements RefreshListener, KeyHandler {

    private static final long serialVersionUID = 2627537664082565699L;
    /**
     * Supplies the owner frame, controller, config and shared import model, and receives this
     * dialog as a listener until dispose.
     */
    @NotNull
    public final AppContext3 context;
    /**
     * While true, refresh returns at once, so control events fired during a refresh or during
     * loadConfigFile cannot start a nested refresh.
     */
    boolean updating = false;
    private JPanel headerPanel;
    private JPanel filterPanel;
    private JPanel extraPanel;
    private JTextField pathField;
    private JLabel iconLabel;
    private JCheckBox filteredCheckBox;
    private JCheckBox ignoredCheckBox;
    private JCheckBox filterCheckBox;
    private JLabel countLabel;
    private JTextField filterText;
    private JRadioButton firstModeRadio;
    private JRadioButton secondModeRadio;
    private JToggleButton collapseButton;
    private JCheckBox selectionBox;

    /**
     * The owner frame comes from the context and the dialog is modal, so open() blocks until it
     * closes; any failure while building the controls is logged and the dialog is still
     * positioned.
     */
    public ImportDialog(@NotNull AppContext3 context) {
        super(context.getFrame(), Messages.get(strings[55]), true);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.context = Objects.requireNonNull(context);

        // Registration makes the context call onRefresh; dispose removes it again.
        this.context.addListener(this);
        this.addWindowListener(new WindowCloseListener(this));
        this.addComponentListener(new ResizeListener(this));

        try {
            this.addWindowListener(new WindowOpenListener(this));

            final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // Escape runs confirm, so closing this way commits the model rather than discarding
            // changes.
            rootPane.registerKeyboardAction(e -> confirm(), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Fixed starting size; toggleCollapse later changes the height relative to whatever
            // size the dialog has.
            this.setSize(883, 486);
            JPanel contentPanel = new JPanel();
            // Groups the two mode radios below so that only one can be selected.
            final ButtonGroup group = new ButtonGroup();

            getContentPane().setLayout(new MigLayout(strings[22], strings[3], strings[31]));
            contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

            getContentPane().add(contentPanel, strings[51]);
            contentPanel.setLayout(new MigLayout(strings[24], strings[31], strings[57]));

            this.headerPanel = new JPanel();
            contentPanel.add(headerPanel, strings[62]);
            this.headerPanel.setLayout(new MigLayout("", strings[32], strings[33]));

            this.iconLabel = new JLabel("");
            iconLabel.setIcon(IconLoader.load(strings[18], strings[0], 12));
            this.headerPanel.add(iconLabel, strings[58]);

            this.pathField = new JTextField();
            // The field is display-only and is filled by applyPath.
            pathField.setEnabled(false);
            pathField.setEditable(false);
            this.headerPanel.add(pathField, strings[17]);

            final JButton settingsButton = new JButton("");
            // Opens the settings view at tab index 1.
            settingsButton.addActionListener(e -> context.getController().getSettings().selectTab(1).display());
            settingsButton.setIcon(IconLoader.load(strings[43], strings[19], 12));

            this.headerPanel.add(settingsButton, strings[2]);

            this.filterPanel = new JPanel();
            contentPanel.add(filterPanel, strings[56]);
            this.filterPanel.setLayout(new MigLayout(strings[24], strings[48], strings[45]));

            final JPanel optionsPanel = new JPanel();
            optionsPanel.setLayout(new MigLayout(strings[39], strings[29], strings[9]));
            optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            this.filterPanel.add(optionsPanel, strings[40]);

            // Starts checked; its state is the last applyFilter argument, and the file chooser's
            // apply callback refreshes only while it is checked.
            this.selectionBox = new JCheckBox(Messages.get(strings[4]), true);

            optionsPanel.add(selectionBox, strings[63]);
            selectionBox.addActionListener(e -> refresh());

            final JButton browseButton = new JButton(Messages.get(strings[54]));
            browseButton.addActionListener(e -> {
                final FileChooserDialog dialog = new FileChooserDialog();
                dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                dialog.setLocationRelativeTo(this);
                dialog.setOnApply(() -> {
                    if (selectionBox.isSelected()) refresh();
                });
                dialog.setVisible(true);
            });
            optionsPanel.add(browseButton, strings[1]);

            this.filterCheckBox = new JCheckBox(Messages.get(strings[42]));
            filterCheckBox.setToolTipText(Messages.get(strings[64]));
            optionsPanel.add(filterCheckBox, strings[35]);
            // Keeps the text field and both mode radios enabled exactly when text filtering is on,
            // then reapplies the filter.
            filterCheckBox.addActionListener(e -> {
                filterText.setEnabled(filterCheckBox.isSelected());
                firstModeRadio.setEnabled(filterCheckBox.isSelected());
                secondModeRadio.setEnabled(filterCheckBox.isSelected());
                refresh();
            });

            this.filterText = new JTextField();
            filterText.setHorizontalAlignment(SwingConstants.LEFT);
            filterText.setEnabled(false);
            filterText.getDocument().addDocumentListener(new FilterDocumentListener(this));

            this.firstModeRadio = new JRadioButton(Messages.get(strings[66]));
            firstModeRadio.setToolTipText(Messages.get(strings[15]));
            // Default mode; while text filtering is active its selection becomes the third
            // applyFilter argument.
            firstModeRadio.setSelected(true);
            firstModeRadio.addActionListener(e -> refresh());

            group.add(firstModeRadio);

            optionsPanel.add(firstModeRadio, strings[34]);

            this.secondModeRadio = new JRadioButton(Messages.get(strings[36]));
            secondModeRadio.setToolTipText(Messages.get(strings[50]));
            secondModeRadio.addActionListener(e -> refresh());

            group.add(secondModeRadio);

            optionsPanel.add(secondModeRadio, strings[6]);

            optionsPanel.add(filterText, strings[25]);

            // Created before placement because updateCounts, called at the end of construction,
            // writes into it.
            this.countLabel = new JLabel(Messages.get(strings[65]));

            this.filteredCheckBox = new JCheckBox(Messages.get(strings[12]));
            this.filteredCheckBox.setToolTipText(Messages.get(strings[37]));
            this.filterPanel.add(filteredCheckBox, strings[10]);
            this.filteredCheckBox.addActionListener(e -> refresh());

            // Starting states are filtered unchecked and ignored checked; with them refresh reads
            // the exclusion from config and locks the ignored box.
            filteredCheckBox.setSelected(false);

            this.ignoredCheckBox = new JCheckBox(Messages.get(strings[26]));
            this.ignoredCheckBox.setToolTipText(Messages.get(strings[52]));
            this.filterPanel.add(ignoredCheckBox, strings[27]);
            this.ignoredCheckBox.addActionListener(e -> refresh());

            ignoredCheckBox.setSelected(true);

            final JPanel listPanel = new JPanel();
            listPanel.setBounds(0, 115, 584, 326);
            contentPanel.add(listPanel, strings[30]);
            listPanel.setLayout(new MigLayout(strings[24], strings[31], strings[13]));

            final JPanel listHeaderPanel = new JPanel();
            listHeaderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            listPanel.add(listHeaderPanel, strings[14]);
            listHeaderPanel.setLayout(new MigLayout(strings[24], strings[7], strings[31]));

            final JButton hideAllButton = new JButton("");
            hideAllButton.setIcon(IconLoader.load(strings[43], strings[44], 16));
            hideAllButton.addActionListener(e -> setAllVisible(false));
            hideAllButton.setToolTipText(strings[61]);
            listHeaderPanel.add(hideAllButton, strings[49]);

            listHeaderPanel.add(countLabel, strings[5]);

            final JScrollPane scrollPane = new JScrollPane();
            listPanel.add(scrollPane, strings[49]);

            // The model and its table are shared through the context; bookkeeping columns are
            // hidden by index and the visible ones given widths.
            final DebugFlags model = getTableModel();
            final JTable table = model.table;
            scrollPane.setViewportView(table);
            model.hideColumn(ImportColumn.idColumn.index());
            model.hideColumn(ImportColumn.chargeColumn.index());
            model.hideColumn(ImportColumn.projectNameColumn.index());
            model.hideColumn(ImportColumn.projectIdColumn.index());
            model.hideColumn(ImportColumn.originUserColumn.index());
            model.hideColumn(ImportColumn.importedIdColumn.index());
            model.hideColumn(ImportColumn.filteredColumn.index());
            model.hideColumn(ImportColumn.ignoredColumn.index());
            table.getColumnModel().getColumn(ImportColumn.selectionColumn.index()).setMaxWidth(25);
            table.getColumnModel().getColumn(ImportColumn.stateColumn.index()).setPreferredWidth(90);
            table.getColumnModel().getColumn(ImportColumn.fileNameColumn.index()).setPreferredWidth(130);
            table.getColumnModel().getColumn(ImportColumn.nameColumn.index()).setPreferredWidth(130);
            table.getColumnModel().getColumn(ImportColumn.originColumn.index()).setPreferredWidth(100);
            table.getColumnModel().getColumn(ImportColumn.dateColumn.index()).setPreferredWidth(120);
            // Header clicks sort the rows, so view row order can differ from the model's.
            table.setAutoCreateRowSorter(true);

            final JPanel toolbarPanel = new JPanel();
            listPanel.add(toolbarPanel, strings[8]);
            toolbarPanel.setLayout(new MigLayout(strings[24], strings[59], strings[31]));

            this.collapseButton = new JToggleButton("");
            collapseButton.setIcon(IconLoader.load(strings[43], strings[23], 16));
            collapseButton.setSelectedIcon(IconLoader.load(strings[43], strings[38], 16));
            collapseButton.setFocusPainted(false);
            collapseButton.addActionListener(e -> toggleCollapse());
            toolbarPanel.add(collapseButton, strings[49]);
            // Syncs the filter controls with the checkbox, which starts unchecked, so they begin
            // disabled.
            filterText.setEnabled(filterCheckBox.isSelected());
            firstModeRadio.setEnabled(filterCheckBox.isSelected());
            secondModeRadio.setEnabled(filterCheckBox.isSelected());
            // loadConfigFile must come first: it sets the loaded state that updateCounts passes to
            // countStates.
            loadConfigFile();
            updateCounts();
            refresh();
        } catch (Exception e) {
            Log.logger.error(Log.describe(e));
        }

        // Runs even when building failed, so the dialog still appears centred on the frame.
        this.setLocationRelativeTo(context.getFrame());
    }

    /**
     * Goes through the controller on each call, so config changes are seen without caching.
     */
    public AppContext getConfig() {
        return context.getController().getConfig();
    }

    public final DebugFlags getTableModel() {
        return context.getImportModel();
    }

    /**
     * Revalidating the table first lets it pick up size changes in the same layout pass.
     */
    @Override
    public void doLayout() {
        getTableModel().table.revalidate();
        super.doLayout();
    }

    /**
     * When selected, hides the header and filter panels and shrinks the height by header height
     * plus twice the filter height; when unselected, shows them and grows by the same sum.
     * Example: header 30 and filter 60 change the height by 150. When primaryFlag() is true, the
     * selected branch falls through into the expanding code.
     */
    private void toggleCollapse() {
        boolean flag = DebugFlags.primaryFlag();
        boolean toggleCollapse = collapseButton.isSelected();
        if (toggleCollapse) {
            headerPanel.setVisible(false);
            filterPanel.setVisible(false);
            if (extraPanel != null) extraPanel.setVisible(false);
            this.setSize(this.getWidth(), this.getHeight() - (headerPanel.getHeight() + filterPanel.getHeight() + filterPanel.getHeight()));
            if (!flag) return;
        }
        headerPanel.setVisible(true);
        filterPanel.setVisible(true);
        if (extraPanel != null) extraPanel.setVisible(true);
        this.setSize(this.getWidth(), this.getHeight() + (headerPanel.getHeight() + filterPanel.getHeight() + filterPanel.getHeight()));
    }

    /**
     * Exclusion comes from config unless both filtered and ignored are checked. The enable rules
     * lock the ignored box while filtered is unchecked and ignored checked, and lock the filtered
     * box while filtered is checked and ignored unchecked, so the user cannot reach both unchecked
     * from either of those states.
     */
    final void refresh() {
        boolean flag = DebugFlags.primaryFlag();
        if (updating) return;
        updating = true;
        String exclusion = "";
        if (!filteredCheckBox.isSelected() || !ignoredCheckBox.isSelected()) exclusion = getConfig().getExclusion();
        ignoredCheckBox.setEnabled(filteredCheckBox.isSelected() || !ignoredCheckBox.isSelected());
        filteredCheckBox.setEnabled(!filteredCheckBox.isSelected() || ignoredCheckBox.isSelected());

        final DebugFlags model = getTableModel();
        String v = "";
        // Text filtering applies only with the checkbox on and non-empty text; the third argument
        // is then the first-mode radio, otherwise the ignored checkbox with an empty filter
        // string.
        if (filterCheckBox.isSelected() && !filterText.getText().isEmpty()) {
            v = filterText.getText();
            model.applyFilter(exclusion, v, firstModeRadio.isSelected(), selectionBox.isSelected());

            if (flag) model.applyFilter(exclusion, v, ignoredCheckBox.isSelected(), selectionBox.isSelected());
        } else {
            model.applyFilter(exclusion, v, ignoredCheckBox.isSelected(), selectionBox.isSelected());
        }

        // The view is redrawn before counting so the label matches what is shown.
        model.refreshView();
        updateCounts();
        updating = false;
    }

    /**
     * countStates returns counts indexed by ItemStatus. With no new, outdated or deleted items the
     * label shows a fixed message. Otherwise each non-zero count is followed by a singular or
     * plural fragment, and the last two characters of the joined text are dropped. Example: 3 new
     * and 1 outdated give the count 3 with the plural new fragment, then 1 with the singular
     * outdated fragment, trimmed by two characters.
     */
    private void updateCounts() {
        int[] states = getTableModel().countStates(DebugFlags.state.loaded);
        int new_ = states[ItemStatus.NEW.index()];
        boolean flag = DebugFlags.primaryFlag();
        int outdated = states[ItemStatus.OUTDATED.index()];

        int deleted = states[ItemStatus.DELETED.index()];
        if (new_ + outdated + deleted == 0) {
            countLabel.setText(Messages.get(strings[46]));
            if (!flag) return;
        }

        String s1 = "";
        String s2 = "";
        String s3 = "";
        if (new_ > 0) s1 = new_ > 1 ? new_ + Messages2.get(strings[47]) : new_ + Messages2.get(strings[60]);
        if (outdated > 0) s2 = outdated > 1 ? outdated + Messages2.get(strings[16]) : outdated + Messages2.get(strings[41]);
        if (deleted > 0) s3 = deleted > 1 ? deleted + Messages2.get(strings[11]) : deleted + Messages2.get(strings[53]);
        String s = s1 + s2 + s3;
        s = s.substring(0, s.length() - 2);
        countLabel.setText(s);
    }

    /**
     * Used by the hide-all button with false; the model applies the change to every row.
     */
    private void setAllVisible(boolean visible) {
        final DebugFlags model = getTableModel();
        model.setAllVisible(visible);
    }

    /**
     * Holding updating stops control events fired during loading from refreshing. An existing
     * import path is applied. When secondaryFlag() is false, the warning with the path is logged
     * even after applyPath succeeded.
     */
    final void loadConfigFile() {
        boolean flag = DebugFlags.secondaryFlag();
        updating = true;
        if (this.getConfig().getImportPath().toFile().exists()) {
            applyPath();
            if (flag) {
                updating = false;
                return;
            }
        }
        Log.logger.warn(strings[21] + this.getConfig().getImportPath());

        updating = false;
    }

    /**
     * Stores the path in the shared state, shows it in the field and its tooltip, and marks the
     * state loaded for countStates. skipFiltered is the inverse of the filtered checkbox at this
     * moment, which is unchecked during construction, and later toggles do not update it here.
     */
    private void applyPath() {
        final Path path = this.getConfig().getImportPath();
        DebugFlags.state.path = path;
        pathField.setText(path.toString());
        pathField.setToolTipText(path.toString());
        Log.logger.info(strings[20] + this.getConfig().getImportPath());

        DebugFlags.state.loaded = true;

        DebugFlags.state.skipFiltered = !filteredCheckBox.isSelected();
    }

    /**
     * Commits before disposing so the model keeps the user's choices; Escape also lands here.
     */
    public void confirm() {
        final DebugFlags model = getTableModel();
        model.commit();
        dispose();
    }

    /**
     * Logs at error level, then returns the model's save future without waiting for it.
     */
    public CompletableFuture<Boolean> saveAsync() {
        Log.logger.error(strings[28]);
        return context.getImportModel().save();
    }

    /**
     * Unregisters first so the context stops calling onRefresh on a closed dialog.
     */
    @Override
    public void dispose() {
        context.removeListener(this);
        super.dispose();
    }

    /**
     * Reapplies the filter first, then reloads the rows from the model.
     */
    @Override
    public void onRefresh(RefreshEvent name) {
        refresh();
        getTableModel().reloadRows();
    }

    /**
     * Calls ShareFactory.create once per balance, passing this dialog, the config and the context.
     * When primaryFlag() is true, the first hasNext check is skipped and next() is called
     * directly.
     */
    @Deprecated
    public void showItems(List<Balance> balances) {
        boolean flag = DebugFlags.primaryFlag();
        Iterator<Balance> iterator = balances.iterator();
        boolean skipCheck = flag;
        while (true) {
            if (!skipCheck && !iterator.hasNext()) return;
            skipCheck = false;
            final Balance balance = iterator.next();
            ShareFactory.create(this, balance, getConfig(), context);
        }
    }

    /**
     * Every key event is reported as consumed.
     */
    @Override
    public boolean consumeKey(KeyEvent event) {
        return true;
    }

    /**
     * The dialog is modal, so this call returns only after it closes.
     */
    public static void open(AppContext3 context) {
        new ImportDialog(context).setVisible(true);
    }

    /**
     * Holds 67 entries used as message keys, layout constraints, icon names and log text, filled
     * once by the static block.
     */
    private static final String[] strings;
    static {
        // Unpacks two encoded blobs; every entry after the first of a blob is preceded by its length character.
        String[] decoded = new String[67];
        int count = 0;
        String blob = "";
        // Each character is XORed with this blob mask combined with a key picked by its index
        // modulo 7; the second blob uses a different mask.
        int mask = 61;
        // The first entry of each blob has a fixed length: 12 for the first blob and the value of
        // '.' for the second.
        int length = 12;
        int position = -1;
        boolean secondBlob = false;
        while (true) {
            // Starting at -1, the pre-increment makes the first read begin at 0; for later entries
            // it steps past the length character.
            position++;
            if (blob.isEmpty()) break;
            char[] chars = blob.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 117;
                        break;
                    case 4:
                        key = 27;
                        break;
                    case 5:
                        key = 44;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += length;
            // The character after an entry gives the next entry's length; the continue skips it
            // through the increment at the loop top.
            if (position < blob.length()) {
                length = blob.charAt(position);
                continue;
            }
            // After the first blob is used up, the state resets for the second; the loop ends once
            // both are done.
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            mask = 62;
            length = '.';
            position = -1;
        }
        strings = decoded;
    }
}
