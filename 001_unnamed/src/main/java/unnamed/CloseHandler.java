/*
 * Builds and runs a Swing window that takes a source folder and a target folder, estimates the
 * disk space a run will need, and then processes each ImageItem found in the source into the
 * target. Dropping or browsing a source runs validateSource, which starts a SourceScanner and may
 * propose a target beside it. Choosing a target runs validateTarget, which reads the drive's
 * usable space and calls updateSpaceEstimate. The Start button runs startJob on a background
 * thread; startJob reads the option controls and passes them to processFiles, which loops over the
 * items and reports to the labels, progress bars and LogArea. All visible texts and layout
 * constraints come from stringTable, which the static initializer fills once.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import geometry.Point2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Main window. Most controls are fields so that the validation, estimate and job methods can read
 * their state after the constructor has built them.
 */
public class CloseHandler extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * The one instance created by main. It is the parent for the exit dialog and the file chooser,
     * and gets focus back after each chooser closes.
     */
    private static CloseHandler window;

    /**
     * Scanner for the current source folder. Each successful validateSource replaces it, and its
     * getItems() gives the list that the Start button passes to startJob.
     */
    private SourceScanner sourceScanner = null;

    private static JButton browseSourceButton;
    private static JButton startButton;
    private static JButton exitButton;

    /**
     * Receives per-item progress from processFiles through an IntConsumer.
     */
    private Config sourceProgress;
    /**
     * Receives the overall percentage of items done from processFiles.
     */
    private Config targetProgress;

    private static JTextField sourceField;

    /**
     * One chooser shared by both browse actions. main creates it after the window.
     */
    private static FileChooser fileChooser;
    private static String lastDirectory;

    private static JLabel statusLabel;
    private static JPanel targetPanel;
    static JLabel infoLabel;

    private JScrollPane logScroll;
    private LogArea logArea;
    private JPanel logPanel;

    /**
     * Fixed pool sized to the number of available processors, created in the static initializer.
     */
    private static final ExecutorService executor;

    private JPanel sourcePanel;

    private JLabel fileLabel;
    private JLabel countLabel;

    private JSpinner threadsSpinner;
    private JLabel threadsLabel;
    private JRadioButton firstModeButton;
    private JRadioButton secondModeButton;
    private final ButtonGroup firstModeGroup = new ButtonGroup();
    private JTextField targetField;
    private JLabel sourceLabel;
    private JLabel freeSpaceLabel;
    private JButton targetBrowseButton;
    private JPanel optionsPanel;
    /**
     * Passed to SourceScanner together with infoLabel, and hidden at the end of layout building.
     */
    private Config headerProgress;
    OptionButton optionOne;
    private OptionButton optionTwo;
    OptionButton optionThree;
    OptionButton optionFour;
    OptionButton optionFive;
    OptionButton optionSix;
    OptionButton optionSeven;
    private JLabel requiredSpaceLabel;
    private JPanel spaceInfoPanel;
    private final ButtonGroup secondModeGroup = new ButtonGroup();
    /**
     * Set by validateSource. It drives the Start button and whether the target panel is enabled.
     */
    private boolean sourceValid = false;
    /**
     * Result of the last space check. It only decides whether chooseTargetFolder opens at the
     * current target's parent.
     */
    private boolean targetValid = false;
    /**
     * Usable bytes on the target's root, set by validateTarget.
     */
    private long freeSpace = 0;
    /**
     * Largest of the per-file and per-byte estimates, set by updateSpaceEstimate.
     */
    private long requiredSpace = 0;
    /**
     * Bytes reserved per source file for the minimum estimate.
     */
    private float sizeFactor = 1.5f;
    /**
     * Multiplier on sourceBytes when firstFlagCheckBox is ticked, and again for the format chosen
     * via stringTable[146].
     */
    private float bufferFactor = 28.0f;
    /**
     * Multiplier on sourceBytes for the other format choice.
     */
    private float extraFactor = 1.0f;
    /**
     * Counts of the scanned source that updateSpaceEstimate reads.
     */
    int sourceFileCount = 0;
    long sourceBytes = 0;
    /**
     * While false, validateSource overwrites targetField with a path beside the source folder.
     */
    private boolean targetEdited = false;
    /**
     * True while startJob runs. When it is set, confirmExit asks before it exits.
     */
    boolean processing = false;
    private JSpinner delaySpinner;
    private JLabel delayLabel;
    private JCheckBox delayCheckBox;
    private JCheckBox threadsCheckBox;
    private JPanel threadsPanel;
    /**
     * Thresholds that formatFixed uses to decide how many zeros to pad before the fraction digits.
     */
    private static final int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000};
    private JCheckBox checksumCheckBox;
    private JPanel optionsSubPanel;
    JCheckBox firstFlagCheckBox;
    JCheckBox secondFlagCheckBox;
    JCheckBox thirdFlagCheckBox;
    private JCheckBox fourthFlagCheckBox;
    private JRadioButton thirdModeButton;
    private JRadioButton fourthModeButton;
    private final ButtonGroup fourthModeGroup = new ButtonGroup();
    private JComboBox formatCombo;
    JPanel formatPanel;
    /**
     * All captions, fonts, layout constraints and messages, looked up by position.
     */
    private static final String[] stringTable;

    /**
     * Builds the whole layout, wires the listeners and shows the window. The target panel starts
     * disabled and stays so until a source validates.
     */
    public CloseHandler() {
        addWindowListener(new CloseRequestListener(this));
        setIconImage(ImageUtils.loadImage(CloseHandler.class, stringTable[17]));
        setTitle(stringTable[114]);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("", stringTable[130], stringTable[120]));

        sourcePanel = new JPanel();
        String place3 = stringTable[45];
        // Etched titled border; the next line makes its title font bold italic.
        sourcePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), place3, TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        ((TitledBorder) sourcePanel.getBorder()).setTitleFont(((TitledBorder) sourcePanel.getBorder()).getTitleFont().deriveFont(Font.BOLD | Font.ITALIC));
        getContentPane().add(sourcePanel, stringTable[41]);
        sourcePanel.setLayout(new MigLayout("", stringTable[96], stringTable[128]));

        // Dropping files on the source panel sends them to setSourceFromFiles. A highlight border
        // built from the same title is given to DropSupport.
        new DropSupport(sourcePanel, ComponentStyler.createHighlightBorder(Color.BLUE, place3), true, files -> setSourceFromFiles(files));
        JLabel folderLabel = new JLabel(stringTable[13]);
        sourcePanel.add(folderLabel, stringTable[48]);

        headerProgress = new Config();
        sourcePanel.add(headerProgress, stringTable[107]);

        infoLabel = new JLabel(stringTable[3]);
        sourcePanel.add(infoLabel, stringTable[23]);
        infoLabel.setHorizontalAlignment(SwingConstants.LEFT);

        sourceField = new JTextField();
        sourcePanel.add(sourceField, stringTable[77]);
        sourceField.setFont(new Font(stringTable[18], Font.PLAIN, 10));
        sourceField.addKeyListener(new SourceKeyListener(this));
        sourceField.setColumns(10);

        // The text field itself also accepts drops, with the same handler.
        new DropSupport(sourceField, files -> setSourceFromFiles(files));

        browseSourceButton = new JButton(stringTable[141]);
        sourcePanel.add(browseSourceButton, stringTable[74]);
        browseSourceButton.addActionListener((ActionEvent ev) -> {
            chooseSourceFolder();
        });

        // firstModeButton starts selected. startJob only processes files while it stays selected.
        firstModeButton = new JRadioButton(stringTable[82]);
        firstModeButton.setSelected(true);
        firstModeGroup.add(firstModeButton);
        sourcePanel.add(firstModeButton, stringTable[9]);
        firstModeButton.addActionListener((ActionEvent ev) -> {
            updateOptionVisibility(firstModeButton);
        });

        optionsPanel = new JPanel();
        optionsPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
        sourcePanel.add(optionsPanel, stringTable[78]);

        optionOne = new OptionButton(stringTable[105]);
        optionsPanel.add(optionOne, stringTable[119]);

        optionTwo = new OptionButton(stringTable[65]);
        optionsPanel.add(optionTwo, stringTable[145]);

        optionThree = new OptionButton(stringTable[37]);
        optionsPanel.add(optionThree, stringTable[92]);

        optionFour = new OptionButton(stringTable[83]);
        optionsPanel.add(optionFour, stringTable[52]);

        optionFive = new OptionButton(stringTable[34]);
        optionsPanel.add(optionFive, stringTable[79]);

        optionSix = new OptionButton(stringTable[22]);
        optionsPanel.add(optionSix, stringTable[85]);

        optionSeven = new OptionButton(stringTable[150]);
        optionsPanel.add(optionSeven, stringTable[157]);
        // The layout is set only after the buttons are added. FlowLayout, like the JPanel default,
        // ignores the constraint strings passed with add.
        optionsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        targetPanel = new JPanel();
        JLabel titleLabel2 = new JLabel(stringTable[62]);
        titleLabel2.setOpaque(true);
        titleLabel2.setFont(titleLabel2.getFont().deriveFont(Font.BOLD | Font.ITALIC));

        // The target panel's title is a JLabel held in a custom border, and its text is reused for
        // the drop highlight.
        MouseForwardingBorder border2 = new MouseForwardingBorder(titleLabel2, targetPanel, BorderFactory.createEtchedBorder());
        this.targetPanel.setBorder(border2);
        new DropSupport(targetPanel, ComponentStyler.createHighlightBorder(Color.BLUE, titleLabel2.getText()), true, files -> setTargetFromFiles(files));
        getContentPane().add(targetPanel, stringTable[88]);
        targetPanel.setLayout(new MigLayout("", stringTable[26], stringTable[63]));

        sourceLabel = new JLabel(stringTable[24]);
        targetPanel.add(sourceLabel, stringTable[28]);

        targetField = new JTextField();
        targetField.setFont(new Font(stringTable[18], Font.PLAIN, 10));
        targetField.setColumns(10);
        targetField.addKeyListener(new TargetKeyListener(this));
        targetPanel.add(targetField, stringTable[56]);

        targetBrowseButton = new JButton(stringTable[6]);
        targetBrowseButton.addActionListener((ActionEvent ev) -> {
            chooseTargetFolder();
        });
        targetPanel.add(targetBrowseButton, stringTable[121]);

        threadsPanel = new JPanel();
        targetPanel.add(threadsPanel, stringTable[84]);
        threadsPanel.setLayout(new MigLayout("", stringTable[117], stringTable[67]));

        threadsCheckBox = new JCheckBox(stringTable[118]);
        threadsCheckBox.addActionListener((ActionEvent ev) -> {
            updateOptionVisibility(threadsCheckBox);
        });
        threadsPanel.add(threadsCheckBox, stringTable[36]);
        threadsCheckBox.setSelected(true);

        threadsSpinner = new JSpinner();
        threadsSpinner.setFont(new Font(stringTable[18], Font.BOLD, 11));
        threadsPanel.add(threadsSpinner, stringTable[131]);
        // Starts at 40 with a step of 10 and no upper bound. A value of 0 is allowed and is
        // reported to startJob as-is.
        threadsSpinner.setModel(new SpinnerNumberModel(new Integer(40), new Integer(0), null, new Integer(10)));
        threadsSpinner.setMinimumSize(new Dimension(50, 20));

        threadsLabel = new JLabel("");
        threadsLabel.setFont(new Font(stringTable[18], Font.BOLD, 11));
        threadsPanel.add(threadsLabel, stringTable[87]);

        delayCheckBox = new JCheckBox(stringTable[90]);
        // The delay checkbox and spinner start disabled, so startJob's delay stays 0.0 unless
        // something else enables them.
        delayCheckBox.setEnabled(false);
        delayCheckBox.addActionListener((ActionEvent ev) -> {
            updateOptionVisibility(delayCheckBox);
        });
        threadsPanel.add(delayCheckBox, stringTable[21]);

        delaySpinner = new JSpinner();
        delaySpinner.setFont(new Font(stringTable[18], Font.BOLD, 11));
        delaySpinner.setEnabled(false);
        threadsPanel.add(delaySpinner, stringTable[135]);
        // Delay from 1 to 50 in steps of 1. startJob divides it by 1000.
        delaySpinner.setModel(new SpinnerNumberModel(3, 1, 50, 1));
        delaySpinner.setMinimumSize(new Dimension(50, 20));

        delayLabel = new JLabel(stringTable[55]);
        delayLabel.setFont(new Font(stringTable[18], Font.BOLD, 11));
        threadsPanel.add(delayLabel, stringTable[7]);

        logPanel = new JPanel();
        getContentPane().add(logPanel, stringTable[2]);
        logPanel.setLayout(new MigLayout(stringTable[138], stringTable[110], stringTable[58]));

        logArea = new LogArea();
        logArea.setFont(new Font(stringTable[53], Font.PLAIN, 11));
        logArea.setLineWrap(true);

        logScroll = new JScrollPane(logArea);
        logPanel.add(logScroll, stringTable[156]);

        JPanel controlPanel = new JPanel();
        getContentPane().add(controlPanel, stringTable[140]);
        controlPanel.setLayout(new MigLayout(stringTable[68], stringTable[142], stringTable[80]));

        JPanel statusPanel = new JPanel();
        controlPanel.add(statusPanel, stringTable[99]);
        statusPanel.setLayout(new MigLayout("", stringTable[159], stringTable[5]));

        statusLabel = new JLabel("");
        statusPanel.add(statusLabel, stringTable[20]);

        countLabel = new JLabel(stringTable[75]);
        statusPanel.add(countLabel, stringTable[73]);

        targetProgress = new Config();
        statusPanel.add(targetProgress, stringTable[35]);

        fileLabel = new JLabel(stringTable[100]);
        statusPanel.add(fileLabel, stringTable[115]);

        sourceProgress = new Config();
        statusPanel.add(sourceProgress, stringTable[71]);

        exitButton = new JButton(stringTable[69]);
        exitButton.addActionListener((ActionEvent ev) -> {
            confirmExit();
        });

        startButton = new JButton(stringTable[97]);
        startButton.setEnabled(false);
        startButton.addActionListener((ActionEvent ev) -> {
            // Runs the job on the common fork-join pool rather than the event thread, so the
            // window stays responsive. The button is only enabled after validateSource has created
            // sourceScanner.
            CompletableFuture.runAsync(() -> {
                startJob(sourceScanner.getItems());
            });
        });
        controlPanel.add(startButton, stringTable[147]);
        startButton.setEnabled(false);

        controlPanel.add(exitButton, stringTable[95]);

        spaceInfoPanel = new JPanel();
        targetPanel.add(spaceInfoPanel, stringTable[111]);
        spaceInfoPanel.setLayout(new MigLayout(stringTable[68], stringTable[66], stringTable[15]));

        freeSpaceLabel = new JLabel(stringTable[144]);
        spaceInfoPanel.add(freeSpaceLabel, stringTable[145]);

        requiredSpaceLabel = new JLabel(stringTable[136]);
        spaceInfoPanel.add(requiredSpaceLabel, stringTable[25]);
        // Hidden here after being added; SourceScanner receives it and may show it.
        headerProgress.setVisible(false);

        // secondModeButton is still null at this point, and applyButtonFont skips null buttons.
        updateOptionVisibility(firstModeButton);

        fourthModeButton = new JRadioButton(stringTable[12]);
        // Selected before it joins its group, so it becomes the group's selection.
        fourthModeButton.setSelected(true);
        fourthModeGroup.add(fourthModeButton);
        sourcePanel.add(fourthModeButton, stringTable[16]);

        secondModeButton = new JRadioButton(stringTable[64]);
        secondModeButton.setEnabled(false);
        // Selected before it joins firstModeGroup. ButtonGroup.add clears it because
        // firstModeButton already holds the group's selection.
        secondModeButton.setSelected(true);
        firstModeGroup.add(secondModeButton);
        sourcePanel.add(secondModeButton, stringTable[59]);

        thirdModeButton = new JRadioButton(stringTable[38]);
        fourthModeGroup.add(thirdModeButton);
        sourcePanel.add(thirdModeButton, stringTable[8]);
        secondModeButton.addActionListener((ActionEvent ev) -> {
            updateOptionVisibility(secondModeButton);
        });

        pack();
        // Uses the packed size as the minimum, so the window cannot shrink below its first layout.
        setMinimumSize(this.getSize());
        setLocationRelativeTo(null);
        // Disables every control inside the target panel until validateSource succeeds.
        this.setPanelEnabled(targetPanel, false);

        // These controls are added after pack; the revalidate before showing lays them out.
        optionsSubPanel = new JPanel();
        targetPanel.add(optionsSubPanel, stringTable[47]);
        optionsSubPanel.setLayout(new MigLayout("", stringTable[94], stringTable[5]));

        firstFlagCheckBox = new JCheckBox(stringTable[30]);
        firstFlagCheckBox.addActionListener(new FirstFlagListener(this));
        // Ticked by default, so the sourceBytes * bufferFactor term counts in the first space
        // estimate.
        firstFlagCheckBox.setSelected(true);
        optionsSubPanel.add(firstFlagCheckBox, stringTable[36]);

        secondFlagCheckBox = new JCheckBox(stringTable[86]);
        secondFlagCheckBox.addActionListener(new SecondFlagListener(this));
        optionsSubPanel.add(secondFlagCheckBox, stringTable[106]);

        formatPanel = new JPanel();
        optionsSubPanel.add(formatPanel, stringTable[102]);
        formatPanel.setLayout(new MigLayout(stringTable[68], stringTable[123], stringTable[109]));

        thirdFlagCheckBox = new JCheckBox(stringTable[98]);
        formatPanel.add(thirdFlagCheckBox, stringTable[49]);

        fourthFlagCheckBox = new JCheckBox(stringTable[108]);
        formatPanel.add(fourthFlagCheckBox, stringTable[73]);

        formatCombo = new JComboBox<>();
        formatPanel.add(formatCombo, stringTable[44]);
        formatCombo.addActionListener(new FormatComboListener(this));
        // Two fixed choices with the first selected. updateSpaceEstimate compares the selected
        // text against stringTable[146].
        formatCombo.setModel(new DefaultComboBoxModel<>(new String[]{stringTable[139], stringTable[14]}));
        formatCombo.setSelectedIndex(0);
        formatCombo.setMaximumRowCount(2);
        formatCombo.setEditable(false);
        thirdFlagCheckBox.addActionListener(new FourthFlagListener(this));

        checksumCheckBox = new JCheckBox(stringTable[40]);
        optionsSubPanel.add(checksumCheckBox, stringTable[122]);
        // The format controls are shown only while secondFlagCheckBox is ticked, which it is not
        // at start.
        ComponentStyler.setChildrenVisible(formatPanel, secondFlagCheckBox.isSelected());
        this.revalidate();
        this.setVisible(true);
    }

    // Exits the application, asking for confirmation first while processing is running
    public void confirmExit() {
        int closeOp = JOptionPane.YES_OPTION;
        if (processing) {
            String result = stringTable[89];
            // Any answer other than Yes, including closing the dialog, keeps the application
            // running.
            closeOp = JOptionPane.showConfirmDialog(window, result, stringTable[81], JOptionPane.YES_NO_OPTION);
        }
        if (closeOp == JOptionPane.YES_OPTION) {
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Every confirmed exit ends the JVM with status 2.
            System.exit(2);
        }
    }

    /**
     * Applies an Aluminium theme from a property set and installs the look and feel. It then
     * builds the window and the shared chooser.
     */
    public static void main(String[] args) {
        Properties props = new Properties();
        props.put(stringTable[101], "");
        props.put(stringTable[43], stringTable[148]);
        props.put(stringTable[155], stringTable[153]);
        props.put(stringTable[129], stringTable[153]);
        props.put(stringTable[29], stringTable[51]);
        props.put(stringTable[1], stringTable[124]);
        props.put(stringTable[125], stringTable[54]);
        try {
            AluminiumLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(stringTable[127]);
        } catch (Exception e) {
            // If the theme or look and feel cannot be set, the trace is logged at debug level and
            // startup continues with the current look and feel.
            AppLog.log.debug(AppLog.stackTrace(e));
        }
        AppLog.info(stringTable[91]);
        window = new CloseHandler();
        // The constructor has already shown the window, so this call has no further visible
        // effect.
        window.setVisible(true);
        fileChooser = new FileChooser();
    }

    /**
     * The argument is not used. Each call restyles all four toggles and shows each spinner and its
     * label only while its checkbox is ticked.
     */
    private void updateOptionVisibility(AbstractButton button) {
        applyButtonFont(firstModeButton);
        applyButtonFont(secondModeButton);
        applyButtonFont(delayCheckBox);
        delaySpinner.setVisible(delayCheckBox.isSelected());
        delayLabel.setVisible(delayCheckBox.isSelected());
        applyButtonFont(threadsCheckBox);
        threadsSpinner.setVisible(threadsCheckBox.isSelected());
        threadsLabel.setVisible(threadsCheckBox.isSelected());
    }

    /**
     * A null button is skipped. An unselected button gets the normal font. A selected one keeps
     * FontStyles.selectedFont only while Config2.getValue() is null; otherwise the normal font
     * replaces it.
     */
    private void applyButtonFont(AbstractButton button) {
        String section = Config2.getValue();
        if (button != null) {
            if (button.isSelected()) {
                button.setFont(FontStyles.selectedFont);
                if (section == null) {
                    return;
                }
            }
            button.setFont(FontStyles.normalFont);
        }
    }

    /**
     * Returns whether the source path exists and resolves to a real path with a root. On success
     * it also rescans the source and may propose and check a target.
     */
    final boolean validateSource() {
        sourceValid = false;
        String sourcePath = sourceField.getText();
        File sourceDir = new File(sourcePath);
        if (sourceDir.exists()) {
            Path root = null;
            try {
                // toRealPath follows links and throws if the path cannot be resolved. In that case
                // root stays null and the source counts as invalid.
                root = Paths.get(sourcePath).toRealPath().getRoot();
            } catch (IOException ex) {
                AppLog.log.debug(AppLog.stackTrace(ex));
            }
            if (root != null) {
                System.out.println(root);
                sourceValid = true;
                if (sourceScanner != null) {
                    sourceScanner = null;
                }
                // A fresh scanner per validation. It reports through infoLabel and headerProgress.
                sourceScanner = new SourceScanner(this, sourceDir, infoLabel, headerProgress);
                sourceScanner.scan(sourceDir);
                if (!targetEdited) {
                    // Proposes a folder named by stringTable[132] beside the source, e.g. source
                    // /data/in gives /data + separator + that name.
                    String targetPath = sourceDir.getParent().toString() + File.separator + CloseHandler.stringTable[132];
                    targetField.setText(targetPath);
                    validateTarget();
                }
            }
        }
        // These run whether or not validation passed, so an invalid source disables Start and the
        // target panel again.
        startButton.setEnabled(sourceValid);
        this.setPanelEnabled(targetPanel, sourceValid);
        return sourceValid;
    }

    /**
     * Measures free space where the target will live and updates the estimate labels. The Start
     * button and the return value still follow sourceValid.
     */
    final boolean validateTarget() {
        targetValid = false;
        String targetPath = targetField.getText();
        String markerSuffix = CloseHandler.stringTable[32];
        File targetDir = new File(targetPath);
        // A path ending in stringTable[32] is measured at its parent, so a folder that does not
        // exist yet can still be checked.
        if (targetPath.endsWith(markerSuffix)) {
            targetDir = new File(targetDir.getParent());
        }
        if (targetDir.exists()) {
            // A relative path has no root; freeSpace and targetValid then keep their earlier
            // values.
            Path root = targetDir.toPath().getRoot();
            if (root != null) {
                // Usable space of the whole volume, in bytes.
                freeSpace = root.toFile().getUsableSpace();
                System.out.println(root);
                targetValid = updateSpaceEstimate();
            }
        }
        startButton.setEnabled(sourceValid);
        this.setPanelEnabled(targetPanel, sourceValid);
        return sourceValid;
    }

    /**
     * Divides by 1024 twice in integer arithmetic before the float step. For example,
     * 5,368,709,120 bytes becomes 5120 and then 5.0 GB; leftover bytes below one MiB are dropped.
     */
    private float toGigabytes(long bytes) {
        return bytes / 1024 / 1024 / 1024f;
    }

    /**
     * Computes requiredSpace from the scan totals and the ticked options, and writes both sizes to
     * the labels. It returns false, with the labels in red, when required space exceeds free space
     * by more than 0.1%.
     */
    final boolean updateSpaceEstimate() {
        String section = Config2.getValue();
        // Per-file floor. For example, 100 files give 150 bytes.
        long minFileSpace = (long) (sourceFileCount * sizeFactor);
        long requiredSpaceNow = 0;
        if (firstFlagCheckBox.isSelected()) {
            // For example, 1,000,000 source bytes give 28,000,000.
            requiredSpaceNow = (long) (sourceBytes * bufferFactor);
        }
        if (thirdFlagCheckBox.isSelected()) {
            String selectedFormat = formatCombo.getSelectedItem().toString();
            if (selectedFormat.equalsIgnoreCase(CloseHandler.stringTable[146])) {
                // This format choice adds another bufferFactor multiple, plus one extraFactor
                // multiple when Config2.getValue() is non-null.
                requiredSpaceNow = requiredSpaceNow + (long) (sourceBytes * bufferFactor);
                if (section != null) {
                    requiredSpaceNow = requiredSpaceNow + (long) (sourceBytes * extraFactor);
                }
            } else {
                // Any other format adds one extraFactor multiple, e.g. 1,000,000 more, for
                // 29,000,000 in all.
                requiredSpaceNow = requiredSpaceNow + (long) (sourceBytes * extraFactor);
            }
        }
        // The larger estimate wins. With the numbers above, max(150, 29,000,000) is 29,000,000.
        requiredSpace = Math.max(minFileSpace, requiredSpaceNow);

        float freeSpaceInGb = toGigabytes(freeSpace);
        String freeSpaceString = String.format(CloseHandler.stringTable[103], freeSpaceInGb);
        String freeSpaceDisplay = CloseHandler.stringTable[126] + freeSpaceString + CloseHandler.stringTable[137];
        freeSpaceLabel.setText(freeSpaceDisplay);
        float requiredSpaceInGb = toGigabytes(requiredSpace);
        String requiredSpaceString = String.format(CloseHandler.stringTable[42], requiredSpaceInGb);
        String requiredSpaceDisplay = CloseHandler.stringTable[11] + requiredSpaceString + CloseHandler.stringTable[143];
        requiredSpaceLabel.setText(requiredSpaceDisplay);
        // The 0.1% margin tolerates small overshoots. Free space of 28,990,000 allows up to
        // 29,018,990, so 29,000,000 still passes.
        if (requiredSpace > freeSpace * 1.001) {
            freeSpaceLabel.setForeground(Color.RED);
            freeSpaceLabel.setFont(new Font(CloseHandler.stringTable[134], Font.BOLD, 12));
            requiredSpaceLabel.setForeground(Color.RED);
            requiredSpaceLabel.setFont(new Font(CloseHandler.stringTable[18], Font.BOLD, 12));
            return false;
        }
        freeSpaceLabel.setForeground(FontStyles.textColor);
        freeSpaceLabel.setFont(new Font(CloseHandler.stringTable[18], Font.BOLD, 12));
        requiredSpaceLabel.setForeground(FontStyles.textColor);
        requiredSpaceLabel.setFont(new Font(CloseHandler.stringTable[18], Font.BOLD, 12));
        return true;
    }

    /**
     * Uses only the first dropped file or folder. An empty drop or a path that does not exist
     * leaves the source unchanged.
     */
    private void setSourceFromFiles(File[] files) {
        if (files.length > 0) {
            File target = files[0];
            if (target.exists()) {
                String filePath = target.getAbsolutePath();
                sourceField.setText(filePath);
                validateSource();
            }
        }
    }

    private void setTargetFromFiles(File[] files) {
        // Uses only the first dropped entry, and reads it without checking the array length.
        File target = files[0];
        if (target != null) {
            if (target.exists()) {
                String dirPath = target.getAbsolutePath();
                targetField.setText(dirPath);
                validateTarget();
            }
        }
    }

    /**
     * Opens the chooser at the current source when one is valid, and validates the folder that is
     * picked.
     */
    private void chooseSourceFolder() {
        if (sourceValid) {
            lastDirectory = sourceField.getText();
            File dir = new File(lastDirectory);
            fileChooser.setCurrentDirectory(dir);
        }

        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(stringTable[0]);
        int path = fileChooser.showOpenDialog(window);
        window.requestFocus();

        switch (path) {
            case JFileChooser.APPROVE_OPTION:
                if (fileChooser.getSelectedFile() != null) {
                    File chosen;
                    if (fileChooser.getSelectedFile().exists()) {
                        chosen = fileChooser.getSelectedFile();
                    } else {
                        // A typed name that does not exist falls back to its parent folder.
                        chosen = new File(fileChooser.getSelectedFile().getParent());
                    }
                    sourceField.setText(chosen.getAbsolutePath());
                    validateSource();
                }
                break;
            default:
//          canceled out of dialog
//          do nothing
        }
    }

    /**
     * Opens at the parent of a valid target, since the target is often a folder that does not
     * exist yet. It validates the folder that is picked.
     */
    private void chooseTargetFolder() {
        if (targetValid) {
            targetField.getText();
            File dir = new File(targetField.getText());
            File pending = new File(dir.getParent());
            fileChooser.setCurrentDirectory(pending);
        }
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(stringTable[27]);

        int path = fileChooser.showOpenDialog(window);
        window.requestFocus();
        switch (path) {
            case JFileChooser.APPROVE_OPTION:
                if (fileChooser.getSelectedFile() != null) {
                    File selection;
                    if (fileChooser.getSelectedFile().exists()) {
                        selection = fileChooser.getSelectedFile();
                    } else {
                        selection = new File(fileChooser.getSelectedFile().getParent());
                    }
                    targetField.setText(selection.getAbsolutePath());
                    validateTarget();
                }
                break;
            default:
//          canceled out of dialog
//          do nothing
        }
    }

    /**
     * Enables or disables the container and everything inside it, then reapplies fonts and spinner
     * visibility. Disabling can otherwise leave spinners in a stale state.
     */
    public void setPanelEnabled(Container container, boolean on) {
        ComponentStyler.setEnabledRecursive(container, on);
        updateOptionVisibility(null);

    }

    /**
     * Appends the platform separator only when it is missing, e.g. /out becomes /out/ and /out/ is
     * unchanged.
     */
    private static String withTrailingSeparator(String path) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        return path;
    }

    /**
     * Runs on a background thread from the Start button. It creates the target, reads the thread
     * and delay options, logs a header, runs processFiles in the first mode, and logs the total
     * time.
     */
    public void startJob(List<ImageItem> items) {
        // Marks the job as running so confirmExit asks before exiting.
        processing = true;
        withTrailingSeparator(sourceField.getText());
        String targetPath = withTrailingSeparator(targetField.getText());
        File target = new File(targetPath);
        // Creates the target and any missing parent folders.
        if (target.exists() == false) {
            target.mkdirs();
        }

        AppLog.info(target.getPath() + CloseHandler.stringTable[33]);
        int threadCount = 0;
        double delay = 0.0;
        if (threadsCheckBox.isSelected()) {
            // The thread count is 0 when the checkbox is unticked.
            threadCount = Integer.parseInt(threadsSpinner.getValue().toString());
        }
        if (delayCheckBox.isSelected()) {
            // Converts the spinner's milliseconds to seconds, e.g. 3 becomes 0.003.
            delay = Double.parseDouble(delaySpinner.getValue().toString()) / 1000.0;
        }
        logArea.addLine(CloseHandler.stringTable[154]);
        logArea.addLine(CloseHandler.stringTable[46]);
        logArea.addLine(CloseHandler.stringTable[10] + targetPath);
        logArea.addLine(CloseHandler.stringTable[31] + items.size());
        logArea.addLine(CloseHandler.stringTable[116] + threadCount + CloseHandler.stringTable[19]);
        logArea.addLine(CloseHandler.stringTable[104]);
        // Start time in milliseconds, later passed to GcHelper.formatElapsed.
        long elapsed = Calendar.getInstance().getTimeInMillis();

        // Only the first mode processes anything. Otherwise the job just logs its header and the
        // elapsed time.
        if (firstModeButton.isSelected()) {
            String formatCode = "";
            if (thirdFlagCheckBox.isSelected()) {
                // formatCode stays empty unless thirdFlagCheckBox is ticked.
                formatCode = CloseHandler.stringTable[50];
            }
            String extension = formatCombo.getSelectedItem().toString();
            Point2 point = new Point2(0.0, 0.0);
            processFiles(
                    targetPath,
                    items,
                    point,
                    threadCount,
                    delay,
                    firstFlagCheckBox.isSelected(),
                    secondFlagCheckBox.isSelected(),
                    formatCode,
                    extension,
                    checksumCheckBox.isSelected(),
                    logArea,
                    fileLabel,
                    sourceProgress,
                    countLabel,
                    targetProgress);
        }
        // Cleared after processFiles returns, including after it has caught an exception.
        processing = false;
        String label;
        label = GcHelper.formatElapsed(CloseHandler.stringTable[113], elapsed);
        logArea.addLine("");
        logArea.addLine(label);

    }

    /**
     * Walks the items in order, updates the status labels and both progress bars, and runs each
     * item's process step. It logs and prints each item's duration.
     */
    public void processFiles(String targetPath, List<ImageItem> items, Point2 referencePoint, int threadCount, double delay, boolean firstFlag, boolean secondFlag, String formatCode, String extension, boolean checkSum, LogArea logArea, JLabel fileLabel, Config sourceProgress, JLabel countLabel, Config targetProgress) {
        // A non-null section skips the hasNext check before the first item.
        String section = Config2.getValue();
        int total = 0;
        int current = 0;
        int percent = 0;
        // Same path as targetPath, so both mkdirs calls below target the same folder.
        String outputSubFolder = targetPath;

        try {
            File target = new File(targetPath);
            if (target.exists() == false) {
                target.mkdirs();
            }

            File outputFolder = new File(outputSubFolder);
            if (outputFolder.exists() == false) {
                outputFolder.mkdirs();
            }

            total = items.size();
            current = 0;
            // The square of the thread count, e.g. 40 gives 1600. It is passed to every item.
            double spread = threadCount * threadCount;
            Iterator<ImageItem> iterator = items.iterator();
            // true: check for a further item before processing the next one
            boolean flag;

            // The flag is true when hasNext must be checked before the next item is taken. It is
            // set again after each item.
            flag = (section == null);
            while (true) {
                if (flag) {
                    if (!iterator.hasNext()) {
                        System.out.println(CloseHandler.stringTable[4]);
                        System.out.println(CloseHandler.stringTable[149]);
                        System.out.println("");
                        // Normal end of the run, once the iterator has no more items.
                        return;
                    }
                    flag = false;
                    continue;
                }
                ImageItem item = iterator.next();
                current++;
                // Whole-number percentage, truncated. For example, item 3 of 8 gives 37.
                percent = (int) (current * 100.0f / total);
                // With a null fileLabel, the labels, the overall bar and the log line are all
                // skipped, but processing goes on.
                if (fileLabel != null) {
                    String name = item.getName();
                    fileLabel.setText(CloseHandler.stringTable[60] + name);
                    String counts = String.format(CloseHandler.stringTable[152], current, total);
                    countLabel.setText(counts);
                    targetProgress.setProgress(percent);
                    String itemName = item.getName();

                    logArea.addLine(CloseHandler.stringTable[93] + itemName + CloseHandler.stringTable[76] + current + "" + total + CloseHandler.stringTable[151] + percent + CloseHandler.stringTable[57]);

                }

                String itemName = item.getName();
                System.out.println(CloseHandler.stringTable[61] + itemName + CloseHandler.stringTable[39] + current + "" + total + CloseHandler.stringTable[72] + percent + CloseHandler.stringTable[133]);

                // Sends the item's own progress to the per-item bar.
                IntConsumer progress = sourceProgress::setProgress;
                long start = System.currentTimeMillis();

                // The fourth-flag state is read from the checkbox at this point, not taken from a
                // parameter.
                item.process(targetPath, formatCode, fourthFlagCheckBox.isSelected(), firstFlag, checkSum, secondFlag, extension, progress, spread);

                long finish = System.currentTimeMillis();
                System.out.println();
                // Duration in seconds, e.g. 2350 ms gives 2.35.
                float delta = (float) (finish - start) / 1000;
                String message = String.format(CloseHandler.stringTable[112], delta);
                String elapsed = CloseHandler.stringTable[158] + message + CloseHandler.stringTable[70];
                System.out.println(elapsed);
                System.out.println("");
                logArea.addLine(elapsed);

                flag = true;

            }
        } catch (Exception ex) {
            // Any exception stops the whole run. Items not yet processed are skipped, and the
            // error is logged at debug level and printed.
            AppLog.log.debug(AppLog.stackTrace(ex));
            System.out.println(ex.getMessage());
        }
    }

    // Appends the value with five decimal places to the builder
    static String formatFixed(double value, StringBuilder builder) {
        // When section is null, the loop tests before padding. Otherwise one '0' is appended
        // before the first test.
        String section = Config2.getValue();
        if (value < 0.0) {
            builder.append('-');
            value = -value;
        }
        int scale = 100000;
        // Rounds half up at five decimals, e.g. 1.00042 gives 100042.
        long scaled = (long) (value * scale + 0.5);
        // Integer part and point, e.g. "1.".
        builder.append(scaled / scale).append('.');
        long fraction = scaled % scale;
        int digit = 4;
        boolean check = (section == null);
        while (true) {
            if (check) {
                // Pads one zero per power of ten the fraction falls short of. For 42: 42 < 10000,
                // 1000 and 100 gives "000", and 42 >= 10 stops the padding, so the result is
                // "1.00042".
                if (digit > 0 && fraction < powersOfTen[digit]) {
                    check = false;
                    continue;
                }
                builder.append(fraction);
                // Returns the whole builder, including anything it held before the call.
                return builder.toString();
            }
            builder.append('0');
            digit--;
            check = true;
        }
    }

    static {
        // Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a seven-step mask
        String[] table = new String[160];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk. Each later length is read from the character just after the
        // previous chunk.
        int chunkLength = '*';
        int key = 72;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            // The chunk starts after the length character, which is why pos is advanced by one
            // before each read.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position inside the chunk.
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                // Each character is XOR-ed with the key XOR-ed with its mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are stored in the order they are read, and the indexes used across the class
            // depend on that order.
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // The character after a chunk gives the next chunk's length.
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the second data block is used up, the table is complete.
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            // The second block starts with a fixed chunk length of 8 and uses its own key.
            chunkLength = '\b';
            key = 111;
            pos = -1;
        }
        stringTable = table;

        // The chooser's last directory starts empty.
        lastDirectory = "";
        // One worker per available processor.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }


}
