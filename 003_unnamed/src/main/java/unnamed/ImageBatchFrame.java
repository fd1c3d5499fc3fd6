/*
 * Builds the Swing window of a batch tool over scanned items: the user picks or drops an input
 * folder, a background ScanTask scans it, and a ProcessTask started from the start button works
 * through the item list with a thread count taken from a text field. The four mode radio buttons
 * share one ButtonGroup, and selecting one calls updateState(0), which runs that mode's action and
 * sets the start button from its result. The busy flag, totalCount, the progress widgets and the
 * log are package-private state shared with the background tasks; waitForTasks polls their futures
 * and clears busy. All captions, fonts and layout constraints come from the strings table, which
 * the static initializer fills before any instance exists. The static processItem and rotateImage
 * do the per-item file work and report through the logger or a message consumer.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import annotations.NotNull;

import pointcloud.Canvas;
import pointcloud.ColorSpace;
import pointcloud.ImageExporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * Main window of the batch tool. It lets the user choose an input folder,
 * filter the loaded items, pick one of the option panels and start the
 * processing, with progress feedback and a log area.
 */
public class ImageBatchFrame extends JFrame {

    /**
     * Serial version UID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instance created by {@link #main(String[])}.
     */
    private static ImageBatchFrame window;

    /**
     * Items currently loaded.
     */
    private List<BaseScan> items = null;

    /**
     * Items whose names start with the text of the search field.
     */
    private List<BaseScan> filteredItems = null;

    /**
     * Folder of the loaded items; used as start directory of the chooser.
     */
    File selectedFile = null;

    /**
     * Filled by the static initializer from the strings table.
     */
    static String versionText;

    /**
     * Number of tasks in the current run; waitForTasks subtracts the count of unfinished futures
     * from it to get the finished count.
     */
    int totalCount = 0;

    private JButton browseInputButton;

    private JButton browseOutputButton;

    private JButton clearLogButton;

    /**
     * Enabled by updateState and loadFiles, and disabled by processItems at the start of every
     * run.
     */
    JButton startButton;

    private JButton exitButton;

    /**
     * Written by waitForTasks while tasks run and set to 100 when they are all done.
     */
    JProgressBar progressBar;

    private JTextField inputField;

    /**
     * Set to the same path as the input field whenever an input folder is chosen or dropped;
     * renameFiles searches this folder.
     */
    JTextField outputField;

    /**
     * Text appended to each item's base name when renameFiles matches output files; other classes
     * reach it through getSuffixField.
     */
    JTextField suffixField;

    /**
     * Static and created in main after the window, so chooseInputDirectory and
     * chooseOutputDirectory depend on main having run.
     */
    private static FileChooser fileChooser;

    private JLabel countLabel;

    private JLabel outputLabel;

    JLabel progressLabel;

    private JPanel optionsPanel;

    /**
     * One of the four mode buttons in modeGroup; its action starts a new scan through
     * updateState(0).
     */
    JRadioButton scanModeRadio;

    /**
     * Selecting this mode runs renameFiles, and the start button is enabled only if at least one
     * file matched.
     */
    JRadioButton renameModeRadio;

    /**
     * Selecting this mode always enables the start button.
     */
    JRadioButton mergeModeRadio;

    JLabel statusLabel;

    private JLabel sizeLabel;

    private JLabel qualityLabel;

    /**
     * Uses the model built in the constructor: 0.1 to 2.0 in steps of 0.1.
     */
    JSpinner scaleSpinner;

    /**
     * Starts selected; toggling it enables or disables filterOptionCheckBox and always clears that
     * box.
     */
    JCheckBox filterCheckBox;

    JCheckBox filterOptionCheckBox;

    JCheckBox overwriteCheckBox;

    private JScrollPane logScrollPane;

    private JTextArea logArea;

    private JPanel scanOptionsPanel;

    private JPanel scanPanel;

    private JPanel renamePanel;

    private JPanel copyPanel;

    /**
     * Groups the mode radio buttons so that only one is selected.
     */
    private final ButtonGroup modeGroup = new ButtonGroup();

    private JPanel bottomPanel;

    private JPanel inputPanel;

    private JCheckBox searchToggleCheckBox;

    private JTextField searchField;

    /**
     * After a search runs, this button is disabled; that disabled state, together with a selected
     * search toggle, is how loadFiles and the start button tell that filteredItems is in effect.
     */
    JButton searchRunButton;

    JLabel searchCountLabel;

    private JLabel searchLabel;

    private JLabel widthLabel;

    private JLabel suffixLabel;

    private JLabel separatorLabel;

    /**
     * Range 1 to 50, starting at 4.
     */
    JSpinner sizeSpinner;

    /**
     * Range 1 to 50, starting at 1.
     */
    JSpinner countSpinner;

    /**
     * Range 0 to 20 in whole steps, starting at 1.0.
     */
    JSpinner ratioSpinner;

    private JLabel thresholdLabel;

    /**
     * Set when a scan starts and cleared when the processing tasks finish.
     */
    boolean busy = false;

    /**
     * A ScanFileFilter set in the static initializer; collectFiles passes it to listFiles at every
     * folder level.
     */
    private static final FileFilter imageFilter;

    /**
     * Pool of exactly one thread, created in the static initializer, so tasks submitted to it run
     * one after another.
     */
    static final ExecutorService executor;

    /**
     * Forwards messages to the log area.
     */
    Consumer<String> logConsumer = message -> {
        // Hands each message to log, so the static processItem can write into this frame's log
        // area through its consumer parameter.
        log(message);
    };

    private JPanel subOptionsPanel;

    JCheckBox invertCheckBox;

    /**
     * Range 0 to 255, starting at 0.
     */
    JSpinner minValueSpinner;

    private JLabel minValueLabel;

    private JLabel maxValueLabel;

    /**
     * Range 0 to 255, starting at 245.
     */
    JSpinner maxValueSpinner;

    private JPanel colorPanel;

    /**
     * Starts selected; other classes read it through getTrimCheckBox.
     */
    JCheckBox trimCheckBox;

    private JPanel customPanel;

    JRadioButton customModeRadio;

    private JLabel customLabel;

    /**
     * Read by processItems as the thread count: an empty field or a non-number gives 1.
     */
    private JTextField threadCountField;

    /**
     * Holds the ScanFormat constants; startProcessing reads the selected one for each scan.
     */
    JComboBox formatCombo;

    private JLabel formatLabel;

    /**
     * Initializes the batch processing frame and sets up the user interface.
     */
    public ImageBatchFrame() {
        // Only used at the end of the constructor, to decide whether Diagnostics.check runs.
        String info = RuntimeInfo.get();
        /*
        Set a custom icon for the frame
         */
        setIconImage(ImageFiles.loadIcon(ImageBatchFrame.class, strings[135]));

        /*
        Initialize Look and Feel
         */
        Properties properties = new Properties();
        // Theme keys and values from the strings table are given to AluminiumLookAndFeel.setTheme
        // before the look and feel is installed, so the theme is in place when it is applied.
        properties.put(strings[140], "");
        properties.put(strings[45], strings[133]);
        properties.put(strings[72], strings[61]);
        properties.put(strings[53], strings[61]);
        properties.put(strings[153], strings[101]);
        properties.put(strings[143], strings[89]);
        properties.put(strings[5], strings[25]);

        // A failure here is only logged at debug level, and the window is still built with
        // whatever look and feel is active.
        try {
            AluminiumLookAndFeel.setTheme(properties);
            UIManager.setLookAndFeel(strings[69]);
        } catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
        }

        /*
        Basic window setup
         */
        setTitle(strings[147]);
        // main later replaces this with DISPOSE_ON_CLOSE for the instance it creates.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("", strings[97], strings[118]));

        /*
        Create the input panel
         */
        inputPanel = new JPanel();
        inputPanel.setLayout(new MigLayout("", strings[100], strings[31]));
        // Drops on the panel and drops on the text field go to two different listeners; the field
        // gets its own target below.
        new FileDropTarget(inputPanel, new InputPanelDropListener(this));
        getContentPane().add(inputPanel, strings[96]);

        /*
        Add components to the input panel
         */
        JLabel inputLabel = new JLabel(strings[60]);
        inputPanel.add(inputLabel, strings[151]);

        statusLabel = new JLabel(strings[8]);
        inputPanel.add(statusLabel, strings[36]);
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusLabel.setFont(new Font(strings[81], Font.BOLD, 12));
        statusLabel.setForeground(Color.DARK_GRAY);

        inputField = new JTextField();
        inputPanel.add(inputField, strings[92]);
        inputField.setFont(new Font(strings[81], Font.PLAIN, 10));
        inputField.addKeyListener(new InputKeyListener(this));
        inputField.setColumns(10);

        new FileDropTarget(inputField, new InputFieldDropListener(this));

        browseInputButton = new JButton(strings[107]);
        // chooseInputDirectory ends with updateState(1), so a rescan starts even when the dialog
        // is cancelled.
        browseInputButton.addActionListener((ActionEvent event) -> {
            chooseInputDirectory();
        });
        inputPanel.add(browseInputButton, strings[22]);

        searchToggleCheckBox = new JCheckBox(strings[73]);
        // The four search widgets are always shown or hidden together, following the toggle; the
        // same state is applied once at construction further down.
        searchToggleCheckBox.addActionListener((event) -> {
            searchField.setVisible(searchToggleCheckBox.isSelected());
            searchRunButton.setVisible(searchToggleCheckBox.isSelected());
            searchCountLabel.setVisible(searchToggleCheckBox.isSelected());
            searchLabel.setVisible(searchToggleCheckBox.isSelected());
        });
        inputPanel.add(searchToggleCheckBox, strings[79]);

        formatLabel = new JLabel(strings[7]);
        inputPanel.add(formatLabel, strings[90]);

        formatCombo = new JComboBox<>();
        // The listener is attached before the model is set, so setSelectedIndex(2) already
        // notifies FormatItemListener during construction; index 2 is the third ScanFormat
        // constant, so the enum must have at least three.
        formatCombo.addItemListener(new FormatItemListener(this));
        formatCombo.setModel(new DefaultComboBoxModel<>(ScanFormat.values()));
        formatCombo.setSelectedIndex(2);
        inputPanel.add(formatCombo, strings[46]);

        searchLabel = new JLabel(strings[9]);
        inputPanel.add(searchLabel, strings[67]);

        filterCheckBox = new JCheckBox(strings[63]);
        inputPanel.add(filterCheckBox, strings[49]);
        // Starts selected, and the listener below ties filterOptionCheckBox to it.
        filterCheckBox.setSelected(true);
        filterCheckBox.addActionListener((event) -> {
            filterOptionCheckBox.setEnabled(filterCheckBox.isSelected());
            filterOptionCheckBox.setSelected(false);
        });

        filterOptionCheckBox = new JCheckBox(strings[41]);
        inputPanel.add(filterOptionCheckBox, strings[125]);
        filterOptionCheckBox.setEnabled(true);
        filterOptionCheckBox.setSelected(false);

        searchField = new JTextField();
        searchField.addKeyListener(new SearchKeyListener(this));
        searchField.setFont(new Font(strings[81], Font.BOLD, 12));
        searchField.setHorizontalAlignment(SwingConstants.CENTER);
        inputPanel.add(searchField, strings[148]);
        searchField.setColumns(10);

        searchCountLabel = new JLabel(strings[2]);
        searchCountLabel.setFont(new Font(strings[81], Font.PLAIN, 11));
        inputPanel.add(searchCountLabel, strings[155]);

        searchRunButton = new JButton(strings[84]);
        searchRunButton.addActionListener((event) -> {
            // The search text is upper-cased here and filterItems upper-cases each name, so
            // matching is a case-insensitive prefix test: "ab" becomes "AB" and keeps "Abc01" but
            // not "xab". Disabling the button marks the filter as applied for the start button.
            filteredItems = filterItems(items, searchField.getText().toUpperCase());
            searchRunButton.setEnabled(false);
            searchCountLabel.setText(strings[21] + filteredItems.size());
            searchCountLabel.setFont(new Font(strings[82], Font.BOLD, 11));
        });

        inputPanel.add(searchRunButton, strings[115]);
        // Puts the search widgets in line with the toggle's initial state, which is unselected.
        searchRunButton.setVisible(searchToggleCheckBox.isSelected());
        searchCountLabel.setVisible(searchToggleCheckBox.isSelected());
        searchField.setVisible(searchToggleCheckBox.isSelected());
        searchLabel.setVisible(searchToggleCheckBox.isSelected());

        optionsPanel = new JPanel();
        getContentPane().add(optionsPanel, strings[116]);
        optionsPanel.setLayout(new MigLayout("", strings[145], strings[112]));
        // Range 0.1 to 2.0 with step 0.1; it is given to scaleSpinner once that spinner is
        // created.
        SpinnerNumberModel revertingModel = new SpinnerNumberModel(1.10f, 0.1, 2.0, 0.1f);
        scanPanel = new JPanel();
        scanPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        optionsPanel.add(scanPanel, strings[56]);
        scanPanel.setLayout(new MigLayout(strings[65], strings[39], strings[59]));
        scanModeRadio = new JRadioButton(strings[114]);
        // Enables the panel of the now-selected mode, then updateState(0) starts a fresh scan of
        // the input folder.
        scanModeRadio.addActionListener((event) -> {
            setOptionsEnabled(true);
            updateState(0);
        });
        modeGroup.add(scanModeRadio);
        scanPanel.add(scanModeRadio, strings[33]);
        scanOptionsPanel = new JPanel();
        scanPanel.add(scanOptionsPanel, strings[126]);
        scanOptionsPanel.setLayout(new MigLayout("", strings[163], strings[164]));

        trimCheckBox = new JCheckBox(strings[29]);
        trimCheckBox.setSelected(true);
        scanOptionsPanel.add(trimCheckBox, strings[57]);

        sizeLabel = new JLabel(strings[146]);
        scanOptionsPanel.add(sizeLabel, strings[162]);

        countSpinner = new JSpinner();
        countSpinner.setModel(new SpinnerNumberModel(1, 1, 50, 1));
        countSpinner.setToolTipText(strings[142]);
        scanOptionsPanel.add(countSpinner, strings[87]);

        countLabel = new JLabel("");
        scanOptionsPanel.add(countLabel, strings[13]);

        widthLabel = new JLabel(strings[20]);
        scanOptionsPanel.add(widthLabel, strings[77]);
        sizeSpinner = new JSpinner();
        sizeSpinner.setToolTipText(strings[132]);
        sizeSpinner.setModel(new SpinnerNumberModel(4, 1, 50, 1));
        scanOptionsPanel.add(sizeSpinner, strings[24]);

        thresholdLabel = new JLabel(strings[156]);
        scanOptionsPanel.add(thresholdLabel, strings[149]);

        qualityLabel = new JLabel(strings[159]);
        scanOptionsPanel.add(qualityLabel, strings[32]);

        scaleSpinner = new JSpinner();
        scanOptionsPanel.add(scaleSpinner, strings[40]);
        scaleSpinner.setModel(revertingModel);

        renamePanel = new JPanel();
        renamePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        optionsPanel.add(renamePanel, strings[10]);

        renameModeRadio = new JRadioButton(strings[70]);

        // updateState(0) then runs renameFiles, which logs every match and leaves the start button
        // disabled when none is found.
        renameModeRadio.addActionListener((event) -> {
            setOptionsEnabled(true);
            updateState(0);
        });

        renamePanel.setLayout(new MigLayout(strings[76], strings[138], strings[136]));
        modeGroup.add(renameModeRadio);
        renamePanel.add(renameModeRadio, strings[14]);
        suffixLabel = new JLabel(strings[28]);
        renamePanel.add(suffixLabel, strings[102]);

        outputField = new JTextField("");
        renamePanel.add(outputField, strings[15]);
        browseOutputButton = new JButton(strings[16]);
        // Opens the chooser near the current input folder and only changes the output field.
        browseOutputButton.addActionListener((event) -> {
            chooseOutputDirectory();
        });
        outputField.setFont(new Font(strings[81], Font.PLAIN, 10));
        outputField.addKeyListener(new OutputKeyListener(this));

        renamePanel.add(browseOutputButton, strings[38]);
        separatorLabel = new JLabel(strings[105]);
        renamePanel.add(separatorLabel, strings[91]);
        JLabel extraLabel = new JLabel(strings[98]);
        renamePanel.add(extraLabel, strings[129]);
        suffixField = new JTextField(strings[48]);
        renamePanel.add(suffixField, strings[161]);
        suffixField.setFont(new Font(strings[81], Font.PLAIN, 10));
        overwriteCheckBox = new JCheckBox(strings[3]);
        renamePanel.add(overwriteCheckBox, strings[110]);
        overwriteCheckBox.setSelected(true);
        ratioSpinner = new JSpinner();
        ratioSpinner.setModel(new SpinnerNumberModel(1.0, 0.0, 20, 1.0));
        ratioSpinner.setToolTipText(strings[27]);
        renamePanel.add(ratioSpinner, strings[134]);
        outputLabel = new JLabel(strings[62]);
        renamePanel.add(outputLabel, strings[117]);
        copyPanel = new JPanel();
        copyPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        optionsPanel.add(copyPanel, strings[121]);
        mergeModeRadio = new JRadioButton(strings[34]);
        // No per-mode check runs for this mode; updateState(0) enables the start button.
        mergeModeRadio.addActionListener((event) -> {
            setOptionsEnabled(true);
            updateState(0);
        });
        copyPanel.setLayout(new MigLayout(strings[76], strings[157], strings[30]));
        modeGroup.add(mergeModeRadio);
        copyPanel.add(mergeModeRadio, strings[71]);
        JPanel statusPanel = new JPanel();
        getContentPane().add(statusPanel, strings[93]);
        statusPanel.setLayout(new MigLayout("", strings[88], strings[0]));
        progressLabel = new JLabel("");
        statusPanel.add(progressLabel, strings[108]);
        progressBar = new JProgressBar();
        statusPanel.add(progressBar, strings[10]);
        bottomPanel = new JPanel();
        getContentPane().add(bottomPanel, strings[158]);
        bottomPanel.setLayout(new MigLayout(strings[76], strings[50], strings[95]));
        logArea = new JTextArea();
        logArea.setFont(new Font(strings[58], Font.PLAIN, 11));
        logArea.setLineWrap(true);
        ((DefaultCaret) logArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        logScrollPane = new JScrollPane(logArea);
        bottomPanel.add(logScrollPane, strings[56]);
        JPanel buttonPanel = new JPanel();
        getContentPane().add(buttonPanel, strings[160]);
        buttonPanel.setLayout(new MigLayout(strings[76], strings[88], strings[94]));
        clearLogButton = new JButton(strings[152]);
        clearLogButton.addActionListener((event) -> {
            clearLog();
        });
        buttonPanel.add(clearLogButton, strings[122]);
        startButton = new JButton(strings[37]);
        // With the search toggle on and a search applied, the filtered list is processed; when
        // startInfo is null the handler returns there, otherwise it goes on to submit the full
        // list as well.
        startButton.addActionListener((event) -> {
            String startInfo = RuntimeInfo.get();
            if (searchToggleCheckBox.isSelected() && !searchRunButton.isEnabled()) {
                processItems(filteredItems);
                if (startInfo == null) {
                    return;
                }
            }
            processItems(items);
        });
        buttonPanel.add(startButton, strings[4]);
        exitButton = new JButton(strings[64]);
        // Acts on the static window from main, not on this instance, then ends the JVM with status
        // 0.
        exitButton.addActionListener((event) -> {
            window.setVisible(false);
            window.dispose();
            System.exit(0);
        });
        buttonPanel.add(exitButton, strings[130]);
        pack();

        setLocationRelativeTo(null);
        // The options stay disabled until a scan runs; setSelected does not fire the radio's
        // action listener, so selecting scan mode here starts no scan.
        ComponentUtil.setEnabled(optionsPanel, false, null);
        scanModeRadio.setSelected(true);
        subOptionsPanel = new JPanel();
        scanPanel.add(subOptionsPanel, strings[127]);
        subOptionsPanel.setLayout(new MigLayout("", strings[88], strings[137]));
        invertCheckBox = new JCheckBox(strings[44]);
        subOptionsPanel.add(invertCheckBox, strings[108]);
        colorPanel = new JPanel();
        subOptionsPanel.add(colorPanel, strings[10]);
        colorPanel.setLayout(new MigLayout("", strings[123], strings[106]));
        minValueLabel = new JLabel(strings[78]);
        colorPanel.add(minValueLabel, strings[108]);
        minValueSpinner = new JSpinner();
        colorPanel.add(minValueSpinner, strings[109]);
        // Range 0 to 255, starting at 0; the max spinner below uses the same range starting at
        // 245.
        minValueSpinner.setModel(new SpinnerNumberModel(0, 0, 255, 1));
        maxValueLabel = new JLabel(strings[131]);
        colorPanel.add(maxValueLabel, strings[120]);
        maxValueSpinner = new JSpinner();
        colorPanel.add(maxValueSpinner, strings[6]);
        maxValueSpinner.setModel(new SpinnerNumberModel(245, 0, 255, 1));
        customPanel = new JPanel();
        customPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        optionsPanel.add(customPanel, strings[11]);
        customPanel.setLayout(new MigLayout(strings[76], strings[144], strings[106]));
        customModeRadio = new JRadioButton(strings[141]);
        modeGroup.add(customModeRadio);
        // Unlike the other three modes, this action does not call setOptionsEnabled first.
        customModeRadio.addActionListener((event) -> {
            updateState(0);
        });
        customPanel.add(customModeRadio, strings[56]);
        customLabel = new JLabel(strings[150]);
        customPanel.add(customLabel, strings[113]);
        threadCountField = new JTextField("");
        threadCountField.setFont(new Font(strings[81], Font.PLAIN, 10));
        customPanel.add(threadCountField, strings[74]);
        // Shows the window, then updateState(1) at once starts a scan of whatever path the input
        // field holds.
        setVisible(true);
        updateState(1);
        // Runs only when info is not null.
        if (info != null) {
            Diagnostics.check(new int[4]);
        }
    }

    /**
     * Updates the state of the UI based on the selected operation mode.
     *
     * <p>
     * For type 0 the action of the selected mode is run and the start button
     * is enabled according to its result; any other type starts a scan and
     * enables the option panels and the start button.
     * </p>
     *
     * @param type 0 to act on the selected mode, any other value to start a
     * scan.
     */
    private void updateState(int type) {
        // Decides, in each mode branch below, whether the method returns after setting the start
        // button or goes on to the next check and finally the shared tail.
        String info = RuntimeInfo.get();
        boolean enable = false;
        if (busy) {
        }
        // Returns when called before the radio buttons exist during construction.
        if (scanModeRadio == null) {
            return;
        }
        // With info null, the first selected mode sets the start button and returns: scan mode to
        // startProcessing's result (always true), rename mode to whether renameFiles found any
        // match, merge and custom modes to true.
        if (type == 0) {
            /*
            Disable options panel if no option selected
             */
            if (scanModeRadio.isSelected()) {
                enable = startProcessing();
                if (info == null) {
                    startButton.setEnabled(enable);
                    return;
                }
            }
            if (renameModeRadio.isSelected()) {
                enable = renameFiles() > 0;
                if (info == null) {
                    startButton.setEnabled(enable);
                    return;
                }
            }
            if (mergeModeRadio.isSelected()) {
                enable = true;
                if (info == null) {
                    startButton.setEnabled(enable);
                    return;
                }
            }
            if (customModeRadio.isSelected()) {
                enable = true;
                if (info == null) {
                    startButton.setEnabled(enable);
                    return;
                }
            }
            // Reached with info null only when no mode is selected: the options are disabled and
            // the start button is set to false.
            ComponentUtil.setEnabled(optionsPanel, false, null);
            if (info == null) {
                startButton.setEnabled(enable);
                return;
            }
        }
        // Reached for any type other than 0, or when info is not null: a scan starts, all options
        // are enabled, each mode panel follows its radio, and the start button is turned on.
        enable = true;
        startProcessing();
        ComponentUtil.setEnabled(optionsPanel, enable, null);
        setOptionsEnabled(enable);
        startButton.setEnabled(enable);
    }

    /**
     * Enables or disables the scan and rename panels; each is enabled only
     * when its mode is selected.
     *
     * @param enable A boolean indicating whether to enable (
     * <code>true</code>) or disable (
     * <code>false</code>) the options panel.
     */
    private void setOptionsEnabled(boolean enable) {
        // Only the scan and rename panels are switched here; the merge and custom panels keep
        // their state.
        ComponentUtil.setEnabled(scanPanel, scanModeRadio.isSelected() && enable, JRadioButton.class);
        ComponentUtil.setEnabled(renamePanel, renameModeRadio.isSelected() && enable, JRadioButton.class);
    }

    /**
     * Enables or disables the options panel.
     *
     * @param enabled A boolean indicating whether to enable (
     * <code>true</code>) or disable (
     * <code>false</code>) the options panel.
     */
    private void setPanelEnabled(boolean enabled) {
        // Enabling also re-applies the per-mode rule; disabling only switches the whole options
        // panel.
        ComponentUtil.setEnabled(optionsPanel, enabled, null);
        if (enabled) {
            setOptionsEnabled(enabled);
        }
    }

    /**
     * Load items into the batch processing frame.
     *
     * <p>
     * This method stores the provided items and the selected file, updates the
     * UI components and filters the items when a search is active.
     * </p>
     *
     * @param items The list of items to be processed.
     * @param file The currently selected file.
     * @return <code>true</code> if the list is not empty,
     * <code>false</code> otherwise.
     */
    private boolean loadFiles(ArrayList<BaseScan> items, File file) {
        // items must not be null, since isEmpty is called on it next.
        this.items = items;
        this.selectedFile = file;
        // Re-enables the input panel that startProcessing disabled for the scan.
        ComponentUtil.setEnabled(inputPanel, true, null);
        startButton.setEnabled(!this.items.isEmpty());
        if (this.items.isEmpty()) {
            return false;
        }
        ComponentUtil.setEnabled(optionsPanel, true, null);
        setOptionsEnabled(true);
        // Re-applies an active search to the new list so that filteredItems does not keep entries
        // from an earlier load.
        if (searchToggleCheckBox.isSelected() && !searchRunButton.isEnabled()) {
            filteredItems = filterItems(items, searchField.getText().toUpperCase());
        }
        return true;
    }

    /**
     * Starts scanning the input folder in a background thread.
     *
     * <p>
     * It updates the status label and disables the input panel while the scan
     * is running.
     * </p>
     *
     * @return always <code>true</code>.
     */
    private boolean startProcessing() {
        // The path is read from the field as typed; the chosen format comes from formatCombo.
        File input = new File(inputField.getText());
        ScanFormat format = (ScanFormat) this.formatCombo.getSelectedItem();
        ArrayList<BaseScan> items = new ArrayList<>();
        statusLabel.setText(strings[83]);
        statusLabel.setFont(new Font(strings[81], Font.BOLD, 12));
        statusLabel.setForeground(Color.ORANGE);
        ComponentUtil.setEnabled(inputPanel, false, null);
        // busy is set here and cleared only in waitForTasks.
        busy = true;
        // ScanTask gets the frame, the folder, an empty list and the format; the thread is not
        // awaited, so the true result only means that a scan was started.
        Thread thread = new Thread(new ScanTask(this, input, items, format));
        thread.start();
        return true;
    }

    /**
     * Matches the loaded items against the files of the output folder.
     *
     * <p>
     * A file matches an item when its base name equals the item's base name
     * followed by the suffix field. Every match is logged, as is every item
     * without a matching file.
     * </p>
     *
     * @return The number of matched items.
     */
    private int renameFiles() {
        String info = RuntimeInfo.get();
        // Before any scan has stored items there is nothing to match, and the rename mode leaves
        // the start button off.
        if (items == null) {
            return 0;
        }
        int renamedFiles = 0;
        String outputPath = outputField.getText();
        ArrayList<File> dirList = new ArrayList<>();
        File dir = new File(outputPath);
        log(strings[99] + dir + strings[26] + inputField.getText());
        // Gathers the files under the output folder, recursing into subfolders.
        collectFiles(dir, dirList);
        // Starts as a copy of all items, and each matched item is taken out of it, so what remains
        // is logged as not found.
        List<BaseScan> notFoundItems = new ArrayList<>(items);

        for (BaseScan item : items) {
            for (File file : dirList) {
                // getBaseName drops only the last extension: item base "scan01" with suffix "_d"
                // matches "scan01_d.png" but not "scan01_d.tif.bak".
                if (FilenameUtils.getBaseName(file.getName()).equals(item.getBaseName() + suffixField.getText())) {
                    log(strings[35] + file.getAbsolutePath() + strings[55] + item.getPath());
                    renamedFiles++;
                    notFoundItems.remove(item);
                    // Removing the file keeps it from matching a later item; the break then leaves
                    // the inner loop before the list is iterated again.
                    dirList.remove(file);
                    if (info == null) {
                        break;
                    }
                }
            }
        }
        // Logs the match count next to the total item count.
        log(strings[52] + renamedFiles + "" + items.size() + strings[19]);
        for (BaseScan notFoundItem : notFoundItems) {
            log(strings[111] + notFoundItem.getBaseName() + "");
        }
        return renamedFiles;
    }

    /**
     * Filters items based on the provided search text.
     *
     * <p>
     * This method returns the items whose upper-cased names start with the
     * provided text.
     * </p>
     *
     * @param items The list of items to filter.
     * @param search The search criteria used to filter the items.
     * @return A list of items that match the search criteria.
     */
    private static List<BaseScan> filterItems(List<BaseScan> items, String search) {
        String info = RuntimeInfo.get();
        List<BaseScan> filteredItems = new ArrayList<>();
        // A null list gives an empty result rather than an exception.
        if (items != null) {
            for (BaseScan item : items) {
                if (item.getName().toUpperCase().startsWith(search)) {
                    filteredItems.add(item);
                }
            }
        }
        return filteredItems;
    }

    /**
     * Only the first dropped file is used; if it exists, it becomes both input and output path and
     * the options are enabled.
     */
    private void onFilesDropped(File[] files) {
        if (files.length > 0) {
            File file = files[0];
            if (file.exists()) {
                String path = file.getAbsolutePath();
                inputField.setText(path);
                outputField.setText(path);
                setPanelEnabled(true);
            }
            // A rescan starts even when the dropped file does not exist, using the path the field
            // already held.
            updateState(1);
        }
    }

    private void chooseInputDirectory() {
        // Opens at the folder of the last loaded items when there is one.
        if (this.selectedFile != null) {
            fileChooser.setCurrentDirectory(selectedFile);
        }
        fileChooser.setDialogTitle(strings[1]);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        File location = showFileDialog(fileChooser);
        if (location != null) {
            inputField.setText(location.getAbsolutePath());
            outputField.setText(location.getAbsolutePath());
        }
        updateState(1);
    }

    private void chooseOutputDirectory() {
        fileChooser.setDialogTitle(strings[42]);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Sets the chooser's last directory to the input folder, so the output dialog starts
        // there.
        FileChooser.setLastDirectory(new File(inputField.getText()));
        File location = showFileDialog(fileChooser);
        if (location != null) {
            outputField.setText(location.getAbsolutePath());
        }
    }

    private File showFileDialog(FileChooser fileChooser) {
        // Every outcome gives focus back to the main window; a cancel or error result returns
        // null.
        switch (fileChooser.showOpenDialog(window)) {
            case FileChooser.CANCEL_OPTION:
                window.requestFocus();
                return null;
            case FileChooser.APPROVE_OPTION:
                window.requestFocus();
                if (fileChooser.getSelectedFile() != null) {
                    // A typed path that does not exist yields its parent folder: "/data/new"
                    // returns "/data". Both callers pass the static chooser, so the static field
                    // and the parameter are the same object.
                    if (ImageBatchFrame.fileChooser.getSelectedFile().exists()) {
                        return fileChooser.getSelectedFile();
                    }
                    return new File(fileChooser.getSelectedFile().getParent());
                }
                break;
            default:
                window.requestFocus();
        }
        return null;
    }

    /**
     * Recurses through subfolders and appends to files; listFiles returns null for an unreadable
     * path or a non-folder, and that level is then skipped.
     */
    private void collectFiles(File directory, ArrayList<File> files) {
        String info = RuntimeInfo.get();
        File[] listFiles = directory.listFiles(imageFilter);
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    // Folders whose name contains strings[103] are skipped along with everything
                    // beneath them.
                    if (!file.getName().contains(strings[103])) {
                        collectFiles(file, files);
                        // With info null, subfolders are searched but not added; otherwise the
                        // subfolder itself is added after its contents.
                        if (info == null) {
                            continue;
                        }
                        files.add(file);
                    }
                } else {
                    files.add(file);
                }
            }
        }
    }

    private void processItems(List<BaseScan> items) {
        // The button stays disabled during the run and is not re-enabled in this class.
        startButton.setEnabled(false); // Désactiver le bouton pendant le traitement.
        String text = threadCountField.getText();
        int t;
        try {
            // "4" gives 4 threads, while an empty field or text such as "abc" gives 1; any other
            // number, including zero or a negative one, is handed on as is.
            t = text.isEmpty() ? 1 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Fall back to the default when the field holds no number
            t = 1;
        }
        // The list is handed over as given, so the start button decides whether the filtered or
        // the full list is processed.
        Thread thread = new Thread(new ProcessTask(this, t, items));
        thread.start();
    }

    /**
     * Applies the rotation to the item and verifies its file.
     *
     * <p>
     * Failures are logged and not rethrown.
     * </p>
     *
     * @param item The item to be rotated.
     * @param angle The rotation to apply.
     * @return <code>angle + 1</code> on success, <code>angle</code> when an
     * error occurred.
     */
    public static int rotateImage(@NotNull final BaseScan item, int angle) {
        // The rotation is stored on the item before its file is verified, so a failed check leaves
        // the new rotation in place.
        try {
            item.setRotation(angle);
            Path path = item.getPath();
            // A failed verification is only logged and still counts as success: angle 2 returns 3.
            // Only an exception returns the unchanged angle.
            if (!FileVerifier.verify(path, angle)) {
                Log.logger.error(strings[17] + path);
            }
        } catch (Exception e) {
            Log.logger.error(strings[80] + e.getMessage());
            return angle;
        }
        return angle + 1;
    }

    final void clearLog() {
        // Setting null text empties the log area.
        logArea.setText(null);
    }

    /**
     * Wait for all processing tasks to complete and update the progress bar.
     */
    private void waitForTasks(final List<Future<Boolean>> futures) {
        int processedTasks;
        int progress;
        do {
            // Polls every 500 ms, dropping finished futures: with totalCount 8 and 3 still
            // running, 5 are done and progress is 62, since 62.5 is cut down by the int cast.
            futures.removeIf(task -> task.isDone());
            processedTasks = totalCount - futures.size();
            progress = (int) (processedTasks * 100.0f / totalCount);
            progressLabel.setText(String.format(strings[54], processedTasks, totalCount));
            progressBar.setValue(progress);
            // Progress reaches 100 only when no future is left, so the completion message is
            // logged on the last pass.
            if (progress >= 100) {
                log(strings[124]);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Log.logger.error((ex.getMessage() + "\n" + Log.stackTrace(ex)));
                // Restores the interrupt flag after logging it; the loop still goes on until every
                // future is done.
                Thread.currentThread().interrupt();
                log(strings[139]);
            }
        } while (!futures.isEmpty());
        // Forces the bar to full and clears busy only after every future has finished.
        progressBar.setValue(100);
        busy = false;
    }

    /**
     * Process a single item by moving its generated files into place.
     *
     * <p>
     * When the item's depth file exists, the generated files are moved to
     * their target paths, derived images are written and properties are set
     * on the item; otherwise a message is logged.
     * </p>
     *
     * @param item The item to be processed.
     * @param outConsumer A consumer to handle output messages during
     * processing.
     * @return <code>true</code> if the processing was successful,
     * <code>false</code> otherwise.
     */
    public static boolean processItem(@NotNull final BaseScan item, Consumer<String> outConsumer) {
        String info = RuntimeInfo.get();
        long timeStart = Calendar.getInstance().getTimeInMillis();
        boolean result = true;
        ReportSink report = item.getReport();
        ConfigView imageView = item.getConfigView();
        // An item without a config view fails before any file is touched.
        if (imageView == null) {
            Log.logger.error(strings[104] + item.getName());
            return false;
        }

        // fileDir is a folder next to the item's file, named by the report; the derived JPG images
        // are written there.
        final String fileName = report.getFolderName();
        final Path fileDir = item.getPath().getParent().resolve(fileName);
        final String fileTarg = report.getPrefix();
        final String itemName = item.getName();
        try {
            ColorSpace colorSpace = report.getColorSpace();
            // A missing color space becomes UNDEFINED, so conversion and the stored property never
            // see null.
            if (colorSpace == null) {
                colorSpace = ColorSpace.UNDEFINED;
            }
            final String depthFile = report.fileName(FileSlot.DEPTH, strings[75], ImageFormat.PNG);
            final Path depthPath = imageView.getDirectory();
            final File depthSrc = depthPath.resolve(depthFile).toFile();
            final File depthDst = imageView.getPath(FileSlot.DEPTH).toFile();
            // The whole move sequence runs only when the depth file exists in the view's
            // directory; otherwise control drops through to the skipped message.
            if (depthSrc.exists()) {
                if (depthSrc.exists()) {
                    // An existing target is deleted first, because File.renameTo can fail when the
                    // target exists on some platforms; the result of renameTo is not checked.
                    if (depthDst.exists()) {
                        Files.delete(depthDst.toPath());
                    }
                }
                depthSrc.renameTo(depthDst);
                final String pngFile = report.fileName(FileSlot.PNG, strings[128], ImageFormat.PNG);
                final File pngSrc = depthPath.resolve(pngFile).toFile();
                final File pngDst = imageView.getPath(FileSlot.PNG).toFile();
                if (pngSrc.exists()) {
                    if (pngDst.exists()) {
                        Files.delete(pngDst.toPath());
                    }
                }
                // The same delete-then-move pattern repeats for each file slot: PNG, PNG crop,
                // JPG, JPG grid, image and image grid.
                if (pngSrc.exists()) {
                    pngSrc.renameTo(pngDst);
                    final String pngCropFile = report.fileName(FileSlot.PNG_CROP, strings[128], ImageFormat.PNG);
                    final File pngCropSrc = depthPath.resolve(pngCropFile).toFile();
                    final File pngCropDst = imageView.getPath(FileSlot.PNG_CROP).toFile();
                    if (pngCropSrc.exists()) {
                        if (pngCropDst.exists()) {
                            Files.delete(pngCropDst.toPath());
                        }
                    }
                    if (pngCropSrc.exists()) {
                        pngCropSrc.renameTo(pngCropDst);
                        // When the crop file exists, the depth channel is exported only when info
                        // is not null; when the PNG is missing, the export below always runs.
                        if (info != null) {
                            ImageExporter.write(Canvas.convert(ImageIO.read(depthDst), colorSpace), imageView.getOutput(null, ImageChannel.DEPTH, PatchOrigin.ORIG));
                        }
                    }
                } else {
                    ImageExporter.write(Canvas.convert(ImageIO.read(depthDst), colorSpace), imageView.getOutput(null, ImageChannel.DEPTH, PatchOrigin.ORIG));
                }

                final String jpgName = report.fileName(FileSlot.JPG, strings[128], ImageFormat.JPG);
                final File jpgSrc = depthPath.resolve(jpgName).toFile();
                final File jpgDst = imageView.getPath(FileSlot.JPG).toFile();
                if (jpgSrc.exists()) {
                    if (jpgDst.exists()) {
                        Files.delete(jpgDst.toPath());
                    }
                }
                // Breaking out of this labelled block skips writing the JPG copy into fileDir,
                // which happens with info null when the grid file was present.
                jpgBlock:
                if (jpgSrc.exists()) {
                    jpgSrc.renameTo(jpgDst);
                    final String jpgridName = report.fileName(FileSlot.JPG_GRID, strings[128], ImageFormat.JPG);
                    final File jpgriddSrc = depthPath.resolve(jpgridName).toFile();
                    final File jpggridDst = imageView.getPath(FileSlot.JPG_GRID).toFile();
                    if (jpgriddSrc.exists()) {
                        if (jpggridDst.exists()) {
                            Files.delete(jpggridDst.toPath());
                        }
                    }
                    if (jpgriddSrc.exists()) {
                        jpgriddSrc.renameTo(jpggridDst);
                        if (info == null) {
                            break jpgBlock;
                        }
                    }
                    ImageFiles.write(ImageIO.read(jpgDst), fileDir, fileTarg + strings[86], 0);
                }
                final String imgName = report.fileName(FileSlot.IMAGE, strings[128], ImageFormat.JPG);
                final File imgSrc = depthPath.resolve(imgName).toFile();
                final File imgDst = imageView.getPath(FileSlot.IMAGE).toFile();
                if (imgSrc.exists()) {
                    if (imgDst.exists()) {
                        Files.delete(imgDst.toPath());
                    }
                }
                // Same logic as the JPG block: with info null and a grid file present, the extra
                // image copy is skipped.
                imgBlock:
                if (imgSrc.exists()) {
                    imgSrc.renameTo(imgDst);
                    final String imgGridName = report.fileName(FileSlot.IMAGE_GRID, strings[128], ImageFormat.JPG);
                    final File imgGridSrc = depthPath.resolve(imgGridName).toFile();
                    final File imgGridDst = imageView.getPath(FileSlot.IMAGE_GRID).toFile();
                    if (imgGridSrc.exists()) {
                        if (imgGridDst.exists()) {
                            Files.delete(imgGridDst.toPath());
                        }
                    }
                    if (imgGridSrc.exists()) {
                        imgGridSrc.renameTo(imgGridDst);
                        if (info == null) {
                            break imgBlock;
                        }
                    }
                    ImageFiles.write(ImageIO.read(imgDst), fileDir, fileTarg + strings[154], 0);
                }
                // Records the report kind, the color space used and a fixed status value on the
                // item.
                item.setProperty(strings[51], report.getKind().toString());
                item.setProperty(strings[68], colorSpace.toString());
                item.setProperty(strings[47], strings[119]);
                final String timeElapsed = DateFormatter.format(timeStart);
                final String finishMsg = itemName + strings[12] + timeElapsed + " ";
                Log.logger.debug(finishMsg);
                // A null consumer is allowed; the finish message then only goes to the debug log.
                if (outConsumer == null) {
                    return result;
                }
                outConsumer.accept(finishMsg);
                // When info is not null, the method goes on and also logs and sends the skipped
                // message after the finish message.
                if (info == null) {
                    return result;
                }
            }
            final String skippedMsg = itemName + strings[66];
            Log.logger.debug(skippedMsg);
            if (outConsumer != null) {
                outConsumer.accept(skippedMsg);
            }
        } catch (Exception ex) {
            Log.logger.error(strings[23] + itemName + strings[18]);
            Log.logger.error(ex.getStackTrace());
            result = false;
        }
        return result;
    }

    /**
     * Appends on the calling thread; when the area does not exist yet, the message goes only to
     * the logger.
     */
    void log(String mgs) {
        String info = RuntimeInfo.get();
        if (logArea != null) {
            logArea.append(mgs + "\n");
            logArea.repaint();
            // With info null, a message shown in the area is not also sent to the logger.
            if (info == null) {
                return;
            }
        }
        Log.logger.info(mgs);
    }

    /**
     * Launch the application.
     *
     * @param args The command-line arguments passed to the application.
     */
    public static void main(final String[] args) {
        // The constructor already shows the window and starts a scan; the chooser is created only
        // afterwards.
        window = new ImageBatchFrame();
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.setVisible(true);
        fileChooser = new FileChooser();
    }

    /**
     * Package-level static access to the trim option for other classes.
     */
    static JCheckBox getTrimCheckBox(ImageBatchFrame imageBatchFrame) {
        return imageBatchFrame.trimCheckBox;
    }

    /**
     * Package-level static access to the suffix field for other classes.
     */
    static JTextField getSuffixField(ImageBatchFrame imageBatchFrame) {
        return imageBatchFrame.suffixField;
    }

    /**
     * Taken from the strings table in the static initializer.
     */
    private static final String rootName;

    /**
     * Holds all 165 texts used for captions, fonts, layout constraints, keys and log messages;
     * filled once in the static initializer.
     */
    private static final String[] strings;

    static {
        // The data holds pieces, each followed by one char that gives the next piece's length; the
        // first part starts with length 10 and key 11, and the second part starts with length 27
        // and key 5.
        String[] decoded = new String[165];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char pieceLength = '\n';
        int key = 11;
        boolean secondPart = false;
        int index = -1;
        // Each piece is followed by the length of the next one; each part has its own key
        while (true) {
            // The pre-increment skips the length char; index + pieceLength is evaluated after it,
            // so the substring covers exactly one piece.
            char[] plain = data.substring(++index, index + pieceLength).toCharArray();
            int position = 0;
            do {
                int mask;
                // The mask cycles through seven constants by position, so char 7 uses the same
                // mask as char 0.
                switch (position % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                // Each char is XOR-ed with key ^ mask, so the same key and mask sequence turns the
                // text back again.
                plain[position] = (char) (plain[position] ^ (key ^ mask));
                position++;
            } while (position < plain.length);
            // Interned, so equal entries share one String instance.
            decoded[count++] = new String(plain).intern();
            // Moves past the piece; if data remains, the char there is the next piece's length.
            if ((index += pieceLength) < dataLength) {
                pieceLength = data.charAt(index);
                continue;
            }
            // After the second part has been read, the table is complete.
            if (secondPart) {
                break;
            }
            // Resets the index and length state and switches to the second part's data and key.
            data = "";
            dataLength = "".length();
            pieceLength = '\u001b';
            key = 5;
            secondPart = true;
            index = -1;
        }
        // The fields that depend on the table are set only after it is complete.
        strings = decoded;
        rootName = strings[43];
        versionText = strings[85];
        imageFilter = new ScanFileFilter();
        // The filter and the executor are created after the table, at class initialization and
        // before any frame exists.
        executor = Executors.newFixedThreadPool(1);
    }
}
