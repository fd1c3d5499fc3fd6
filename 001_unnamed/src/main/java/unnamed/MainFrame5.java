/*
 * Builds a Swing window that gathers scan files from a directory walk, a file drop or a chooser,
 * and lists an entry for each record read from them. Each entry gets a target name from the
 * renaming options, and the window flags entries whose output names or positions collide. The
 * constructor wires each widget to a handler: adding files runs addFile per file and then
 * startConversion, whose BatchTask ends in onBatchFinished. The start button runs runConversion,
 * which starts a FileMoveTask for row 0; each task's completion calls onConversionFinished, which
 * starts the next row while the button stays selected. The instance state outputPath,
 * currentIndex, currentItem and conversionWorker is shared across these callbacks, and the static
 * block fills stringTable, which supplies every label, layout constraint and resource path, and
 * sets flowState, which most loops branch on.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class MainFrame5 {

    /**
     * Read only in the constructor, which always sees this initial false, so the extra button
     * block there is not built.
     */
    private boolean extraButtonEnabled = false;

    JFrame frame;
    /**
     * Stays null until the last step of the constructor; the settings button's listener reads it
     * only when clicked, by which time it is set.
     */
    private OptionsDialog2 settingsDialog = null;
    FileTableModel2 fileTableModel;

    /**
     * Receives property changes from each BatchTask and, during a move chain, a percentage from
     * onConversionFinished.
     */
    private Config progressBar;

    private JTextField outputDirField;
    private JLabel statusLabel;
    private ToggleButton startButton;

    /**
     * Set lazily by chooseInputFiles to the first entry of the first file system root when no
     * directory is known yet.
     */
    private File lastDirectory = null;
    /**
     * Null means no output location has been fixed; addFile then derives one from the first file's
     * parent directory. Clearing or emptying the list resets it to null.
     */
    private Path outputPath = null;
    private JButton browseButton;

    /**
     * The move task for currentItem; replaced for each row and dereferenced by cancelConversion.
     */
    private FileMoveTask conversionWorker;

    /**
     * Row index of the entry being moved; reset to 0 by runConversion and advanced by
     * onConversionFinished.
     */
    private int currentIndex = 0;
    /**
     * Entry being moved; a null value ends the move chain in onConversionFinished.
     */
    private Progress currentItem;
    private ToolbarButton removeButton;
    private JCheckBox normalizeBox;
    private JCheckBox sortBox;
    private JCheckBox renameBox;
    private JCheckBox flagBox;
    private JSpinner startIndexSpinner;
    private JLabel noticeLabel;
    private ToolbarButton clearButton;
    private JButton refreshButton;
    static Border emptyBorder;
    private JCheckBox reverseBox;
    private JTextField suffixField;
    private JRadioButton ascendingButton;
    private JRadioButton descendingButton;
    /**
     * Static and set to 0 in the static initializer before any instance exists; with 0, the loops
     * below run exactly once per table row and take the early returns.
     */
    private static int flowState;

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Builds the window on the event dispatch thread so that all Swing components are created
        // there.
        EventQueue.invokeLater(new MainLauncher());
    }

    /**
     * Create the application.
     */
    public MainFrame5() {

        // A failure to set the look and feel is only logged at debug level, and the default look
        // and feel remains.
        try {
            UIManager.setLookAndFeel(stringTable[65]);
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.stackTraceOf(e));
        }

        frame = new JFrame();

        frame.setTitle(stringTable[48]);
        frame.setBounds(100, 100, 874, 607);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Every layout constraint string comes from stringTable, so layout changes are made there,
        // not here.
        frame.getContentPane().setLayout(
                new MigLayout("", stringTable[73], stringTable[102]));

        JPanel panel_controls = new JPanel();
        frame.getContentPane().add(panel_controls, stringTable[1]);
        panel_controls.setLayout(new MigLayout(stringTable[13],
                stringTable[75], stringTable[69]));

        JPanel panel_toolbar = new JPanel();
        frame.getContentPane().add(panel_toolbar, stringTable[22]);
        panel_toolbar.setLayout(new MigLayout(stringTable[31],
                stringTable[17], stringTable[2]));

        ToolbarButton addFolderButton = new ToolbarButton("",
                stringTable[59], 32, stringTable[114]);
        addFolderButton.setEnabled(false);

        // chooseDirectory returns null when the dialog is cancelled, and then no files are added.
        addFolderButton.addActionListener(e -> {
            Path p = chooseDirectory(Paths.get(System
                    .getProperty(stringTable[72])));
            if (p != null)
                addDirectory(p, stringTable[107]);
        });
        panel_toolbar.add(addFolderButton, stringTable[3]);

        ToolbarButton refreshColorButton = new ToolbarButton("",
                stringTable[32], 32, stringTable[109]);
        refreshColorButton.setEnabled(false);
        panel_toolbar.add(refreshColorButton, stringTable[79]);

        removeButton = new ToolbarButton("", stringTable[62], 32,
                stringTable[49]);
        // The button is enabled again only by onSelectionChanged once rows are selected.
        removeButton.addActionListener(e -> removeSelectedRows());
        removeButton.setEnabled(false);
        panel_toolbar.add(removeButton, stringTable[16]);

        ToolbarButton settingsButton = new ToolbarButton("", stringTable[55],
                32, stringTable[83]);
        // Dereferences settingsDialog at click time, which works because the dialog is created at
        // the end of the constructor.
        settingsButton.addActionListener(
                e -> settingsDialog.setVisible(true));
        panel_toolbar.add(settingsButton, stringTable[110]);

        clearButton = new ToolbarButton("",
                stringTable[10], 32, stringTable[78]);
        // Resetting outputPath lets the next added file choose its own parent directory as the
        // output base.
        clearButton.addActionListener(e -> {
            fileTableModel.clearEntries();
            outputPath = null;
        });

        refreshButton = new ToolbarButton("",
                stringTable[66], 32, stringTable[20]);
        // Re-runs both the name check and the position check without rebuilding the names.
        refreshButton.addActionListener(e -> checkDuplicates());

        panel_toolbar.add(refreshButton, stringTable[91]);
        panel_toolbar.add(clearButton, stringTable[35]);

        //panel for the renaming options
        JPanel panel_renamerBox = new JPanel();
        panel_renamerBox.setLayout(new MigLayout(stringTable[31], stringTable[68], stringTable[106]));

        JPanel panel_files_outer = new JPanel();
        frame.getContentPane().add(panel_files_outer, stringTable[93]);
        panel_files_outer.setLayout(new MigLayout(stringTable[31],
                stringTable[115], stringTable[57]));

        fileTableModel = new FileTableModel2();
        // Selection changes go to a TableSelectionListener holding this frame.
        fileTableModel.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
        JScrollPane panel_files_inner = new JScrollPane(
                fileTableModel.getTable());
        panel_files_inner.setViewportView(fileTableModel.getTable());

        // These four columns are hidden from view, while the visible columns get the width limits
        // below.
        fileTableModel.hideColumn(ColumnId.FILEPATH.getIndex());
        fileTableModel.hideColumn(ColumnId.FILEEXT.getIndex());
        fileTableModel.hideColumn(ColumnId.ID.getIndex());
        fileTableModel.hideColumn(ColumnId.STATE.getIndex());
        // The type column is pinned to 40 pixels; the name and status columns may grow up to 400.
        fileTableModel.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setPreferredWidth(40);
        fileTableModel.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setMaxWidth(40);

        fileTableModel.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setPreferredWidth(100);
        fileTableModel.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setMaxWidth(400);

        fileTableModel.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setPreferredWidth(150);
        fileTableModel.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setMaxWidth(400);

        fileTableModel.getTable().getColumnModel().getColumn(ColumnId.COMMENT.getIndex()).setPreferredWidth(150);

        panel_files_outer.add(panel_files_inner, stringTable[4]);

        if (extraButtonEnabled) {
            JButton extraButton = new JButton(stringTable[80]);
            extraButton.setEnabled(false);
            extraButton.addActionListener(e -> {
            });
            frame.getContentPane().add(extraButton, stringTable[58]);
        }

        //settings for the renaming
        JPanel panel_renamerBox_outer = new JPanel();
        panel_renamerBox_outer.setBorder(new TitledBorder(UIManager.getBorder(stringTable[24]),
                stringTable[11], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

        panel_renamerBox.add(panel_renamerBox_outer, stringTable[28]);
        panel_renamerBox_outer.setLayout(new MigLayout(stringTable[31], stringTable[38], stringTable[19]));

        // Each renaming checkbox calls checkOptions, which may lock normalizeBox and then rebuilds
        // every target name.
        normalizeBox = new JCheckBox(stringTable[37]);
        normalizeBox.addActionListener(e -> checkOptions());
        panel_renamerBox_outer.add(normalizeBox, stringTable[18]);

        sortBox = new JCheckBox(stringTable[89]);
        sortBox.addActionListener(e -> checkOptions());
        // sortBox starts selected, so normalizeBox starts unlocked.
        sortBox.setSelected(true);
        panel_renamerBox_outer.add(sortBox, stringTable[5]);


        renameBox = new JCheckBox(stringTable[92]);
        renameBox.addActionListener(e -> checkOptions());
        panel_renamerBox_outer.add(renameBox, stringTable[42]);

        flagBox = new JCheckBox(stringTable[52]);
        flagBox.addActionListener(e -> checkOptions());
        panel_renamerBox_outer.add(flagBox, stringTable[81]);

        startIndexSpinner = new JSpinner();
        panel_renamerBox_outer.add(startIndexSpinner, stringTable[67]);


        // Values range from 1 to 1000 in steps of 1, starting at 1; the value is the index given
        // to the first row, and row q gets start + q.
        startIndexSpinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));
        // Spinner changes go to a SpinnerChangeListener holding this frame.
        startIndexSpinner.addChangeListener(new SpinnerChangeListener(this));

        reverseBox = new JCheckBox(stringTable[71]);
        reverseBox.addActionListener(e -> checkOptions());
        panel_renamerBox_outer.add(reverseBox, stringTable[44]);

        // The ascending and descending buttons matter only while reverseBox is selected: ascending
        // gives order -1, and any other state gives 1.
        ascendingButton = new JRadioButton(stringTable[108]);
        ascendingButton.addActionListener(e -> checkOptions());
        ascendingButton.setSelected(true);
        panel_renamerBox_outer.add(ascendingButton, stringTable[85]);


        descendingButton = new JRadioButton(stringTable[8]);
        descendingButton.addActionListener(e -> checkOptions());
        panel_renamerBox_outer.add(descendingButton, stringTable[33]);

        suffixField = new JTextField();
        // Typed suffix text is handled by a SuffixKeyListener holding this frame; the text is
        // passed as the last argument to buildName.
        suffixField.addKeyListener(new SuffixKeyListener(this));
        suffixField.setHorizontalAlignment(JTextField.RIGHT);
        suffixField.setText(stringTable[112]);
        panel_renamerBox_outer.add(suffixField, stringTable[117]);
        suffixField.setColumns(10);

        panel_renamerBox.add(new JLabel(stringTable[95]), stringTable[43]);
        this.frame.getContentPane().add(panel_renamerBox, stringTable[70]);

        outputDirField = new JTextField();
        panel_renamerBox.add(outputDirField, stringTable[14]);
        outputDirField.setColumns(10);

        browseButton = new JButton(stringTable[97]);
        // If the dialog is cancelled, chooseOutputDirectory returns the path already in the field,
        // so the field is rewritten with another stringTable entry resolved under it; an empty
        // field text results only from a null path.
        browseButton.addActionListener(e -> {
            Path p = chooseOutputDirectory();
            outputDirField.setText(p == null ? ""
                    : p.resolve(stringTable[60]).toString());

        });

        panel_renamerBox.add(browseButton, stringTable[63]);

        JPanel panel_status = new JPanel();
        this.frame.getContentPane().add(panel_status, stringTable[76]);
        panel_status.setLayout(new MigLayout(stringTable[31], stringTable[34],
                stringTable[23]));

        statusLabel = new JLabel(stringTable[36]);
        panel_status.add(statusLabel, stringTable[64]);

        // The toggle's selected state decides whether onConversionFinished chains to the next row.
        startButton = new ToggleButton(
                stringTable[46], stringTable[116],
                32, stringTable[15]);
        startButton.setText(stringTable[111]);

        panel_status.add(startButton, stringTable[9]);
        startButton.setFont(new Font(stringTable[84], Font.BOLD, 11));
        // A click that deselects cancels the running worker and, with flowState 0, stops there. A
        // click that selects starts the chain from row 0. cancelConversion dereferences
        // conversionWorker, so deselecting relies on runConversion having created one.
        startButton.addActionListener(e -> {
            if (!startButton.isSelected()) {
                cancelConversion();
                if (getFlowState() == 0) {
                    return;
                }
            }
            runConversion();
        });

        // file drop support
        new DropSupport(this.frame.getContentPane(), new FileDropListener(this));
        progressBar = new Config(false);
        progressBar.setup(true, false, false, "", 0);
        panel_status.add(progressBar, stringTable[51]);

        // Kept hidden until runConversion shows it.
        noticeLabel = new JLabel(stringTable[53]);
        noticeLabel.setHorizontalAlignment(JLabel.RIGHT);
        noticeLabel.setVisible(false);
        panel_status.add(noticeLabel, stringTable[25]);
        // Created last; the settings button and startConversion both read it through the field.
        settingsDialog = new OptionsDialog2(this.frame);


    }

    /**
     * Handles selection events on the JTable managing the list of pending files.
     */
    public void onSelectionChanged(JTable table) {
        // Sets the remove button's state and tooltip from the selection size. With flowState 0: 0
        // rows disables the button and sets one tooltip; 1 row enables it and sets another; 3 rows
        // enables it and builds the tooltip from two table entries around the number 3. The early
        // returns stop later lines from overwriting the tooltip.
        int selCount = table.getSelectedRows().length;
        removeButton.setEnabled(false);
        if (selCount > 0) {
            removeButton.setEnabled(true);
            if (selCount > 1) {
                removeButton.setToolTipText(stringTable[6]
                        + selCount + stringTable[96]);
                if (MainFrame5.getFlowState() == 0) {
                    return;
                }
            }
            removeButton.setToolTipText(stringTable[82]);
            if (MainFrame5.getFlowState() == 0) {
                return;
            }
        }
        removeButton.setToolTipText(stringTable[86]);
    }


    /**
     * Removes the entries selected in the JTable from the list.
     */
    public void removeSelectedRows() {
        // getSelectedRows returns ascending indices, and each removal shifts later rows up by one.
        // The offset makes up for this: a selection of 2, 5, 6 removes model rows 2, 4 and 4.
        removeButton.setEnabled(false);
        int[] rows = fileTableModel.getTable().getSelectedRows();

        if (fileTableModel.getTable().getSelectedRows().length > 0) {
            int offset = 0;
            for (int row : rows) {
                row = row - offset;
                fileTableModel.removeEntry(row);
                offset++;
            }
        }
        // An empty list forgets the output location, so the next file added chooses a new one.
        if (fileTableModel.getTable().getRowCount() == 0) {
            outputPath = null;
        }
    }

    /**
     * Ensures that at least one naming option is selected before updateRowNames() runs:
     * if none of the other options is selected, the normalizeBox checkbox is selected and locked.
     */
    public void checkOptions() {
        // With flowState 0, when sort, rename and flag are all unselected, normalize is forced on
        // and disabled, so at least one naming option is always active; selecting any of the three
        // unlocks it again.
        final int flow = MainFrame5.getFlowState();

        // if the other options have been unselected,
        // the normalizeBox checkbox becomes locked.
        if (!sortBox.isSelected() && !renameBox.isSelected() && !flagBox.isSelected()) {
            normalizeBox.setSelected(true);
            normalizeBox.setEnabled(false);
            if (flow != 0) {
                normalizeBox.setEnabled(true);
            }
        } else {
            normalizeBox.setEnabled(true);
        }
        // Names depend on every option, so all rows are rebuilt after any option change.
        updateRowNames();
    }

    /**
     * This method sets the name of every entry in the file list.
     */
    public void updateRowNames() {
        // With flowState 0, q runs from 0 to entryCount - 1, and row q gets index start + q. For
        // example, a start of 5 and three rows gives indexes 5, 6 and 7. An empty list goes
        // straight to the duplicate checks.
        final int flow = MainFrame5.getFlowState();
        final int start = (Integer) startIndexSpinner.getValue();
        int q = 0;
        do {
            if ((flow != 0 && q == 0) || q < fileTableModel.entryCount()) {
                FileEntry entry = (FileEntry) fileTableModel.getEntry(q);
                int index = start + q;

                //get parameters
                int order = 0;
                // order stays 0 unless reverseBox is selected; then it is -1 for ascending and 1
                // otherwise.
                if (reverseBox.isSelected()) {
                    order = ascendingButton.isSelected() ? -1 : 1;
                }
                //set the name
                String name = entry.buildName(index, normalizeBox.isSelected(),
                        sortBox.isSelected(), renameBox.isSelected(),
                        flagBox.isSelected(), order, suffixField.getText());

                entry.setIndex(index);
                entry.setTargetName(name);
            } else {
                // After the last row, names may now collide, so both duplicate checks run before
                // the table is redrawn.
                checkDuplicates();
                fileTableModel.refresh();
                return;
            }
            q++;
        } while (true);
    }

    /**
     * The name check enables or disables the start button; the position check only marks and
     * selects rows.
     */
    private void checkDuplicates() {
        checkNameDuplicates();
        checkPositionDuplicates();
    }

    /**
     * Locks the output and table controls while a conversion runs.
     *
     * @param busy true while busy
     */
    public void setBusy(boolean busy) {
        // Called with true by runConversion and with false when the move chain ends, so the output
        // location and list cannot change mid-run.
        outputDirField.setEnabled(!busy);
        outputDirField.setEditable(!busy);
        browseButton.setEnabled(!busy);
        clearButton.setEnabled(!busy);
        refreshButton.setEnabled(!busy);
    }

    /**
     * Adds all (supported) files from the given directory to the table model.
     */
    private void addDirectory(Path startingDir, String filter) {

        // The filter is given a stringTable prefix unless it already starts with another entry.
        // FileCollector then gathers the matching files during the tree walk, and finish must be
        // called before its files list is read.
        int flow = MainFrame5.getFlowState();
        try {
            Path path = startingDir.toAbsolutePath();
            if (!filter.startsWith(stringTable[26])) {
                filter = stringTable[29] + filter;
            }

            FileCollector collector = new FileCollector(filter);
            Files.walkFileTree(path, collector);
            collector.finish();

            // Because outputPath is taken from the field here, addFile finds it non-null and keeps
            // the field's location instead of the file's parent directory.
            outputPath = Paths.get(outputDirField.getText());

            // New rows continue the numbering after the existing rows: with a start of 1 and 4
            // rows already listed, the first new index is 5.
            int index = (Integer) startIndexSpinner.getValue() + fileTableModel.entryCount();
            int offset = 0;

            Iterator<?> iterator = collector.files.iterator();
            boolean first = flow != 0;
            while (first || iterator.hasNext()) {
                first = false;
                File file = new File((String) iterator.next());

                // addFile returns how many entries it added, so the offset moves forward by the
                // number of records in each file, not by one per file.
                offset += addFile(file, index + offset);
            }

            // An IOException from the walk skips this call; it is only logged.
            startConversion();

        } catch (IOException ex) {
            AppLog.logger.debug(AppLog.stackTraceOf(ex));
        }
    }

    /**
     * Adds all (supported) files of the given list to the table model.
     */
    public void addFiles(File[] files) {

        // Uses the same numbering as addDirectory: the spinner value plus the current entry count,
        // moved forward by each file's record count.
        int index = (Integer) startIndexSpinner.getValue()
                + fileTableModel.entryCount();
        int flow = MainFrame5.getFlowState();
        int offset = 0;
        boolean first = flow != 0;
        for (int n = 0; first || n < files.length; n++) {
            first = false;

            offset += addFile(files[n], index + offset);

        }
        // Runs the batch task once after every dropped file has been added.
        startConversion();


    }

    /**
     * Adds the entries for the given file to the table.
     *
     * @return the number of entries added
     */
    private int addFile(File file, int index) {
        // Returns the number of entries added; a missing file or an unrecognized extension yields
        // 0. Extensions are compared case-insensitively against three stringTable entries, and
        // only the E57RGBBW type reaches the record loop.
        int result = 0;
        int flow = MainFrame5.getFlowState();
        //check the file
        if (file.exists()) {
            //retrieve extension
            String name = FilenameUtils.getBaseName(file.getName());
            String ext = FilenameUtils.getExtension(file.getName());
            FileType fileType = FileType.UNDEFINED;
            if (ext.equalsIgnoreCase(stringTable[113])) {
                fileType = FileType.PTX;
            }
            if (ext.equalsIgnoreCase(stringTable[7])) {
                fileType = FileType.PANO;
            }
            if (ext.equalsIgnoreCase(stringTable[12])) {
                fileType = FileType.E57RGBBW;
            }

            if (fileType != FileType.UNDEFINED) {
                String baseName = name;
                Path absParentDir = file
                        .toPath().getParent()
                        .toAbsolutePath();
                // The first recognized file fixes the output location as a stringTable entry
                // resolved under its own parent directory.
                if (outputPath == null) {
                    outputPath = absParentDir
                            .resolve(stringTable[30]);
                    outputDirField.setText(outputPath.toString());
                }

                //set the output

                if (!outputDirField.getText().equalsIgnoreCase(
                        outputPath.toString())) {
                    outputDirField.setText(outputPath.toString());
                }

                if (fileType == FileType.E57RGBBW) {

                    // The grayscale option is passed to both the reader and each entry, so an
                    // entry matches how its layers were read.
                    boolean grayscale = settingsDialog.getOptions().grayscale;
                    Iterator<?> records = E57Reader.open(file, grayscale).getLayers().iterator();

                    boolean first = flow != 0;
                    while (first || records.hasNext()) {
                        first = false;
                        ScanPoint rec = (ScanPoint) records.next();
                        // Each layer becomes its own row: an index of 5 with three layers gives
                        // rows 5, 6 and 7, and the method returns 3.
                        int recordIndex = index + result;
                        FileEntry entry = new FileEntry(
                                fileTableModel, file,
                                rec.name, baseName, recordIndex,
                                grayscale);

                        //set the target name with appropriate renaming options
                        int order = 0;
                        if (reverseBox.isSelected()) {
                            order = ascendingButton.isSelected() ? -1 : 1;
                        }
                        String n = entry.buildName(recordIndex, normalizeBox.isSelected(),
                                sortBox.isSelected(), renameBox.isSelected(),
                                flagBox.isSelected(), order, suffixField.getText());

                        //set the output file name
                        entry.setIndex(recordIndex);
                        entry.setTargetName(n);
                        fileTableModel.addEntry(entry);
                        result++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This method performs a check over all entries in the list
     * for output name duplicates.
     */
    private void checkNameDuplicates() {
        // With flowState 0, each row is looked up against the OUTPUTNAME column. If no match is
        // found, a stale DUPLICATENAME mark is reset to READY and any other state is left alone.
        // If a match is found, the row and its match are both marked, and the conflict is counted.
        int rowIndex = 0;
        int flow = MainFrame5.getFlowState();
        int conflicts = 0;
        do {
            if ((flow != 0 && rowIndex == 0) || rowIndex < fileTableModel.entryCount()) {
                Progress file1 = fileTableModel.getEntry(rowIndex);
                Progress dublicate1 = fileTableModel.findDuplicate(file1.getOutputName(),
                        ColumnId.OUTPUTNAME.getIndex(), file1);

                check:
                {
                    if (dublicate1 == null) {
                        if (file1.getState() != RowStatus.DUPLICATENAME.getCode()) {
                            break check;
                        }
                        file1.setState(RowStatus.READY.getCode());
                        if (flow == 0) {
                            break check;
                        }
                    }
                    // A pair is counted once from each side, but only whether conflicts is above
                    // zero matters.
                    conflicts++;
                    if (file1.getState() != RowStatus.DUPLICATENAME.getCode()) {
                        file1.setState(RowStatus.DUPLICATENAME.getCode());
                    }
                    if (dublicate1.getState() != RowStatus.DUPLICATENAME.getCode()) {
                        dublicate1.setState(RowStatus.DUPLICATENAME.getCode());
                    }
                }
            } else {
                // Any name conflict disables the start button; none re-enables it. This is the
                // only place outside the run callbacks that re-enables the button.
                if (conflicts > 0) {
                    startButton.setEnabled(false);
                    if (flow == 0) {
                        return;
                    }
                }
                startButton.setEnabled(true);

                return;
            }
            rowIndex++;
        } while (true);
    }

    /**
     * This method performs a check over all entries in the list for position duplicates.
     */
    private void checkPositionDuplicates() {
        // Runs in two passes: the first clears every DUPLICATEPOSITION mark back to READY, so
        // marks from a previous check don't persist; the second marks fresh collisions.
        String geoms;
        int flow = MainFrame5.getFlowState();
        int conflicts = 0;
        Progress file = null;
        int rowIndex = 0;

        do {
            if ((flow != 0 && rowIndex == 0) || rowIndex < fileTableModel.entryCount()) {
                file = fileTableModel.getEntry(rowIndex);
                if (file.getState() == RowStatus.DUPLICATEPOSITION.getCode()) {
                    file.setState(RowStatus.READY.getCode());
                }

            } else {
                break;
            }
            rowIndex++;
        } while (true);


        for (int i = 0; i < fileTableModel.entryCount(); i++) {

            file = fileTableModel.getEntry(i);
            geoms = file.getPosition();


            // Rows whose position equals this stringTable entry are never compared.
            if (geoms.equals(stringTable[54])) {
                continue;
            }
            // Rows already marked are skipped, and only the row that findDuplicate returns is
            // marked, not the row being checked.
            if (file.getState() == RowStatus.DUPLICATEPOSITION.getCode()) {
                continue;
            }

            Progress dublicate = fileTableModel.findDuplicate(geoms,
                    ColumnId.POSITION.getIndex(), file);

            if (dublicate != null) {
                conflicts++;
                if (dublicate.getState() != RowStatus.DUPLICATEPOSITION
                        .getCode()) {
                    dublicate.setState(RowStatus.DUPLICATEPOSITION
                            .getCode());
                }
            }

        }

        // All marked rows are selected so that they stand out, replacing the user's selection.
        if (conflicts > 0) {
            fileTableModel.getTable().clearSelection();

            for (int ii = 0; ii < fileTableModel.entryCount(); ii++) {
                file = fileTableModel.getEntry(ii);
                if (file.getState() == RowStatus.DUPLICATEPOSITION.getCode()) {
                    fileTableModel.getTable().addRowSelectionInterval(ii, ii);
                }
            }
        }
    }

    /**
     * Opens the file chooser at the given path
     */
    private Path chooseDirectory(Path startingDir) {

        // Returns null when the dialog is cancelled. If the approved selection does not exist, its
        // parent directory is returned instead.
        File file = null;

        File currentLocation = startingDir.toFile();

        ThemedFileChooser chooser = new ThemedFileChooser();
        chooser.setFileSelectionMode(ThemedFileChooser.DIRECTORIES_ONLY);
        chooser.setCurrentDirectory(currentLocation);

        chooser.setDialogTitle(Messages.getText(stringTable[104]));
        chooser.setApproveButtonText(stringTable[101]);

        int result = chooser.showOpenDialog(frame);
        switch (result) {
            case JFileChooser.APPROVE_OPTION:

                if (chooser.getSelectedFile() != null) {
                    if (chooser.getSelectedFile().exists()) {
                        file = chooser.getSelectedFile();
                    } else {
                        file = new File(chooser.getSelectedFile().getParent());
                    }
                }
                break;
            default:
                file = null;
        }
        chooser.removeAll();
        chooser.setVisible(false);
        if (file == null) {
            return null;
        }
        return file.toPath();
    }


    /**
     * shows file chooser dialog.
     */
    private static File[] chooseFiles(File startingDir, String fileExt, String fileExtDesc) {
        // Returns null unless the user approves. The chooser starts in startingDir, runs a
        // stringTable-named action from its action map, allows multiple selection and filters by
        // the given extension.
        File[] retVal = null;
        JFileChooser chooser = new JFileChooser(startingDir);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.getActionMap().get(stringTable[39])
                .actionPerformed(null);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileNameExtensionFilter(fileExtDesc, fileExt));
        if (chooser.showOpenDialog(chooser) == JFileChooser.APPROVE_OPTION) {
            retVal = chooser.getSelectedFiles();
        }
        return retVal;

    }

    /**
     * Opens a filechooser
     */
    private File[] chooseInputFiles() {
        // Falls back to the first child of the first file system root when no directory has been
        // used yet.
        if (this.lastDirectory == null) {
            this.lastDirectory = FileSystemView.getFileSystemView().getRoots()[0]
                    .listFiles()[0];
        }
        return chooseFiles(lastDirectory, stringTable[50], stringTable[56]);
    }

    /**
     * Opens a dialog to choose the output location
     */
    private Path chooseOutputDirectory() {
        // The current field text becomes outputPath and the dialog's starting point. A cancelled
        // dialog returns that same path, and a chosen one is made absolute.
        outputPath = Paths.get(outputDirField.getText());

        Path retVal = outputPath;
        Path dir = chooseDirectory(outputPath);
        if (dir != null) {
            retVal = dir.toAbsolutePath();
        }
        return retVal;
    }


    /**
     * Shows a wait cursor and disables the start button while the BatchTask processes the model
     * with the current settings. onBatchFinished undoes both when the task calls its done
     * callback.
     */
    private void startConversion() {
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        startButton.setEnabled(false);
        startButton.setText(stringTable[27]);


        BatchTask task2 = new BatchTask(settingsDialog.getOptions(),
                fileTableModel, progressBar);

        // progressBar is both passed to the task and registered as its property change listener.
        task2.addPropertyChangeListener(progressBar);
        final PropertyMap props = new PropertyMap();
        task2.setOnDone(() -> onBatchFinished(props));
        task2.execute();


    }

    //This Method is called after the BatchTask has finished
    private void onBatchFinished(final PropertyMap props) {
        // Redraws the table, re-runs the duplicate checks and shows the entry count in the status
        // label before the start button is re-enabled.
        System.out.println(stringTable[99]);

        fileTableModel.refresh();
        checkDuplicates();
        String stat = stringTable[77] + fileTableModel.entryCount();

        statusLabel.setText(stat);
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        startButton.setEnabled(true);
        startButton.setText(stringTable[41]);


    }

    private void runConversion() {
        // Requires at least one row, because row 0 becomes currentItem without a check.
        setBusy(true);
        noticeLabel.setVisible(true);
        int flow = MainFrame5.getFlowState();
        outputPath = Paths.get(outputDirField.getText());
        // The log file goes in the directory that holds this class's code source location, after
        // one stringTable entry in the path is replaced with a space.
        String filePath = new File(
                this.getClass().getProtectionDomain().getCodeSource()
                        .getLocation().getPath()).getAbsolutePath();
        filePath = filePath.replace(stringTable[105], " ");
        Path logPath = Paths.get(filePath.substring(0, filePath.lastIndexOf(File.separator)));
        AppLog.setLogFile(logPath.resolve(stringTable[98]));


        startButton.setEnabled(false);
        String buttonTxt = stringTable[40];

        startButton.setText(buttonTxt);

        URL url = this.getClass().getClassLoader()
                .getResource(stringTable[74]);
        // Icons are loaded at size 32 for normal and 38 for rollover.
        startButton.setIcon(IconLoader.loadIcon(url, 32));
        startButton.setRolloverIcon(IconLoader.loadIcon(url, 38));

        currentIndex = 0;
        progressBar.setProgress(currentIndex);
        currentItem = fileTableModel.getEntry(currentIndex);
        // The status combines the 1-based row number and the total; for row 0 of 4 rows it
        // contains 1 and 4.
        String status = stringTable[88] + (currentIndex + 1)
                + stringTable[87]
                + fileTableModel.entryCount();
        statusLabel.setText(status);

        //check for existence of the output directory
        boolean exists = true;

        // Creates the output directory with any missing parents. If creation fails, the path is
        // shown in the status label and, with flowState 0, no worker starts.
        if (!outputPath.toFile().exists()) {
            exists = outputPath.toFile().mkdirs();
        }
        if (!exists) {
            String path = outputPath.toString();
            String message = stringTable[45] + path;
            statusLabel.setText(message);
            if (flow == 0) {
                return;
            }
        }


        //creating and starting the conversion
        conversionWorker = new FileMoveTask(currentItem,
                currentItem.getStatusListener(), outputPath);
        conversionWorker.addPropertyChangeListener(currentItem.getStatusListener());

        conversionWorker
                .appendLog(stringTable[0]
                                + currentItem.getSource().toString()
                                + stringTable[100]
                                + outputPath,
                        outputPath);

        final PropertyMap properties1 = new PropertyMap();
        // Each worker's completion calls onConversionFinished, which starts the next worker, so
        // rows move one at a time.
        conversionWorker.setOnDone(() -> onConversionFinished(properties1));
        conversionWorker.execute();
    }


    /**
     * Called when a conversion worker has finished; starts the next entry
     * as long as the start button stays selected.
     *
     * @param props
     */
    public void onConversionFinished(final PropertyMap props) {
        // Entries with a positive state are set to 100 when their worker finishes. While the start
        // button stays selected, the index advances and the progress is currentIndex * 100 /
        // entryCount, truncated: the first of 3 rows done gives 33.
        int flow = MainFrame5.getFlowState();

        //flag the entry as done
        if (currentItem != null) {
            if (currentItem.getState() > 0) {
                currentItem.setState(100);
            }
        }
        fileTableModel.refresh();
        // Deselecting the button or getting no entry back ends the chain through the else branch
        // below.
        if (startButton.isSelected()) {
            //move on to the next entry
            currentIndex = currentIndex + 1;
            int value = (int) (currentIndex * 100f / fileTableModel.entryCount());
            progressBar.setProgress(value);
            currentItem = fileTableModel.getEntry(currentIndex);
            if (flow != 0) {
                currentItem = null;
            }

        } else {
            currentItem = null;
        }

        if (currentItem != null) {
            statusLabel.setText(stringTable[103] + (currentIndex + 1)
                    + stringTable[94]
                    + fileTableModel.entryCount());
            if (conversionWorker != null) {
                conversionWorker = null;
            }
            Path out = null;
            // When the output field is hidden, the next worker gets a null output path.
            if (outputDirField.isVisible()) {
                out = outputPath;
            }

            conversionWorker = new FileMoveTask(currentItem,
                    currentItem.getStatusListener(), out);
            conversionWorker.addPropertyChangeListener(currentItem.getStatusListener());
            final PropertyMap properties2 = new PropertyMap();
            conversionWorker.setOnDone(() -> onConversionFinished(properties2));
            conversionWorker.execute();

            if (flow == 0) {
                fileTableModel.refresh();
            }
        } else {
            // End of the chain: unlocks the controls, resets the toggle, its text and icons, and
            // restores the default cursor.
            System.out.println(stringTable[61]);
            setBusy(false);
            startButton.setEnabled(true);
            startButton.setSelected(false);
            String s = stringTable[47];
            startButton.setText(s);

            URL url = this.getClass().getClassLoader()
                    .getResource(stringTable[21]);
            startButton.setIcon(IconLoader.loadIcon(url, 32));
            startButton.setRolloverIcon(IconLoader.loadIcon(url, 38));

            frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            s = stringTable[90];
            statusLabel.setText(s);
            fileTableModel.refresh();
        }
    }

    /**
     * Called in ActionListener of startButton to cancel the conversion
     */
    public void cancelConversion() {
        // Passes true to cancel. The button's listener calls this only on a deselecting click.
        conversionWorker.cancel(true);
    }


    public static void setFlowState(int flow) {
        MainFrame5.flowState = flow;
    }

    public static int getFlowState() {
        return MainFrame5.flowState;
    }

    public static int getFlagOffset() {
        return flowMarker();
    }

    public static int getScreenFlag() {
        return flowMarker();
    }

    /**
     * Returns 81 while flowState is 0 and 0 otherwise; getFlagOffset and getScreenFlag both return
     * this value.
     */
    public static int flowMarker() {
        if (getFlowState() == 0) {
            return 81;
        }
        return 0;
    }

    /**
     * Filled once by the static initializer; its indexes are used throughout for labels, layout
     * constraints, file filters and resource paths.
     */
    private static final String[] stringTable;

    static {
        // decodes the string table
        String[] table = new String[118];
        // Reads encoded text as chunks, each preceded by a character giving its length. Each
        // character is XORed with the key XORed with one of seven masks picked by its position mod
        // 7, and the interned result is stored at the next table slot.
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0018';
        int position = -1;
        // Sets flowState to 0 before any instance or loop can read it.
        setFlowState(0);
        outer:
        while (true) {
            int key = 4;
            position++;
            if (encoded.isEmpty()) break;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int checkDone;
                if (charCount <= 1) {
                    checkDone = 0;
                } else {
                    checkDone = 1;
                }
                while (true) {
                    if (checkDone != 0) {
                        if (limit <= charIndex) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    table[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    // When the first source runs out, the second source is loaded
                                    // with key 49 and a first chunk length of 8; mode 0 then ends
                                    // the whole loop once that source runs out.
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\b';
                                    position = -1;
                                    break;
                            }
                            key = 49;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int shiftKey = chunkKey;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char original = target[targetIndex];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 45;
                                break;
                            case 1:
                                mask = 110;
                                break;
                            case 2:
                                mask = 29;
                                break;
                            case 3:
                                mask = 102;
                                break;
                            case 4:
                                mask = 61;
                                break;
                            case 5:
                                mask = 99;
                                break;
                            default:
                                mask = 38;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (shiftKey ^ mask));
                        charIndex++;
                        if (chunkKey != 0) {
                            checkDone = 1;
                            break;
                        }
                        shiftKey = chunkKey;
                        target = buffer;
                        targetIndex = chunkKey;
                    }
                }
            }
        }

        stringTable = table;
        // A 7-pixel empty border on every side, created once for shared use.
        MainFrame5.emptyBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
    }
}
