/*
 * Shows a Swing dialog that lets the user pick files through a chooser, summarizes them, and
 * offers unit, format, placement and option choices before queuing one import task per path on a
 * background worker. The usual path is showImport, then onFilesChanged, then showAt, which runs
 * the inherited chooseFiles; after that buildUi and refreshFileList fill the components and the
 * dialog becomes visible. The Import button calls runImport, which builds a TaskContext per path
 * through createItem, disposes the dialog and runs the worker behind a modal progress dialog. The
 * worker calls onImportDone, which shows a summary. The static lastFile and selectedFilter are
 * shared by every instance, so the chooser keeps its place between dialogs. All UI text keys,
 * layout constraints and resource names are read from the strings table that the static
 * initializer fills.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.dialog.CoordinateDialog;
import app.dialog.ClassNames;

import geometry.Transform;
import geometry.Vector3;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javafx.stage.FileChooser;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog for importing one or more files.
 */
public class ImportDialog2 extends BaseFileDialog implements KeyHandler {
    /**
     * Created at the end of the static initializer because it needs an entry of the strings table;
     * buildFormatCombo puts it first in the format list when the selected files prefer it.
     */
    public static final FormatDescriptor defaultType;

    /**
     * UNUSED_FLAG (false) and ENABLED_FLAG (true) are passed to the many boolean setters in
     * createItem and to fixedBox, so those settings are fixed rather than taken from the user.
     */
    private static final boolean UNUSED_FLAG = false;
    private static final boolean ENABLED_FLAG = true;
    private static final long serialVersionUID = 1L;

    private JButton importButton;
    private JButton cancelButton;
    private JTextField pathField;

    private JLabel summaryLabel;
    private JCheckBox includeSubfoldersBox;
    private JCheckBox autoOpenBox;
    private JCheckBox keepPathsBox;
    @Nullable
    private JCheckBox extraOptionBox;
    private JComboBox<LengthUnit> unitCombo;
    private JComboBox<FileFormat> formatCombo;
    private JCheckBox fixedBox;

    private AppContext settings;
    private AppContext3 project;

    /**
     * Static and shared by all instances; it decides whether autoOpenBox starts enabled and
     * whether OBJ items are marked to open after import.
     */
    private static boolean consentGiven = true;

    private JPanel topPanel = null;
    private JPanel optionsPanel = null;

    private static Session2 sharedSession = null;
    /**
     * Registered in the constructor for the Escape key on the root pane, so Escape closes the
     * dialog through the overridden dispose.
     */
    ActionListener escapeListener = event -> dispose();
    /**
     * offset and scale start as zero vectors and change only when the coordinate dialog in
     * editSettings is confirmed.
     */
    private Vector3 offset;
    private Vector3 scale;

    /**
     * A new one is created on each runImport; the progress reporter lambda checks it for null
     * before using it.
     */
    @Nullable
    public ProgressDialog3 progressDialog = null;
    @Nullable
    ImportWorker worker = null;

    /**
     * Static so the chooser reopens at the previous choice; showAt resolves it against the
     * settings before the chooser runs.
     */
    @Nullable
    protected static File lastFile = null;
    @Nullable
    protected static FileChooser.ExtensionFilter selectedFilter = null;

    /**
     * Recreated in runImport; only RVM items are added to it (in handleByType), and
     * showImportSummary reports over this list.
     */
    private List<TaskContext> pendingFiles;

    /**
     * Display the import-dialog.
     * <p>
     * Should be called for displaying an instance of this class..
     *
     * @param parent   Frame
     * @param project  the current project
     * @param settings the app `settings`
     */
    public static void showImport(MainFrame parent, AppContext3 project, AppContext settings) {
        // The dialog is built but not yet shown here; onFilesChanged(true, true) clears the path
        // field and opens the chooser, and the dialog appears only if files were chosen.
        new ImportDialog2(parent, project, settings).onFilesChanged(true, true);
    }

    /**
     * settings and project must be assigned before buildUi runs; the key handler registered at the
     * end is removed again in dispose.
     */
    public ImportDialog2(Window owner, AppContext3 context, AppContext settings) {
        super(owner, context);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(true);
        setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveUrl(strings[7])));
        setTitle(Messages.get(strings[41]));

        this.settings = settings;
        this.project = context;

        // Zero vectors act as the starting placement until editSettings replaces them.
        offset = new Vector3(0.0, 0.0, 0.0);
        scale = new Vector3(0.0, 0.0, 0.0);

        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // listening for Escape key -> exit dialog
        this.rootPane.registerKeyboardAction(escapeListener, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // creating component layout
        getContentPane().setLayout(new MigLayout(strings[5], strings[72], strings[59]));

        // buildUi runs here and again after each file choice; the guards in the build methods keep
        // it from adding panels twice.
        buildUi();

        // register for events
        project.addKeyHandler(this);
    }

    /**
     * Builds the dialog layout with its components
     */
    public void buildUi() {
        // The path, top and button builders return early once built, while buildOptionsPanel
        // empties and refills its panel, so a repeated call recreates only the option checkboxes
        // and resets their states.
        buildPathPanel();
        buildTopPanel();
        buildOptionsPanel();
        buildButtonPanel();

        // resizing dialog components (smallest-fit)
        pack();
    }

    /**
     * Sets the given files to this dialog and displays the dialog.
     *
     * @param files {@link List} of File objects
     */
    public void setFiles(List<File> files) {
        // The inherited selection is replaced directly, without the chooser, and then the
        // components are rebuilt and refreshed for these files before showing.
        selectedFiles = files;
        buildUi();
        refreshFileList();

        setLocationRelativeTo(this);
        setVisible(true);
    }

    /**
     * Collects the union of FileType values that match any selected file; a file matching two
     * types adds both, and an empty selection gives an empty set.
     */
    protected Set<FileType> findCompatibleTypes() {
        Set<FileType> r = new HashSet<>();
        for (File file : getSelectedFiles()) {
            for (FileType type : FileType.values()) {
                if (type.matches(file))
                    r.add(type);
            }
        }
        return r;
    }

    /**
     * Builds the layout for the selected path input field.
     */
    private void buildPathPanel() {
        // exit if path panel was built before
        if (summaryLabel != null)
            return;

        // summaryLabel is assigned only below, so its being non-null marks this panel as already
        // built.
        JPanel panel = new JPanel();
        panel.setBorder(null);
        getContentPane().add(panel, strings[46]);
        panel.setLayout(new MigLayout("", strings[30], strings[12]));

        summaryLabel = new JLabel();
        panel.add(summaryLabel, strings[55]);

        pathField = new JTextField();
        pathField.addKeyListener(new PathFieldKeyListener(this));
        panel.add(pathField, strings[21]);
        // Read-only; refreshFileList writes the selected paths into it, each followed by the
        // separator in strings[23].
        pathField.setEditable(false);

        JButton btnBrowse = new JButton();
        // Reopens the chooser centered on this dialog; if the user cancels it, showAt disposes
        // this dialog.
        btnBrowse.addActionListener(e -> showAt(this, false));
        btnBrowse.setIcon(IconLoader.load(strings[25], strings[18], 16));
        btnBrowse.setMaximumSize(new Dimension(30, 30));
        btnBrowse.setFocusPainted(false);
        panel.add(btnBrowse, strings[43]);

        // refresh the panel's visualization
        panel.revalidate();
    }

    /**
     * Builds the layout for the top panel with the unit and format selection.
     */
    private void buildTopPanel() {
        // skip if the top panel was built before
        if(this.topPanel != null)
            return;

        // topPanel doubles as the built marker; refreshFileList later enables or disables the
        // whole panel.
        topPanel = new JPanel();
        getContentPane().add(topPanel, strings[13]);
        topPanel.setLayout(new MigLayout("", strings[16], strings[17]));

        JLabel lblUnit = new JLabel(Messages.get(strings[10]));
        topPanel.add(lblUnit, strings[0]);

        unitCombo = new JComboBox<>();
        unitCombo.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
        // The selected unit's factor becomes the scale multiplier passed into each import
        // transform through getSelectedScale.
        unitCombo.setSelectedItem(LengthUnit.METRE);
        topPanel.add(unitCombo, strings[40]);

        JLabel lblFormat = new JLabel(Messages.format(strings[52]));
        topPanel.add(lblFormat, strings[56]);
        lblFormat.setToolTipText(Messages.format(strings[44]));

        // A null argument creates a plain empty combo; refreshFileList fills it once the files are
        // known.
        buildFormatCombo(null);
        topPanel.add(formatCombo, strings[33]);

        JButton btnPlacement = new JButton("...");
        btnPlacement.addActionListener(e -> editSettings());
        topPanel.add(btnPlacement);
    }

    /**
     * Boolean.TRUE gives a filter of just defaultType, while false or null gives an empty filter.
     * The first call creates the combo (empty when display is null); later calls refill it through
     * fillFormatCombo. Example: display false leaves only the application formats and selects the
     * application default; display TRUE puts defaultType in the list and selects it.
     */
    private void buildFormatCombo(Boolean display) {
        FileFormat[] formats = new FileFormat[]{defaultType};
        if (!Boolean.TRUE.equals(display))
            formats = new FileFormat[0];
        if (formatCombo == null) {
            formatCombo = display == null ? new JComboBox<>() : createFormatCombo(formats);
        } else
            fillFormatCombo(formatCombo, formats);

        formatCombo.setSelectedItem(formats.length == 0 ? AppContext.getInstance().getDefaultFormat() : formats[0]);
    }

    // check whether all files are a certain type [type]
    protected boolean supports(FileType type) {
        // True only when the set of matched types is exactly {type}; files matching no type don't
        // change the set, and an empty selection returns false.
        Set<FileType> types = findCompatibleTypes();
        return types.size() == 1 && types.contains(type);
    }

    /**
     * Seeds a CoordinateDialog with the current offset, scale, format and unit, and reads its
     * result right after setVisible returns.
     */
    private void editSettings() {
        JFrame parentFrame = Application.getInstance().getFrame();
        App project = AppContext.getCurrentApp();
        CoordinateDialog dlg = new CoordinateDialog(parentFrame, null, project, ClassNames.IMPORT);
        dlg.setOriginValues(offset);
        dlg.setScale(scale);
        dlg.setStartUnit((FileFormat) formatCombo.getSelectedItem()
        );
        dlg.setFromUnit((LengthUnit) unitCombo.getSelectedItem());
        dlg.setVisible(true);

        // Result code 2 keeps the current values; any other result copies the four values back
        // into the dialog.
        if (dlg.getResult() == 2) {
            return;
        }

        offset = dlg.readOriginValues();
        scale = dlg.getScale();
        formatCombo.setSelectedItem(dlg.getStartUnit());
        unitCombo.setSelectedItem(dlg.getFromUnit());
    }

    public Vector3 getOffset() {
        return offset;
    }

    public Vector3 getScale() {
        return scale;
    }


    /**
     * With an empty filter the combo lists only the application formats.
     */
    public static JComboBox<FileFormat> createFormatCombo() {
        return createFormatCombo(new FileFormat[0]);
    }

    public static JComboBox<FileFormat> createFormatCombo(FileFormat[] filter) {
        JComboBox<FileFormat> combo = new JComboBox<>();
        fillFormatCombo(combo, filter);
        return combo;
    }

    /**
     * A null filter returns the application formats unchanged; otherwise the filter entries are
     * combined with them through CollectionUtils.concat.
     */
    public static FileFormat[] resolveFormats(FileFormat[] filter) {
        FileFormat[] formats = AppContext.getFormats(true);
        if(filter == null)
            return formats;
        return CollectionUtils.concat(filter, formats);
    }

    public static void fillFormatCombo(JComboBox<FileFormat> combo, FileFormat[] filter) {
        // The renderer is set again and the model replaced on every fill, so any earlier selection
        // is dropped.
        combo.setRenderer(new FormatRenderer());
        DefaultComboBoxModel<FileFormat> model = new DefaultComboBoxModel<>(resolveFormats(filter));
        combo.setModel(model);
    }

    /**
     * Builds the layout for the option panel.
     */
    private void buildOptionsPanel() {
        // The panel is reused but emptied, so each buildUi makes new checkboxes with their default
        // states.
        if (optionsPanel == null) {
            optionsPanel = new JPanel();
        } else {
            optionsPanel.removeAll();
        }

        getContentPane().add(optionsPanel, strings[37]);
        optionsPanel.setLayout(new MigLayout(strings[63], strings[73], ""));

        includeSubfoldersBox = new JCheckBox(Messages.get(strings[67]));
        optionsPanel.add(includeSubfoldersBox);

        fixedBox = new JCheckBox(Messages.get(strings[32]));
        fixedBox.setSelected(true);
        // Always disabled while selected, because UNUSED_FLAG is false.
        fixedBox.setEnabled(UNUSED_FLAG);
        optionsPanel.add(fixedBox);

        autoOpenBox = new JCheckBox(Messages.get(strings[11]));
        optionsPanel.add(autoOpenBox);
        autoOpenBox.setSelected(true);
        // Enabled only when consentGiven; refreshFileList later overrides the enabled state and
        // visibility per file format.
        autoOpenBox.setEnabled(consentGiven);

        keepPathsBox = new JCheckBox(Messages.get(strings[28]));
        keepPathsBox.setSelected(true);
        optionsPanel.add(keepPathsBox);

        // Starts from the value stored in ContextRegistry, and runImport writes the user's choice
        // back before importing.
        extraOptionBox = new JCheckBox((Icon) null, ContextRegistry.getInstance().getExtraOption());
        extraOptionBox.setText(Messages.format(strings[3]));
        extraOptionBox.setToolTipText(Messages.format(strings[35]));
        optionsPanel.add(extraOptionBox);

    }

    /**
     * Builds the layout for the button panel.
     */
    private void buildButtonPanel() {
        // cancelButton marks the button panel as already built.
        if (cancelButton != null) {
            return;
        }

        JPanel panel = new JPanel();
        panel.setBorder(null);
        getContentPane().add(panel, strings[62]);
        panel.setLayout(new MigLayout("", strings[51], strings[45]));

        cancelButton = new JButton(Messages.get(strings[29]));
        cancelButton.setIcon(IconLoader.load(strings[54], strings[49], 12));
        panel.add(cancelButton, strings[70]);
        cancelButton.addActionListener(e -> dispose());
        cancelButton.setActionCommand(strings[20]);

        importButton = new JButton(Messages.get(strings[61]));
        importButton.setIcon(IconLoader.load(strings[74], strings[24], 16));
        panel.add(importButton, strings[31]);
        importButton.addActionListener(e -> runImport());
        importButton.setActionCommand(strings[15]);
        // Enter triggers runImport through the default button.
        getRootPane().setDefaultButton(importButton);
    }

    /**
     * Check if currently selected file is importable.
     */
    final void updateImportButton() {
        // Only the first path of the separator-joined text is checked. For example, with two paths
        // only the first must exist for Import to be enabled.
        String path = pathField.getText().trim();
        String[] paths = pathField.getText().trim().split(Pattern.quote(strings[23]));
        if (paths != null && paths.length > 0) {
            path = paths[0];
        }
        File file = new File(path);
        importButton.setEnabled(file.exists());
    }

    /**
     * Show separate file choose dialog so multiple files can be selected.
     */
    public void onFilesChanged(boolean autoShow, boolean clearFirst) {
        // clearFirst empties the path field before autoShow opens the chooser.
        if(clearFirst)
            pathField.setText("");
        if(autoShow) {
            showAt(getParent(), true);
        }
    }

    /**
     * Lets the user choose files and shows this dialog for them; disposes it if none were chosen.
     *
     * @param centerParent component to center on; the main frame if null
     */
    private void showAt(Component centerParent, boolean show) {
        // Restores the default cursor on the main frame and falls back to that frame when no
        // component to center on is given.
        ConfigKey target = AppContext.getCurrent();
        JFrame frame = project.getFrame();
        frame.setCursor(Cursor.getDefaultCursor());

        centerParent = centerParent == null ? frame : centerParent;
        lastFile = BaseFileDialog.resolveDirectory(lastFile, settings, target);

        // If the chooser reports no choice, the dialog is disposed; otherwise it is rebuilt,
        // refreshed, centered and shown.
        if (!chooseFiles()) {
            dispose();
        } else {
            buildUi();
            refreshFileList();

            this.setLocationRelativeTo(centerParent);
            this.setVisible(true);
        }
    }

    /**
     * Reads each file's handler. The subfolder, top-panel and auto-open flags are overwritten by
     * every file with an ExportFormat handler, so the last such file decides them. selectPath
     * latches false at the first format that declines it and is not asked again. Example: file A
     * allows subfolders and file B does not; in the order A, B the box ends up disabled, and in
     * the order B, A it ends up enabled.
     */
    public void refreshFileList() {
        boolean enableTopPanel = true;
        boolean enableSubfolder = true;
        boolean enableKeepPaths = true;
        boolean selectPath = true;
        boolean enableAutoOpen = true;
        StringBuilder sb = new StringBuilder();

        // Disabled first so the boxes stay off if refreshing stops partway through.
        autoOpenBox.setEnabled(false);
        keepPathsBox.setEnabled(false);
        includeSubfoldersBox.setEnabled(false);

        for (File file : getSelectedFiles()) {
            ImportFile type = new ImportFile(file);
            Object handler = StorageKind.GROUP.find(type);
            if (handler instanceof ExportFormat) {
                ExportFormat format = (ExportFormat) handler;
                enableSubfolder = format.allowsSubfolders();
                if (selectPath)
                    selectPath = format.prefersDefaultFormat(file);
                enableTopPanel = format.hasUnitOptions();
                enableAutoOpen = format.supportsAutoOpen();
            }
            sb.append(file.getPath());
            // Every path, including the last, is followed by the separator, which the split in
            // runImport relies on.
            sb.append(strings[23]);
        }

        // apply settings
        includeSubfoldersBox.setEnabled(enableSubfolder);
        autoOpenBox.setVisible(enableAutoOpen);
        autoOpenBox.setEnabled(enableAutoOpen);
        // enableKeepPaths is never changed, so this enables the box; the check over all files
        // below then sets the final state.
        keepPathsBox.setEnabled(enableKeepPaths);
        pathField.setText(sb.toString());
        // selectPath TRUE offers defaultType and selects it; false keeps only the application
        // formats with the default selected.
        buildFormatCombo(selectPath);

        int count = getSelectedFiles().size();
        summaryLabel.setText(Messages.get(count == 1 ? strings[47] : strings[76]));
        // The count goes into the chosen message. For example, 3 files use the plural key
        // (strings[14]) formatted with 3.
        importButton.setText(String.format(Messages.get(count == 1 ? strings[27] : strings[14]), count));

        boolean pathsOk = true;
        // Keep-paths is allowed only if every file passes canKeepPath; the first failure stops the
        // loop.
        for (File file : getSelectedFiles()) {
            if (!TaskContext.canKeepPath(file)) {
                pathsOk = false;
                break;
            }
        }
        keepPathsBox.setEnabled(pathsOk);
        keepPathsBox.setSelected(true);

        ComponentStyler.setEnabled(topPanel, enableTopPanel);

        if (extraOptionBox != null) {
            extraOptionBox.setSelected(ContextRegistry.getInstance().getExtraOption());
        }

        // Import is enabled here whatever the files, and focus moves to it so Enter imports.
        importButton.requestFocus();
        importButton.setEnabled(true);
    }

    /**
     * Reads the file paths from the text field, splits them and counts the supported paths that can be imported.
     * <p>
     * If there's an unsupported file it will be simply ignored.
     *
     * @return false if no supported file could be found, else true.
     */
    private boolean hasImportableFiles() {
        // Counts paths that pass both the type check and FileImporter.canImport.
        String allPaths = pathField.getText().trim();
        String[] paths = allPaths.split(Pattern.quote(strings[23]));

        int supported = 0;
        for (String path : paths) {
            path = path.trim();

            if (ExportUtil.isSupportedType(new ImportFile(path))) {
                try {
                    if (FileImporter.canImport(path) == true)
                        supported++;
                } catch (IOException e) {
                    // A failing check is logged and that path is skipped rather than ending the
                    // count. For example, three paths where one throws and one passes still return
                    // true.
                    AppLog.LOGGER.error(strings[42] + path + strings[34] + e.getMessage());
                }
            }
        }

        return supported > 0;
    }

    /**
     * Called when the import operation is done.
     * Hides the progress dialog and shows a summary of the import.
     */
    public void onImportDone() {
        // Passed to the worker as its completion callback in runImport; hiding the modal progress
        // dialog lets runImport's setVisible call return.
        progressDialog.setVisible(false);
        AppLog.LOGGER.info(strings[64]);
        showImportSummary();
    }

    /**
     * Start a new import-thread which takes care of the import operations
     */
    private void runImport() {
        // Saves the extra option and registers the dialog with the project; dispose unregisters
        // it.
        ContextRegistry.getInstance().setExtraOption(extraOptionBox.isSelected());
        project.register((Object) this);
        Thread.yield();

        // Both buttons are disabled so a second import can't start, and the label change is queued
        // on the event thread.
        importButton.setEnabled(false);
        cancelButton.setEnabled(false);
        SwingUtilities.invokeLater(() -> {
            importButton.setText(strings[8]);
        });
        Thread.yield();

        String allPaths = pathField.getText().trim();
        // String.split drops trailing empty strings, so the separator after the last path adds no
        // empty entry.
        String[] paths = allPaths.split(Pattern.quote(strings[23]));

        ConfigKey target = AppContext.getCurrent();
        Entity entity = target.getEntity();

        // Items take their appearance from the imported-files group when keeping paths, and from
        // the default group when placement is manual.
        Group importedFiles = entity.getGroup(DocumentKind.ImportedFiles);
        Group imports = entity.getDefaultGroup();

        pendingFiles = new ArrayList<>();

        // count files (for progress)
        int maxFiles = paths.length;

        // Application-modal and owned by this dialog; its title is formatted with the number of
        // paths.
        progressDialog = new ProgressDialog3(this, Dialog.ModalityType.APPLICATION_MODAL,
                Messages.format(strings[75], maxFiles), true, true, strings[36]);

        int idx = 0;
        // val is a percentage, scaled to a fraction: 50 becomes 0.5. A null value or message
        // leaves that part unchanged.
        BiConsumer<Float, String> reporter = (val, msg) -> {
            if (progressDialog == null) {
                return;
            }

            if (val != null) {
                progressDialog.setProgress(val / 100f);
            }
            if (msg != null) {
                progressDialog.getMessageLabel().setText(msg);
            }
        };

        // The worker gets the progress dialog, the reporter and the completion callback that leads
        // to the summary.
        worker = new ImportWorker(null, progressDialog, reporter, () -> onImportDone());
        ErrorReporter monitor = WidgetFactory.createWidget(strings[2], strings[65], 0f)
                .withListener(reporter);
        // Must be set before the loop below, because createItem writes to getTask(), which returns
        // this reporter.
        worker.setReporter(monitor);

        List<TaskContext> tasks = worker.getTasks();

        // manual is true when keep-paths is unchecked; it chooses the appearance group and is
        // passed on to each item.
        boolean manual = !keepPathsBox.isSelected();
        Appearance2 aspect = (manual ? imports : importedFiles).getAppearance();
        for (String path : paths) {
            path = path.trim();

            idx++;
            // Besides returning the task, createItem adds RVM items to pendingFiles.
            TaskContext item = createItem(target, pendingFiles, manual, aspect, path);

            // queue-in path
            tasks.add(item);
        }

        // The dialog closes before the import starts; the worker, the progress dialog and the task
        // list stay referenced by this object.
        dispose();

        // With nothing queued, an error is logged and no progress dialog is shown.
        if (pendingFiles.isEmpty() && tasks.isEmpty()) {
            AppLog.LOGGER.error(strings[19]);
            return;
        }

        // import pending files
        if (!worker.getTasks().isEmpty()) {
            // The worker starts before the modal progress dialog is shown, since setVisible on a
            // modal dialog blocks until it is hidden.
            monitor.setMessage(Messages.format(strings[38], worker.getTasks().size()));
            worker.execute();
            progressDialog.setVisible(true);
        }
    }

    /**
     * Builds a task with mostly fixed flags. keepPath is the inverse of manual, autoOpen follows
     * the checkbox, format-specific handling comes next, and the transform is built last.
     */
    public TaskContext createItem(ConfigKey target, List<TaskContext> pendingFiles, boolean manual, Appearance2 aspect, String path)
    {
        String fileName = new File(path).getName();

        TaskContext item = new TaskContext(project, new File(path));
        item.setManualPlacement(manual);
        item.setOverwrite(UNUSED_FLAG);
        item.setMergeOptions(UNUSED_FLAG, UNUSED_FLAG, UNUSED_FLAG);
        item.setSilent(UNUSED_FLAG);
        item.setCreateGroups(ENABLED_FLAG);
        item.setKeepNames(ENABLED_FLAG);
        item.setKeepPath(!manual);
        item.setRefresh(ENABLED_FLAG);
        item.setAppearance(aspect);
        item.setRecompile(UNUSED_FLAG);
        item.setReadOnly(UNUSED_FLAG);
        item.setAutoOpen(autoOpenBox.isSelected());

        ExportFormat type = (ExportFormat) item.getFileType();
        // Writes the detected format name to the worker's reporter, so this must run after
        // runImport has set the reporter.
        getTask().addMessage(strings[9] + type.getDescriptor().getName());

        // configure the import specifically for a particular format.
        if(type instanceof FileType) {
            FileType fmt = (FileType)  type;
            handleByType(pendingFiles, fileName, item, fmt);
        }

        // The selected unit's factor, such as the factor of METRE, scales the transform built from
        // the format and target.
        double mulFactor = getSelectedScale();
        Transform tm = ExportActions.buildReport(type, item.getFile().toPath(), (FileFormat) formatCombo.getSelectedItem(), mulFactor, target);

        // The extra transform is applied when usesOption and the subfolder checkbox agree, both
        // true or both false; when they differ, only the built transform is kept.
        if(ExportUtil.usesOption(type) == includeSubfoldersBox.isSelected()) {
            tm = MatrixFactory.multiply(new Transform[]{tm, ReportFactory.TRANSFORM});
        }

        item.setTransform(tm);
        return item;
    }

    @Nullable
    public ErrorReporter getTask() {
        // Null until runImport has created the worker.
        return worker == null ? null : worker.getReporter();
    }

    private void handleByType(List<TaskContext> pendingFiles, String fileName, TaskContext item, FileType fmt) {
        // OBJ may be marked to open after import, RVM gets a prompt and is kept in pendingFiles
        // for the summary, and MSZ gets a rename check; other types need no extra setup.
        switch (fmt) {
            case OBJ:
                // Both the checkbox and the static consent flag must be set.
                if (autoOpenBox.isSelected() && consentGiven) {
                    item.setOpenAfterImport(Boolean.TRUE);
                }
                break;
            case RVM:
                registerPrompt(fileName, item);
                pendingFiles.add(item);
                break;
            case MSZ:
                checkNameCase(item);
                break;
        }
    }

    private void checkNameCase(TaskContext item) {
        String base_name = item.getFile().getName();
        Path file_path = item.getFile().toPath();
        // An existing imported document at the same path supplies the current name; without one,
        // the lowercased file name is used, which always matches when case is ignored, so rename
        // stays false.
        Document2 doc = Document2.find(file_path, DocumentKind.ImportedFiles);
        String cur_name = doc != null ? doc.getName() : base_name.toLowerCase();
        // Rename is set only when the names differ beyond letter case.
        boolean rename = !cur_name.equalsIgnoreCase(base_name);
        item.setRename(rename);
    }

    /**
     * Creates the element-count prompt for an RVM file. The prompt is created but not used.
     *
     * @param fileName The name of the RVM file for showing a proper message
     * @param item     The import item for the RVM file
     */
    private void registerPrompt(String fileName, TaskContext item) {
        Consumer<Group> prompt = group -> {

            // A one-element array lets the lambda below update the count.
            final int[] elementCount = {0};
            group.forEachElement(element -> {
                // Only elements that are both a Shape and a Defaults are counted.
                if (element instanceof Shape && element instanceof Defaults) {
                    elementCount[0] += 1;
                }

            });
            AppLog.LOGGER.debug(String.format(strings[69], elementCount[0], fileName, elementCount));

            String title = strings[39];
            String html = strings[66];
            String msg = String.format(strings[71], title, html);
            SummaryDialog dlg = new SummaryDialog(this, strings[58], msg, item.getLog().getText());
            dlg.setVisible(true);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The prompt is placed at the screen center using its size after it has been shown.
            dlg.setLocation(screenSize.width / 2 - dlg.getSize().width / 2, screenSize.height / 2 - dlg.getSize().height / 2);
        };
    }

    /**
     * Shows a summary of the finished import process to the user.
     */
    private void showImportSummary() {
        int nbrImported = pendingFiles.size();
        // With no pending items (no RVM files were queued), no summary is shown.
        if (nbrImported <= 0) {
            return;
        }

        String html = "";
        int importedCount = 0;
        int skippedCount = 0;
        int errorCount = 0;
        for(TaskContext item : pendingFiles) {
            importedCount += item.getImportedCount();
            skippedCount += item.getSkippedCount();
            // Each item adds its absolute path, its log text and the fixed separators in
            // strings[26], strings[60] and strings[50].
            html += "\n" + Messages.get(strings[53]) + item.getFile().getAbsolutePath() + strings[26];
            html += item.getLog().getText() + strings[60];

            html += strings[50];

            // Only log entries with the ERROR severity code add to the error count.
            List<?> errorLogs = item.getLog().getEntries(Severity.ERROR.getCode());
            if (!CollectionUtils.isEmpty(errorLogs)) {
                errorCount += errorLogs.size();
            }
        }

        Messages filename;
        // One file is named in the message; several use a generic phrase.
        if (nbrImported == 1) {
            String fileName = pendingFiles.get(0).getFile().getName();
            filename = new Messages(strings[48], fileName);
        } else {
            filename = new Messages(strings[22]);
        }
        // The message key depends on whether any errors were logged.
        String messageKey = errorCount > 0 ? strings[68] : strings[57];
        Messages msg = new Messages(messageKey, nbrImported, filename,
                importedCount, skippedCount, errorCount);
        Messages title = new Messages(strings[1]);
        project.showMessage(this, title, msg, html);
    }

    private double getSelectedScale() {
        // The unit chosen in the combo or in the coordinate dialog decides the factor.
        LengthUnit unit = (LengthUnit) unitCombo.getSelectedItem();
        return unit.getFactor();
    }

    @Override
    public void dispose() {
        // Undoes the registrations made in the constructor and in runImport before the window is
        // released.
        project.unregister((Object) this);
        project.removeKeyHandler(this);

        super.dispose();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Reports every key event as handled.
        return ENABLED_FLAG;
    }

    protected boolean anyAccepts(@NotNull FileFilter2 matcher) {
        // Returns at the first file the matcher accepts; an empty selection gives false.
        for (File file : getSelectedFiles()) {
            if (matcher.accept(file))
                return true;
        }
        return false;
    }

    // FILE CHOOSER
    @Override
    public List<FileChooser.ExtensionFilter> getFilters() {
        return StorageKind.GROUP.getExtensionFilters(false, false);
    }

    @Override
    public ChooserMode getMode() {
        // Lets the chooser return several files at once.
        return ChooserMode.OPEN_MULTIPLE;
    }

    @Override
    public File getSelectedFile() {
        // Reads and writes the static lastFile, so every dialog instance shares the chooser
        // location.
        return lastFile;
    }

    @Override
    public boolean setSelectedFile(File file) {
        lastFile = file;
        return true;
    }

    @Override
    public FileChooser.ExtensionFilter getSelectedFilter() {
        return selectedFilter;
    }

    @Override
    protected boolean setSelectedFilter(FileChooser.ExtensionFilter filter) {
        // Static, so the chosen extension filter carries over to the next dialog.
        selectedFilter = filter;
        return true;
    }

    @Override
    protected Messages getMessage() {
        return new Messages(strings[4]);
    }

    /**
     * Holds 77 entries filled by the static initializer; message keys, layout constraints and
     * resource names throughout the class are indexes into it.
     */
    private static final String[] strings;
    static {
        // Each chunk of chunkLength characters is transformed character by character with xorBase
        // and one of seven constants picked by the index modulo 7, then interned and stored in
        // order.
        String[] decoded = new String[77];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 28;
        int position = -1;
        int xorBase = 77;
        boolean secondPart = false;
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (xorBase ^ (
                    index % 7 == 0 ? 53 :
                            index % 7 == 1 ? 89 :
                                    index % 7 == 2 ? 77 :
                                            index % 7 == 3 ? 22 :
                                                    index % 7 == 4 ? 106 :
                                                            index % 7 == 5 ? 52 :
                                                                    85
                )));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            // The character after a chunk gives the next chunk's length; when the block runs out,
            // the loop either ends or switches to the second block.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }

            // continue with the second encoded block
            data = "";
            dataLength = "".length();
            chunkLength = '"';
            position = -1;
            xorBase = 26;
            secondPart = true;
        }

        strings = decoded;
        // Built after the table is complete because its name comes from strings[6].
        defaultType = new FormatDescriptor(null, null, FormatKind.USER_DEFINED, strings[6], null);
    }
}
