/*
 * Builds and drives a Swing window that collects files into a table, checks the rows for
 * duplicates, and then runs one processing task per row into an output folder. Files arrive either
 * by a drop on the frame or by a walk of a chosen folder. Each scan adds rows through
 * FileEntry.scan and then starts an ExportWorker, whose finish callback re-runs the duplicate
 * check and disables the run button while duplicates exist. Pressing run checks license limits and
 * starts as many FileProcessTask jobs as the thread spinner allows; each finished job moves the
 * shared currentIndex cursor forward and launches the next row until none is left. All visible
 * text and layout constraints come from the strings table filled in the static initializer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.embed.swing.JFXPanel;
import javafx.stage.DirectoryChooser;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class ScanWindow
{
    /**
     * While false, buildFrame leaves the disabled test button out of the frame.
     */
    private boolean showTestButton = false;
    /**
     * Assigned in the static initializer from strings[32], the same table entry that
     * showLicenseDialog and checkLicense use as the primary limit key.
     */
    private static final String primaryKey;
    private static final String secondaryKey;
    private static final int ICON_SIZE = 32;
    static ResourceLocator settings;
    private JFrame frame;
    OptionsDialog2 optionsDialog = null;
    /**
     * Upper bound of the thread spinner, taken from the processor count the JVM reports when the
     * window is created.
     */
    private int threadCount = Runtime.getRuntime().availableProcessors();
    /**
     * Start value of the thread spinner; startProcessing overwrites it with the spinner value, and
     * that many tasks are started at once.
     */
    private int threadLimit = 1;
    private FileListPanel fileTable;
    private ProgressBar progressBar;
    private JTextField folderField;
    private JLabel statusLabel;
    private JToggleButton runButton;
    private File selectedFile = null;
    /**
     * Output root. When it is null, scanFile takes the parent folder of the first file that yields
     * rows; startProcessing and scanDirectory re-read it from folderField.
     */
    private Path rootPath = null;
    /**
     * False when a root came from the command line; the folder field and browse button then stay
     * disabled, and clearOutputPath keeps rootPath.
     */
    private boolean pathEditable = true;
    private JButton browseButton;
    /**
     * Cursor into the table, shared by startProcessing and every processRow callback; it holds the
     * last row handed to a task, so -1 means no row has been handed out yet.
     */
    private int currentIndex = 0;
    private JTextField commentField;
    private JButton removeButton;
    private JCheckBox defaultBox;
    private JCheckBox includeHidden;
    private JCheckBox includeArchives;
    private JCheckBox includeLinks;
    private JSpinner offsetSpinner;
    private JLabel elapsedLabel;
    private long startTime;
    private JButton clearButton;
    private JButton refreshButton;
    private JSpinner threadSpinner;
    /**
     * Rows finished since the current run started; processRow divides it by the row count to get
     * the progress percentage.
     */
    private long processedCount = 0;
    private JCheckBox keepFolderStructure;
    private static final AppContext licenseManager;
    private JCheckBox checkSizes;
    private JCheckBox checkDates;
    /**
     * Filled once by the static initializer; every label, message and MigLayout constraint in this
     * class indexes into it.
     */
    private static final String[] strings;

    public static void main(final String[] args) {

        System.out.println(strings[110]);
        // Creating a JFXPanel starts the JavaFX runtime, which the JavaFX DirectoryChooser used by
        // chooseDirectory needs inside this Swing application.
        new JFXPanel();
        // Setup runs on the Swing event thread; any throwable is printed and logged, and if it
        // happens before setVisible, no window appears.
        EventQueue.invokeLater(() -> {
            try {
                final var logFolderPath = Paths.get(System.getProperty(strings[55]), strings[64]);
                Log.init(logFolderPath, strings[127]);
                Messages2.load();
                licenseManager.init(ScanWindow.class);
                // Without the scan feature, a warning dialog is shown (message type 2) and the JVM
                // exits before the arguments are parsed.
                if (!Dialogs.checkFeature(licenseManager, Feature.MSCREATOR_SCAN)) {
                    JOptionPane.showMessageDialog(null, strings[112], strings[125], 2);
                    System.exit(0);
                }
                final Map<?, ?> parsedArguments = ArgumentParser.parse(args);
                // A folder-output argument fixes the output root; without it rootPath stays null
                // and the path controls remain editable.
                Path rootPath = null;
                if (parsedArguments.containsKey(ArgumentParser.FOLDER_OUTPUT_PATH)) {
                    rootPath = Paths.get((String) parsedArguments.get(ArgumentParser.FOLDER_OUTPUT_PATH));
                }
                final var window = new ScanWindow(rootPath);
                final BufferedImage icon = IconLoader.loadImage(strings[35]);
                if (icon != null) {
                    window.frame.setIconImage(icon);
                }
                window.frame.setVisible(true);
                // Called again after every task start and row finish, so the formatter stays off
                // while the window runs.
                TimeFormatter.setEnabled(Boolean.valueOf(false));
            }
            catch (Throwable t) {
                System.err.println(strings[111] + t);
                Log.logger.debug(Log.stackTrace(t));
            }
        });
    }

    public ScanWindow(Path rootPath) {
        this.rootPath = rootPath;
        // A non-null root locks the output folder: the path controls are disabled and clearing the
        // table keeps the root.
        pathEditable = (rootPath == null);
        buildFrame();
    }

    public ScanWindow() {
        this(null);
    }

    private void buildFrame() {
        try {
            UIManager.setLookAndFeel(strings[50]);
        }
        catch (Exception ex) {
            // A failed look-and-feel change is only logged; the frame is still built with the
            // current look and feel.
            Log.logger.debug(Log.stackTrace(ex));
        }
        frame = new JFrame();
        // The options dialog is created before the panels because scanning and task creation both
        // read its options.
        optionsDialog = new OptionsDialog2(frame);
        try {
            frame.setTitle(getTitle());
            frame.setBounds(100, 100, 874, 607);
            // 3 is EXIT_ON_CLOSE, so closing the window ends the JVM.
            frame.setDefaultCloseOperation(3);
            frame.getContentPane().setLayout(new MigLayout("", strings[96], strings[91]));
            frame.getContentPane().add(createButtonPanel(), strings[126]);
            frame.getContentPane().add(createResultPanel(), strings[85]);
            frame.getContentPane().add(createPathPanel(), strings[76]);
            if (showTestButton) {
                final var testButton = new JButton(strings[30]);
                testButton.setEnabled(false);
                testButton.addActionListener(ev -> {});
                frame.getContentPane().add(testButton, strings[29]);
            }
            final var licenseButton = new JButton(strings[137]);
            licenseButton.setEnabled(true);
            licenseButton.addActionListener(ev -> this.showLicenseDialog());
            frame.getContentPane().add(licenseButton, strings[141]);
            frame.getContentPane().add(createStatusPanel(), strings[101]);
            // Files dropped anywhere on the content pane go through scanFiles, which is the
            // folder-scan path without the name pattern.
            new FileDropTarget(frame.getContentPane(), files -> scanFiles(files));
        }
        catch (Exception e) {
            // Failures while building are only logged, so a partly filled frame can still be
            // shown.
            Log.logger.error(strings[33], Log.stackTrace(e));
        }
    }

    private void showLicenseDialog() {
        // Lists the license settings for the two keys that checkLicense tests; close operation 2
        // is DISPOSE_ON_CLOSE, so closing the dialog does not exit.
        final ItemListDialog dlg = new ItemListDialog(frame, licenseManager.getSettings(), new String[] { strings[32], strings[21] });
        dlg.setDefaultCloseOperation(2);
        dlg.setVisible(true);
    }

    private JPanel createStatusPanel() {
        final var statusPanel = new JPanel();
        statusPanel.setLayout(new MigLayout(strings[68], strings[59], strings[72]));
        statusLabel = new JLabel(strings[14]);
        statusPanel.add(statusLabel, strings[89]);
        runButton = new JToggleButton();
        ComponentUtil.configureButton(strings[10], strings[49], 32, strings[18], runButton);
        statusPanel.add(runButton, strings[27]);
        // Font style 1 is bold.
        runButton.setFont(new Font(strings[36], 1, 11));
        runButton.addActionListener(ev -> startProcessing());
        // Run starts disabled and is enabled later by setRunning or updateDuplicateState once rows
        // exist and no duplicates are found.
        runButton.setEnabled(false);
        progressBar = new ProgressBar(false);
        progressBar.configure(true, false, false, "", 0);
        statusPanel.add(progressBar, strings[119]);
        elapsedLabel = new JLabel(strings[15]);
        // 4 is SwingConstants.RIGHT; the label stays hidden until startProcessing shows it.
        elapsedLabel.setHorizontalAlignment(4);
        elapsedLabel.setVisible(false);
        statusPanel.add(elapsedLabel, strings[97]);
        return statusPanel;
    }

    private JPanel createPathPanel() {
        final var pathPanel = new JPanel();
        pathPanel.setLayout(new MigLayout(strings[68], strings[70], strings[138]));
        pathPanel.add(commentField = new JTextField(), strings[23]);
        commentField.setText("");
        commentField.setColumns(10);
        pathPanel.add(createOptionsPanel(), strings[130]);
        var  offsetLabel = new JLabel(strings[5]);
        offsetLabel.setHorizontalAlignment(2);
        pathPanel.add(offsetLabel, strings[94]);
        offsetSpinner = new JSpinner();
        // Numbering offset for new rows, from 1 to 1000 in steps of 1; any change renumbers every
        // row through onOptionChanged.
        offsetSpinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));
        offsetSpinner.addChangeListener(ev -> onOptionChanged(offsetSpinner));
        pathPanel.add(offsetSpinner, strings[25]);
        addThreadPanel(pathPanel);
        pathPanel.add(new JLabel(strings[144]), strings[9]);
        keepFolderStructure = new JCheckBox(strings[86]);
        pathPanel.add(keepFolderStructure, strings[26]);
        pathPanel.add(folderField = new JTextField(), strings[1]);
        folderField.setColumns(10);
        if (rootPath != null) {
            folderField.setText(rootPath.toString());
        }
        // Disabled when the root came from the command line, so the user cannot change it.
        folderField.setEnabled(pathEditable);
        var folderLabel = new JLabel(strings[17]);
        folderLabel.setHorizontalAlignment(2);
        pathPanel.add(folderLabel, strings[134]);
        browseButton = new JButton(strings[13]);
        browseButton.setEnabled(pathEditable);
        // Only an editable path gets a browse handler; a cancelled chooser keeps the text that was
        // already in the field.
        if (pathEditable) {
            browseButton.addActionListener(e -> {
                final var outputFolder = chooseOutputFolder();
                folderField.setText((outputFolder == null) ? "" : outputFolder.toString());
            });
        }
        pathPanel.add(browseButton, strings[78]);
        return pathPanel;
    }

    private void addThreadPanel(JPanel parent) {
        final var threadPanel = new JPanel();
        parent.add(threadPanel, strings[62]);
        threadPanel.setLayout(new MigLayout(strings[68], strings[48], strings[139]));
        threadPanel.add(new JLabel(strings[120]), strings[19]);
        threadSpinner = new JSpinner();
        // The spinner starts at threadLimit and is capped at the processor count, so a JVM
        // reporting one processor allows only one task at a time.
        threadSpinner.setModel(new SpinnerNumberModel(threadLimit, 1, threadCount, 1));
        threadPanel.add(threadSpinner, strings[39]);
    }

    private JPanel createOptionsPanel() {
        final var optionsPanel = new JPanel();
        // Justification 4 and position 2 are TitledBorder.LEADING and TOP, which put the title at
        // the leading end of the top edge.
        optionsPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[56]), strings[129], 4, 2, null, new Color(0, 0, 0)));
        optionsPanel.setLayout(new MigLayout(strings[68], strings[67], strings[72]));
        defaultBox = new JCheckBox(strings[60]);
        defaultBox.addActionListener(ev -> onOptionChanged(defaultBox));
        // The default box starts checked; onOptionChanged forces it on and locks it whenever the
        // hidden, archive and link boxes are all unchecked.
        defaultBox.setSelected(true);
        optionsPanel.add(defaultBox, strings[118]);
        includeHidden = new JCheckBox(strings[106]);
        includeHidden.addActionListener(ev -> onOptionChanged(includeHidden));
        optionsPanel.add(includeHidden, strings[57]);
        includeArchives = new JCheckBox(strings[4]);
        includeArchives.addActionListener(ev -> onOptionChanged(includeArchives));
        optionsPanel.add(includeArchives, strings[63]);
        includeLinks = new JCheckBox(strings[54]);
        includeLinks.addActionListener(ev -> onOptionChanged(includeLinks));
        optionsPanel.add(includeLinks, strings[117]);
        checkSizes = new JCheckBox(strings[52]);
        // Size and date checks start on; their state is passed to both FileEntry.scan and
        // applyOptions.
        checkSizes.setSelected(true);
        checkSizes.addActionListener(ev -> onOptionChanged(checkSizes));
        optionsPanel.add(checkSizes, strings[143]);
        checkDates = new JCheckBox(strings[16]);
        checkDates.setSelected(true);
        checkDates.addActionListener(ev -> onOptionChanged(checkDates));
        optionsPanel.add(checkDates, strings[136]);
        return optionsPanel;
    }

    private JPanel createResultPanel() {
        final var resultPanel = new JPanel();
        resultPanel.setLayout(new MigLayout(strings[68], strings[24], strings[108]));
        fileTable = new FileListPanel();
        fileTable.getTable().getSelectionModel().addListSelectionListener(e -> {
            // Adjusting events are skipped, so the remove button and its tooltip update once per
            // finished selection change.
            if (!e.getValueIsAdjusting()) {
                updateSelectionState(fileTable.getTable());
            }
        });
        var scrlPane = new JScrollPane(fileTable.getTable());
        scrlPane.setViewportView(fileTable.getTable());
        fileTable.addColumn(ColumnId.FILEPATH.getIndex());
        fileTable.addColumn(ColumnId.FILEEXT.getIndex());
        fileTable.addColumn(ColumnId.ID.getIndex());
        fileTable.addColumn(ColumnId.STATE.getIndex());
        // The type column is fixed at 40 pixels, while the name and status columns may grow to
        // 400.
        fileTable.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setPreferredWidth(40);
        fileTable.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setMaxWidth(40);
        fileTable.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setPreferredWidth(100);
        fileTable.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setMaxWidth(400);
        fileTable.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setPreferredWidth(150);
        fileTable.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setMaxWidth(400);
        fileTable.getTable().getColumnModel().getColumn(ColumnId.COMMENT.getIndex()).setPreferredWidth(150);
        resultPanel.add(scrlPane, strings[31]);
        final var popupMenu = new JPopupMenu();
        // The same popup gets a listener on both the scroll pane and the table, so it is reachable
        // from either component.
        addPopupMenu(scrlPane, popupMenu);
        addPopupMenu(fileTable.getTable(), popupMenu);
        popupMenu.add(new JLabel(strings[46]));
        popupMenu.addSeparator();
        final var copyMenuItem = new JMenuItem(strings[37]);
        popupMenu.add(copyMenuItem);
        // The plain copy holds only relative paths; the extended copy adds a header line and every
        // field.
        copyMenuItem.addActionListener(e -> copySelectedToClipboard(false));
        final var copyMenuItemExt = new JMenuItem(strings[77]);
        popupMenu.add(copyMenuItemExt);
        copyMenuItemExt.addActionListener(e -> copySelectedToClipboard(true));
        return resultPanel;
    }

    private JPanel createButtonPanel() {
        final var buttonPanel = new JPanel();
        buttonPanel.setLayout(new MigLayout(strings[42], strings[38], strings[103]));
        final var folderButton = new JButton();
        // The folder and file buttons are created disabled; the folder handler starts its chooser
        // in the directory named by a system property and scans with the pattern strings[73].
        ComponentUtil.configureButton("", strings[41], 32, strings[65], folderButton);
        folderButton.setEnabled(false);
        folderButton.addActionListener(ev -> {
            final var selectedFolder = chooseDirectory(Paths.get(System.getProperty(strings[82])));
            if (selectedFolder != null) {
                scanDirectory(selectedFolder, strings[73]);
            }
        });
        buttonPanel.add(folderButton, strings[123]);
        final var fileButton = new JButton();
        ComponentUtil.configureButton("", strings[83], 32, strings[100], fileButton);
        fileButton.setEnabled(false);
        buttonPanel.add(fileButton, strings[7]);
        removeButton = new JButton();
        ComponentUtil.configureButton("", strings[47], 32, strings[124], removeButton);
        removeButton.addActionListener(ev -> removeSelectedRows());
        removeButton.setEnabled(false);
        buttonPanel.add(removeButton, strings[99]);
        final var optionsButton = new JButton();
        ComponentUtil.configureButton("", strings[80], 32, strings[132], optionsButton);
        optionsButton.addActionListener(ev -> optionsDialog.setVisible(true));
        buttonPanel.add(optionsButton, strings[87]);
        refreshButton = new JButton();
        ComponentUtil.configureButton("", strings[122], 32, strings[69], refreshButton);
        refreshButton.addActionListener(ev -> refreshAll());
        buttonPanel.add(refreshButton, strings[20]);
        clearButton = new JButton();
        ComponentUtil.configureButton("", strings[102], 32, strings[95], clearButton);
        // Clearing drops the output root unless it came from the command line, and disables run
        // because no rows remain.
        clearButton.addActionListener(e -> {
            fileTable.clear();
            clearOutputPath();
            if (runButton != null) {
                runButton.setEnabled(false);
            }
        });
        buttonPanel.add(clearButton, strings[44]);
        return buttonPanel;
    }

    private String getTitle() {
        return strings[45];
    }

    private void clearOutputPath() {
        if (pathEditable) {
            rootPath = null;
        }
    }

    private void updateSelectionState(final JTable table) {
        final int rowCount = table.getSelectedRows().length;
        // The button is disabled first, then re-enabled only for a non-empty selection. For
        // example, three selected rows give the tooltip strings[116] + "3" + strings[133]; one row
        // gives strings[66], and none gives strings[140].
        removeButton.setEnabled(false);
        if (rowCount > 0) {
            removeButton.setEnabled(true);
            if (rowCount > 1) {
                removeButton.setToolTipText(strings[116] + rowCount + strings[133]);
                return;
            }
            removeButton.setToolTipText(strings[66]);
            return;
        }
        removeButton.setToolTipText(strings[140]);
    }

    private void removeSelectedRows() {
        removeButton.setEnabled(false);
        final var arr = fileTable.getTable().getSelectedRows();
        if (fileTable.getTable().getSelectedRows().length > 0) {
            // getSelectedRows returns ascending indexes, so subtracting the number of removals
            // already done keeps each target right; a selection of 2, 5 and 7 removes rows 2, 4
            // and then 5.
            int c = 0;
            for (int sourceKey : arr) {
                // earlier removals shift the remaining row indexes up
                final var index = sourceKey - c;
                fileTable.removeRow(index);
                ++c;
            }
        }
        // An emptied table drops the root and disables run, the same as the clear button does.
        if (fileTable.getTable().getRowCount() == 0) {
            clearOutputPath();
            runButton.setEnabled(false);
        }
    }

    private void copySelectedToClipboard(boolean fullInfo) {
        final int[] arr = fileTable.getTable().getSelectedRows();
        if (fileTable.getTable().getSelectedRows().length > 0) {
            final StringBuilder text = new StringBuilder();
            if (fullInfo) {
                // The extended form starts with a header built from two table entries, and every
                // row line ends with strings[8].
                text.append(strings[53] + strings[2]);
            }
            for (final int sourceKey : arr) {
                // Selected indexes are passed straight to getRow.
                final FileEntry entry = fileTable.getRow(sourceKey);
                text.append(((fullInfo) ? (entry.getPath() + "\t" + entry.getName() + "\t" + entry.getRelativePath() + "\t" + entry.getFileType() + "\t" + entry.getSize() + "\t" + entry.getModified() + "\t" + entry.getCreated() + "\t" + entry.getChecksum()) : entry.getRelativePath()) + strings[8]);
            }
            final StringSelection stringSelection = new StringSelection(text.toString());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
        }
    }

    private void onOptionChanged(final Object source) {
        // If no extra category is chosen, the default category is forced on and cannot be
        // unchecked, so a scan always has at least one category.
        if (!includeHidden.isSelected() && !includeArchives.isSelected() && !includeLinks.isSelected()) {
            defaultBox.setSelected(true);
            defaultBox.setEnabled(false);
        }
        else {
            defaultBox.setEnabled(true);
        }
        refreshRowOptions();
    }

    private void refreshRowOptions() {
        // Rows are renumbered consecutively from the spinner value; an offset of 1 gives rows 1,
        // 2, 3, and so on.
        final int offsetValue = (Integer)offsetSpinner.getValue();
        for (int j = 0; j < fileTable.getRowCount(); ++j) {
            final FileEntry entry = fileTable.getRow(j);
            entry.applyOptions(offsetValue + j, includeHidden.isSelected(), includeArchives.isSelected(), defaultBox.isSelected(), includeLinks.isSelected(), checkSizes.isSelected(), checkDates.isSelected());
        }
        // The duplicate check runs only after every row carries its new options, so it sees the
        // updated state.
        refreshAll();
        fileTable.getTable().repaint();
    }

    private void refreshAll() {
        updateDuplicateState();
        selectDuplicateRows();
    }

    private void setControlsEnabled(boolean state) {
        // true locks the controls for a run and false unlocks them; the path controls change only
        // when editable, so a command-line root stays disabled.
        if (pathEditable) {
            folderField.setEnabled(!state);
            folderField.setEditable(!state);
            browseButton.setEnabled(!state);
        }
        clearButton.setEnabled(!state);
        refreshButton.setEnabled(!state);
    }

    private void scanDirectory(Path path, String pattern) {
        try {
            // The walk starts from an absolute path, so the collected names passed to scanFile are
            // absolute.
            path = path.toAbsolutePath();
            // The pattern gets the strings[75] prefix unless it already starts with strings[88],
            // before the collector uses it.
            if (!pattern.startsWith(strings[88])) {
                pattern = strings[75] + pattern;
            }
            final var collector = new PageCollector(pattern);
            Files.walkFileTree(path, collector);
            collector.finish();
            // The root is re-read from the folder field before any rows are added, so a typed
            // folder takes precedence over scanFile's parent-folder fallback.
            rootPath = Paths.get(folderField.getText());
            // New rows continue after the existing ones: a spinner value of 1 with 4 rows gives 5.
            // Each scanFile return moves the next file's start past the rows it added.
            final int offsetValue = (Integer)offsetSpinner.getValue() + fileTable.getRowCount();
            int count = 0;
            for (Object collectedFile : collector.paths) {
                final var file = new File((String) collectedFile);
                count += scanFile(file, offsetValue + count);
            }
            // The export worker starts even if the walk added no rows.
            startBackgroundTask();
        }
        catch (IOException ioEx) {
            // Walk failures are only logged; rows added before the failure stay, and no worker
            // starts.
            Log.logger.debug(Log.stackTrace(ioEx));
        }
    }

    private void scanFiles(final File[] files) {
        // Same numbering as scanDirectory: spinner value plus current rows, then advanced by each
        // file's added count.
        final int offset = (Integer)offsetSpinner.getValue() + fileTable.getRowCount();
        int n = 0;
        for (final File file : files) {
            n += scanFile(file, offset + n);
        }
        startBackgroundTask();
    }

    private int scanFile(final File file, final int offset) {
        final ProgressCallback callback = new ProgressCallback(offset);
        // Every option box, the dialog options and the table are passed in, so scan results depend
        // on the checkbox state at drop time.
        final List<FileEntry> entries = FileEntry.scan(file, callback, optionsDialog.getOptions(), fileTable, includeHidden.isSelected(), includeArchives.isSelected(), defaultBox.isSelected(), includeLinks.isSelected(), checkSizes.isSelected(), checkDates.isSelected());
        // An empty result adds nothing and returns 0, so the next file's numbering does not move.
        if (CollectionUtils.isEmpty((Collection)entries)) {
            return 0;
        }
        final Path sourcePath = file.toPath();
        final Path parentPath = sourcePath.getParent();
        final Path absoluteParentPath = parentPath.toAbsolutePath();
        // The first file that yields rows sets the root, but only when none is known, and shows it
        // in the folder field.
        if (rootPath == null) {
            rootPath = absoluteParentPath;
            folderField.setText(rootPath.toString());
        }
        for (final FileEntry entry : entries) {
            fileTable.addEntry(entry);
        }
        // The count lets callers number the next file's rows.
        return entries.size();
    }

    private void updateDuplicateState() {
        final List<FileEntry> list = new ArrayList<>();
        for (int i = 0; i < fileTable.getRowCount(); ++i) {
            list.add(fileTable.getRow(i));
        }
        final var duplicates = FileEntry.findDuplicates(list, null);
        // Run is enabled only when the table has rows and findDuplicates reports none.
        runButton.setEnabled(CollectionUtils.isEmpty((Collection)duplicates) && fileTable.getRowCount() > 0);
    }

    private void selectDuplicateRows() {
        final List<FileEntry> list = new ArrayList<>();
        for (int i = 0; i < fileTable.getRowCount(); ++i) {
            list.add(fileTable.getRow(i));
        }
        // If nothing is marked, the user's selection is kept; otherwise it is replaced by the rows
        // whose status is the duplicate-position code.
        if (CollectionUtils.isEmpty((Collection)FileEntry.markDuplicates(list, null))) {
            return;
        }
        fileTable.getTable().clearSelection();
        for (int row = 0; row < fileTable.getRowCount(); ++row) {
            if (fileTable.getRow(row).getStatus() == RowStatus.DUPLICATEPOSITION.getCode()) {
                fileTable.getTable().addRowSelectionInterval(row, row);
            }
        }
    }

    private Path chooseDirectory(final Path initialFolder) {
        final DirectoryChooser dc = new DirectoryChooser();
        dc.setTitle(Messages.get(strings[58], new Object[0]));
        // The initial directory is set only when the folder exists on disk.
        if (initialFolder != null && initialFolder.toFile().exists()) {
            dc.setInitialDirectory(initialFolder.toFile());
        }
        final var sourceFolder = new FileChooserBuilder(dc).choose();
        if (sourceFolder != null) {
            if (sourceFolder.exists()) {
                return sourceFolder.toPath();
            }
            // A chosen folder that does not exist falls back to its parent if that exists;
            // otherwise the method returns null.
            if (sourceFolder.getParentFile().exists()) {
                return sourceFolder.getParentFile().toPath();
            }
        }
        return null;
    }

    private Path chooseOutputFolder() {
        // rootPath is taken from the field even when the chooser is cancelled, and in that case
        // that same path is returned.
        rootPath = Paths.get(folderField.getText());
        var sourceFolder = rootPath;
        final var outputFolder = chooseDirectory(rootPath);
        if (outputFolder != null) {
            sourceFolder = outputFolder.toAbsolutePath();
        }
        return sourceFolder;
    }

    private void startBackgroundTask() {
        // 3 is WAIT_CURSOR; onTaskFinished restores the default cursor.
        frame.setCursor(Cursor.getPredefinedCursor(3));
        runButton.setEnabled(false);
        runButton.setText(strings[121]);
        final var task = new ExportWorker(optionsDialog.getOptions(), fileTable, progressBar);
        task.addPropertyChangeListener(progressBar);
        task.setOnFinished(this::onTaskFinished);
        task.execute();
    }

    private void onTaskFinished() {
        System.out.println(strings[79]);
        fileTable.refresh();
        progressBar.setValue(0);
        // setRunning(true) restores the idle label and enables run when rows exist; refreshAll
        // then disables it again if duplicates are found, so this order matters.
        setRunning(true);
        refreshAll();
        final int count = fileTable.getRowCount();
        statusLabel.setText(strings[115] + count);
        frame.setCursor(Cursor.getPredefinedCursor(0));
    }

    private void startProcessing() {
        // A failed license check returns before any control or counter changes.
        if (!checkLicense()) {
            return;
        }
        setControlsEnabled(true);
        elapsedLabel.setVisible(true);
        startTime = System.currentTimeMillis();
        rootPath = Paths.get(folderField.getText());
        final var filePath = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath()).getAbsolutePath().replace(strings[146], " ");
        filePath.substring(0, filePath.lastIndexOf(File.separator));
        setRunning(false);
        processedCount = 0;
        progressBar.setValue(0);
        // -1 makes the first fetch getRow(0); processRow later advances from the same value.
        currentIndex = -1;
        threadLimit = (Integer)threadSpinner.getValue();
        Log.logger.info(strings[61], Integer.valueOf(threadLimit));
        // start up to threadLimit tasks; each finished task starts the next pending row
        for (int threadNumber = 1; threadNumber <= threadLimit; ++threadNumber) {
            // For example, with a limit of 3 and 10 rows, rows 0, 1 and 2 start and currentIndex
            // ends at 2; with only 2 rows, the third slot gets a null row and is skipped.
            final FileEntry row = fileTable.getRow(currentIndex + 1);
            if (row != null) {
                ++currentIndex;
                statusLabel.setText(strings[84] + (currentIndex + 1) + strings[28] + fileTable.getRowCount());
                final Path target = resolveTarget(rootPath, row);
                final var task = new FileProcessTask(optionsDialog.getOptions(), row, row.getListener(), false, target, commentField.getText());
                // Output preparation runs once, for the first task's target, before any task
                // executes; a failure is only printed and the run continues.
                if (threadNumber == 1) {
                    try {
                        FileEntry.prepareOutput(target);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                task.addPropertyChangeListener(row.getListener());
                // Each finish callback goes to processRow, which advances the cursor and chains
                // the next row.
                task.setOnFinished(() -> processRow(row));
                task.execute();
                TimeFormatter.setEnabled(Boolean.valueOf(false));
            }
        }
    }

    private boolean checkLicense() {
        final AppSettings settings = licenseManager.getSettings();
        // Missing settings block processing without a message.
        if (settings == null) {
            return false;
        }
        // A DISTRIB edition skips all counting. Otherwise the secondary type is checked before the
        // primary, so its error is the one shown when both exceed their limits.
        if (settings.getEdition() == Edition.DISTRIB) {
            return true;
        }
        final int secondaryCount = fileTable.countType(FileType.getSecondaryType());
        if (secondaryCount > 0 && !checkLimit(settings, strings[21], secondaryCount)) {
            return false;
        }
        final int primaryCount = fileTable.countType(FileType.getPrimaryType());
        if (primaryCount > 0 && !checkLimit(settings, strings[32], primaryCount)) {
            return false;
        }
        return true;
    }

    private boolean checkLimit(final AppSettings settings, final String key, final int count) {
        // For example, a setting value of 10 and a count of 12 fails because 10 < 12, which shows
        // strings[71]. A missing setting fails with strings[145] instead.
        final SettingValue value = settings.getSetting(key);
        if (value == null) {
            showError(strings[145], CollectionUtils.format(key, strings[22]));
            return false;
        }
        final BigInteger required = BigInteger.valueOf(count);
        if (value.getValue().compareTo(required) < 0) {
            showError(strings[71], CollectionUtils.format(key, strings[21]));
            return false;
        }
        return true;
    }

    private void showError(String text, boolean b) {
        System.err.println(text);
        String header = "";
        final StringBuilder warning = new StringBuilder();
        // Texts are compared by identity with table entries, which the static initializer interns;
        // the strings[11] case shows its own dialog and returns.
        if (text == strings[11]) {
            warning.append(strings[3]);
            warning.append(b ? strings[107] : strings[105]);
            header = strings[93];
            JOptionPane.showMessageDialog(frame, warning.toString(), header, 0);
            return;
        }
        if (text == strings[128]) {
            warning.append(strings[6]);
            warning.append(b ? strings[40] : strings[135]);
            header = strings[0];
        }
        // Any text other than the two matched entries reaches this point with an empty message and
        // header.
        JOptionPane.showMessageDialog(frame, warning.toString(), header, 0);
    }

    private Path resolveTarget(final Path sourcePath, final FileEntry entry) {
        Path destPath = sourcePath;
        // With folder structure kept, the entry path minus its root prefix is placed under the
        // rootPath field. For example, /data/in/a.x with the prefix "/" becomes
        // rootPath/data/in/a.x; otherwise the given path is used as is.
        if (keepFolderStructure.isSelected()) {
            final Path entryPath = entry.getPath();
            final String entryRoot = FilenameUtils.getPrefix(entryPath.toString());
            final String relativePath = entryPath.toString().substring(entryRoot.length());
            destPath = rootPath.resolve(relativePath);
        }
        Log.logger.info(strings[43], entry.getId(), destPath);
        // A missing target is created with mkdirs; a failure is only logged and the path is still
        // returned.
        if (!destPath.toFile().exists()) {
            if (!destPath.toFile().mkdirs()) {
                Log.logger.error(strings[92], destPath);
            }
        }
        return destPath;
    }

    private void processRow(final FileEntry row) {
        ++processedCount;
        // Mode 1 rows re-check the allowance for archive or link types; a refusal is only logged,
        // and the row still counts as done.
        if (row.getMode() == 1) {
            final AppSettings s = licenseManager.getSettings();
            if (FileType.isArchive(row.getFileType())) {
                if (!s.isAllowed(strings[51], 1)) {
                    Log.logger.error(strings[109], strings[32]);
                }
            }
            else if (FileType.isLink(row.getFileType())) {
                if (!s.isAllowed(strings[21], 1)) {
                    Log.logger.error(strings[34], strings[21]);
                }
            }
        }
        // Float division, then truncation: 3 of 8 rows gives 37.
        final int percent = (int)(100.0f * processedCount / fileTable.getRowCount());
        progressBar.setValue(percent);
        Log.logger.info(strings[142], row.getName());
        TimeFormatter.setEnabled(Boolean.valueOf(false));
        fileTable.refresh();
        ++currentIndex;
        final FileEntry next = fileTable.getRow(currentIndex);
        // The next row is launched only if it exists and its getIndex is -1; otherwise this
        // callback runs the completion steps.
        if (next != null && next.getIndex() == -1) {
            statusLabel.setText(strings[74] + (currentIndex + 1) + strings[12] + fileTable.getRowCount());
            final Path target = resolveTarget(rootPath, next);
            final var task = new FileProcessTask(optionsDialog.getOptions(), next, next.getListener(), false, target, commentField.getText());
            task.addPropertyChangeListener(next.getListener());
            task.setOnFinished(() -> processRow(next));
            task.execute();
            fileTable.refresh();
            return;
        }
        Log.logger.info(strings[81]);
        // Completion unlocks the controls, restores the idle run button and cursor, and reports
        // the row count.
        setControlsEnabled(false);
        setRunning(true);
        frame.setCursor(Cursor.getPredefinedCursor(0));
        statusLabel.setText(strings[131] + fileTable.getRowCount() + strings[104]);
        fileTable.refresh();
    }

    private static void addPopupMenu(final Component component, final JPopupMenu popup) {
        component.addMouseListener(new PopupTriggerListener(popup));
    }

    /**
     * true gives the idle state: run is enabled when rows exist, with the idle text and icon.
     * false gives the busy text and icon. Icons load at 32 pixels, and at 38 for rollover.
     */
    private void setRunning(boolean started) {
        if (runButton == null) {
            return;
        }
        // The null checks let this run before the status panel or table exists.
        final int rowCount = (fileTable != null) ? fileTable.getRowCount() : 0;
        runButton.setEnabled(started && rowCount > 0);
        runButton.setSelected(false);
        runButton.setText(started ? strings[98] : strings[113]);
        final String iconPath = started ? strings[90] : strings[114];
        runButton.setIcon(IconLoader.loadIcon(iconPath, ICON_SIZE));
        runButton.setRolloverIcon(IconLoader.loadIcon(iconPath, ICON_SIZE + 6));
    }

    static {
        // Decodes the string table: two blocks of length-prefixed chunks, each chunk XORed with the block's key.
        final var encrypted_strings = new String[147];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk length is fixed per block (20, then 17); each later length is read from
        // the character right after the previous chunk.
        int chunkLength = 20;
        // pos starts at -1 and is incremented at the top of each pass, which steps over the length
        // character read at the end of the previous pass.
        int pos = -1;
        int key = 94;
        boolean lastBlock = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                final int mask;
                // The mask cycles through seven values by position within the chunk and is XORed
                // with the block key; in the first block, k = 8 picks mask 85, so that character
                // is XORed with 94 ^ 85 = 11.
                switch (k % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            // Entries are interned, so showError's identity comparisons match table entries.
            encrypted_strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The end of the first block switches to the second block with key 120; the end of the
            // second block stops the loop.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 17;
            pos = -1;
            key = 120;
            lastBlock = true;
        }
        // The table is published before primaryKey and secondaryKey read from it; the resource
        // locator and the license context are created last.
        strings = encrypted_strings;
        primaryKey = strings[32];
        secondaryKey = strings[21];
        settings = new ResourceLocator();
        licenseManager = AppContext.create();
    }
}
