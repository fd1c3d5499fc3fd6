/*
 * Builds a Swing window that collects an input folder, an output folder, an optional second target
 * folder and processing options, then runs a point-cloud job and shows its progress. The
 * constructor calls init, which calls applyArgs; applyArgs builds the panels in a fixed order and
 * pre-fills paths from the parsed arguments. Document listeners on the path fields lead to
 * validatePaths and updateControls, which measure free drive space and enable the run button only
 * when isReady holds. The run button calls startRun, which reads the widgets into fields, fills
 * the shared ScanConfig, creates the job and starts a meter timer. scheduleSave then runs the job
 * asynchronously, and finishRun exports the result, optionally writes the target and offers to
 * clear the output. Labels, layout constraints and keys come from the strings table, which the
 * static initializer fills before any instance exists.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.embed.swing.JFXPanel;
import javafx.stage.DirectoryChooser;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import lombok.SneakyThrows;
import net.miginfocom.swing.MigLayout;
import platform.natives.NativeLoader;

/**
 * The frame holds all widget references and all run state as fields, so the build, validation and
 * run methods talk to each other through these fields rather than through parameters.
 */
public class MainFrame3 extends JFrame {
	private static final long serialVersionUID = 1L;
	
	public static final String appName;
	/**
	 * Set once in main and used as the parent of the confirmation dialogs in confirmExit and
	 * finishRun.
	 */
	static MainFrame3 instance;
	
	/**
	 * Null until loadInput finds an existing input folder; updateStatus and startRun read its
	 * scans only when hasInputFiles is set.
	 */
	private ComponentWatcher scanner = null;
	
	private static final Font monoFont;
	private static final Font boldFont;
	static final Font smallBoldFont;
	
	private static final String defaultLabelText;
	static final String emptyText;
	static final String outputName;
	
	private JButton browseInputButton;
	JButton runButton;
	private JButton exitButton;
	
	private ProgressBar speedMeter;
	private ProgressBar sizeMeter;
	private ProgressBar averageMeter;
	ProgressBar peakMeter;
	private ProgressBar totalMeter;
	
	private JTextField inputField;
	JPanel optionsPanel;
	JLabel statusLabel;
	
	private JScrollPane logScroll;
	private LogArea logArea;
	private JPanel pathPanel;
	private JPanel inputPanel;
	private JLabel spaceLabelA;
	private JLabel spaceLabelB;
	private JLabel spaceLabelC;
	private JSpinner lengthSpinner;
	private JLabel lengthHintLabel;
	private JCheckBox reverseCheck;
	JSpinner scaleSpinnerA;
	JSpinner scaleSpinnerB;
	JSpinner scaleSpinnerC;
	JSpinner scaleSpinnerD;
	JSpinner scaleSpinnerE;
	JSpinner scaleSpinnerF;
	JCheckBox advancedCheck;
	private JSpinner panelSpinner;
	JPanel matrixPanel;
	JTextField outputField;
	private JLabel outputHintLabel;
	JLabel outputSpaceLabel;
	JLabel outputFreeLabel;
	private JButton browseOutputButton;
	private JTextField targetField;
	private JLabel targetHintLabel;
	private JLabel targetFreeLabel;
	private JButton targetBrowseButton;
	private JPanel modeCardPanel;
	private ProgressBar inputMeterPanel;
	
	OptionCheckBox rkFirst;
	OptionCheckBox rkSecond;
	OptionCheckBox rkThird;
	OptionCheckBox rkFourth;
	OptionCheckBox rkFifth;
	OptionCheckBox rkSixth;
	OptionCheckBox rkSeventh;
	JCheckBox copyCheck;
	/**
	 * This flag, outputValid and targetValid are combined by isReady; updateStatus can clear this
	 * one again when the scan finds nothing.
	 */
	private boolean inputFolderValid = false;
	boolean outputValid = false;
	private boolean targetValid = false;
	/**
	 * These byte counts start at 0 and are passed to checkPath as the space a folder needs, then
	 * compared against the drive's usable space in showSpace.
	 */
	long outputFreeBytes = 0;
	long targetFreeBytes = 0;
	float gammaA = 3.0f;
	float gammaB = 1.8f;
	/**
	 * True while a run is active; while it is true, confirmExit asks before exiting and the run
	 * button ignores clicks.
	 */
	boolean confirmNeeded = false;
	private boolean running = false;
	
	/**
	 * Holds the item count from FileCollector2.count narrowed to a short, which is why startRun
	 * rejects counts above 32767.
	 */
	short modeCode;
	private JToggleButton startToggle;
	private JCheckBox shuffleCheck;
	private final ButtonGroup modeGroup = new ButtonGroup();
	private JRadioButton modeRadioA;
	private JRadioButton modeRadioB;
	private JRadioButton modeRadioC;
	private JCheckBox fastCheck;
	private JCheckBox checkOption;
	private JLabel hintA;
	private JLabel hintB;
	OptionCheckBox rkExtra;
	private JSpinner speedSpinner;
	private JLabel speedLabel;
	private JCheckBox speedCheck;
	private JCheckBox lengthCheck;
	private JPanel firstOptionsPanel;
	private JPanel inputOptionsPanel;
	private JPanel targetOptionsPanel;
	private JCheckBox targetCheck;
	private JTextField inputSizeField;
	private JTextField outputSizeField;
	/**
	 * Created anew by each startRun; the meter timer, updateCounters and finishRun all read
	 * progress from it.
	 */
	private PointCloudProcessor job;
	private ProgressWorker secondJob;
	private ResultPanel inputCounter;
	private SettingsDialog2 progressWindow;
	private ResultPanel outputCounter;
	JLabel warningLabel;
	private JPanel togglePanel;
	private JToggleButton pauseToggle;
	private JToggleButton logToggle;
	private Color defaultButtonColor;
	private JSpinner stepSpinner;
	private JSpinner limitSpinner;
	private JLabel limitLabel;
	private JLabel sizeLabel;
	/**
	 * 1024 * 1024 = 1,048,576 bytes, used to print maxBytes in megabytes.
	 */
	private static final long megabyte = 1024 * 1024;
	private JCheckBox limitCheck;
	private JTextField limitField;
	private JComboBox<Integer> zoomCombo;
	
	boolean hasInputFiles;
	boolean hasFolder;
	List<File> fileList;
	/**
	 * False when a target folder arrived as an argument; the target field, check box and browse
	 * button are then fixed and get no listeners.
	 */
	private boolean targetEditable = true;
	/**
	 * Last whole percent shown by the preview callback, so the status label is repainted only when
	 * the number changes.
	 */
	private long progress = 0;
	Thread worker = null;
	private static final AppContext logger;
	private Path inputPath;
	private Path outputPath;
	private Path targetPath;
	/**
	 * These consumers are created in readInputs and handed to the job, the writer and finishRun
	 * for progress values and log messages.
	 */
	private Consumer<Float> progressConsumer;
	private Consumer<String> messageConsumer;
	private float gammaValue;
	private float brightnessValue;
	private long maxBytes;
	@NotNull
	private ScanConfig settings;
	private File resultFile;
	private int panelCount;
	private String extraText;
	private List<BaseScan> inputFiles;
	/**
	 * Handle of the periodic meter task from startTimer; finishRun cancels it when the run ends.
	 */
	private ScheduledFuture<?> timerFuture;
	private ProgressListener2 statsMonitor;
	JCheckBox gammaCheck;
	/**
	 * Filled by startPreview with one reader per file in fileList; configureSettings hands this
	 * list to the settings.
	 */
	List<E57Reader> fileTasks;
	JPanel modePanel;
	private static final String[] strings;

	public PointCloudProcessor getJob() {
		return job;
	}
	
	public JToggleButton getPauseToggle() {
		return pauseToggle;
	}
	
	/**
	 * Logging setup and the feature check in init happen before any widget is built, so a missing
	 * feature exits before the window is created.
	 */
	public MainFrame3(Map<PathArgKey, String> args) {
		init(args);
	}

	/**
	 * Only the input and output folder keys are used; other keys are ignored, and a null map
	 * leaves both folders empty and editable.
	 */
	private void applyArgs(Map<PathArgKey, String> args) {
		String inputDir = null;
		String targetDir = null;
		if (args != null) {
			for (var entry : args.entrySet()) {
				switch (entry.getKey()) {
				case FOLDER_INPUT_PATH:
					inputDir = entry.getValue();
					break;
				case FOLDER_OUTPUT_PATH:
					targetDir = entry.getValue();
					break;
				default:
					break;
				}
			}
		}
		
		// This must be set before buildOutputPanel runs, because that method decides from it
		// whether the target controls get listeners.
		targetEditable = CollectionUtils.isEmpty(targetDir);
		
		addWindowListener(new MainWindowListener(this));
		setIconImage(ImageFiles.load(MainFrame3.class, strings[118]));
		
		setTitle(strings[215]);
		// With DO_NOTHING_ON_CLOSE, pressing the window's close button does nothing by itself; the
		// window listener added above decides what happens.
		setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new MigLayout(strings[216], strings[186], strings[83]));
		
		// The input panel is built first and the output panel second, and both come before the log
		// area, the path panel and the buttons, in the order the MigLayout cells expect.
		buildInputPanel(inputDir);
		buildOutputPanel(targetDir);
		
		pathPanel = new JPanel();
		getContentPane().add(pathPanel, strings[208]);
		pathPanel.setLayout(new MigLayout(strings[20], strings[197], strings[292]));
		
		logArea = new LogArea();
		logArea.setFont(new Font(strings[147], Font.PLAIN, 11));
		logArea.setLineWrap(true);
		logScroll = new JScrollPane(logArea);
		pathPanel.add(logScroll, strings[85]);
		
		// buildPathPanel creates the meters and buildButtonPanel creates runButton; the
		// setPanelEnabled call below uses runButton and the option controls, so it must come after
		// all builders.
		buildPathPanel();
		buildButtonPanel();
		
		inputMeterPanel.setVisible(false);
		setPanelEnabled(matrixPanel, gammaCheck.isSelected());
		// The input field got its text when it was created, before its document listener was
		// attached, so loading a folder passed as an argument has to be started here by hand.
		if (!CollectionUtils.isEmpty(inputDir)) {
			loadInput();
		}
		// A fixed target has no document listener at all, so its free-space check is run once
		// here.
		if (!CollectionUtils.isEmpty(targetDir)) {
			validatePaths();
		}
	}
	
	private void buildOutputPanel(String targetDir) {
		optionsPanel = new JPanel();

		JLabel targetPanelTitle = new JLabel(strings[135]);
		targetPanelTitle.setOpaque(true);
		targetPanelTitle.setFont(targetPanelTitle.getFont().deriveFont(Font.BOLD | Font.ITALIC));

		TitledEtchedBorder targetPanelBorder = new TitledEtchedBorder(targetPanelTitle, optionsPanel, BorderFactory.createEtchedBorder());
		optionsPanel.setBorder(targetPanelBorder);
		// Dropping a folder anywhere on the options panel fills the output and target fields
		// through onOutputDropped.
		new FileDropTarget(optionsPanel,
				ComponentUtil.styled(Color.BLUE, targetPanelTitle.getText()), true, this::onOutputDropped);
		
		getContentPane().add(optionsPanel, strings[132]);
		optionsPanel.setLayout(new MigLayout("", strings[107], strings[269]));
		
		inputOptionsPanel = new JPanel();
		optionsPanel.add(inputOptionsPanel, strings[277]);
		inputOptionsPanel.setLayout(new MigLayout("", strings[290], strings[209]));
		
		outputHintLabel = new JLabel(strings[201]);
		inputOptionsPanel.add(outputHintLabel, strings[96]);
		
		outputSpaceLabel = new JLabel(strings[22]);
		inputOptionsPanel.add(outputSpaceLabel, strings[160]);
		
		outputFreeLabel = new JLabel(strings[5]);
		inputOptionsPanel.add(outputFreeLabel, strings[115]);
		
		outputField = new JTextField();
		inputOptionsPanel.add(outputField, strings[8]);
		outputField.setFont(monoFont);
		outputField.setColumns(10);
		
		browseOutputButton = new JButton(strings[155]);
		inputOptionsPanel.add(browseOutputButton, strings[54]);
		// Browsing puts the chosen folder plus a fixed subfolder into the output field; the
		// field's document listener then revalidates.
		browseOutputButton.addActionListener((var e) -> chooseFolder(outputField, null, strings[6], strings[32]));
		
		outputField.getDocument().addDocumentListener(new OutputFieldListener(this));
		
		targetOptionsPanel = new JPanel();
		optionsPanel.add(targetOptionsPanel, strings[34]);
		targetOptionsPanel.setLayout(new MigLayout("", strings[284], strings[287]));
		
		targetCheck = new JCheckBox(strings[220]);
		targetCheck.setSelected(true);
		targetCheck.setEnabled(targetEditable);
		targetCheck.setFocusable(targetEditable);
		targetOptionsPanel.add(targetCheck, strings[217]);
		
		targetHintLabel = new JLabel(strings[257]);
		targetOptionsPanel.add(targetHintLabel, strings[275]);
		
		targetFreeLabel = new JLabel(strings[293]);
		targetOptionsPanel.add(targetFreeLabel, strings[178]);
		
		targetField = new JTextField(targetDir);
		targetField.setEditable(targetEditable);
		targetOptionsPanel.add(targetField, strings[185]);
		targetField.setFont(monoFont);
		targetField.setColumns(10);
		
		targetBrowseButton = new JButton(strings[155]);
		targetOptionsPanel.add(targetBrowseButton, strings[248]);
		targetBrowseButton.setEnabled(targetEditable);
		
		// Only an editable target gets its listeners; in both branches the advanced and matrix
		// panels are added to optionsPanel after the target controls.
		if (targetEditable) {
			targetCheck.addActionListener((ActionEvent e) -> updateControls());
			targetCheck.addActionListener((ActionEvent e) -> updateOption(targetCheck));
			
			targetBrowseButton.addActionListener((final ActionEvent e) -> chooseFolder(targetField, null, strings[151], strings[161]));
			
			targetField.getDocument().addDocumentListener(new TargetFieldListener(this));
			
			buildAdvancedPanel();
			buildMatrixPanel();
		} else {
			// the target check box must not react to the mouse when the target is fixed
			for (MouseListener l : targetCheck.getListeners(MouseListener.class)) {
				targetCheck.removeMouseListener(l);
			}
			
			buildAdvancedPanel();
			buildMatrixPanel();
		}
	}

	public ScanConfig getSettings() {
		return settings;
	}
	
	public void setSettings(ScanConfig settings) {
		this.settings = settings;
	}
	
	/**
	 * Only the first dropped file is used, and a path that no longer exists is ignored; setting
	 * the text fires the input field's listener, which loads the folder.
	 */
	private void onInputDropped(File[] files) {
		if (CollectionUtils.isEmpty(files)) {
			return;
		}

		File firstFile = files[0];
		if (firstFile.exists()) {
			inputField.setText(firstFile.getAbsolutePath());
		}
	}
	
	/**
	 * Both folders are derived from the dropped folder as two different subfolders of it; the
	 * target field changes only when it is editable.
	 */
	private void onOutputDropped(File[] files) {
		File file = files[0];
		if (file == null || !file.exists()) {
			return;
		}

		Path current = file.toPath().toAbsolutePath();
		outputField.setText(current.resolve(strings[280]).toString());

		if (targetEditable) {
			targetField.setText(current.resolve(strings[24]).toString());
		}
	}

	/**
	 * Uses the JavaFX DirectoryChooser, whose toolkit is started by the JFXPanel in
	 * buildInputPanel. When the user cancels, it returns null and leaves the field untouched.
	 * Otherwise the field gets the chosen folder, with defaultSubpath appended when that is not
	 * empty, and the same path is returned.
	 */
	private Path chooseFolder(JTextField targetField, Path initialPath, String tooltipText, String defaultSubpath) {
		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setTitle(tooltipText != null ? tooltipText : "");
		if (initialPath != null) {
			directoryChooser.setInitialDirectory(initialPath.toFile());
		}
		
		File selectedDirectory = new FileChooserBuilder(directoryChooser).showDialog();
		if (selectedDirectory != null) {
			Path selectedPath = selectedDirectory.toPath();
			if (!CollectionUtils.isEmpty(defaultSubpath)) {
				selectedPath = selectedPath.resolve(defaultSubpath);
			}

			targetField.setText(selectedPath.toString());
			return selectedPath;
		}
		return null;
	}
	
	/**
	 * After switching every child, updateOption(null) reapplies the per-option rules, so dependent
	 * controls such as the speed spinner and the limit field are not left on just because the
	 * panel was enabled. The run button then follows input validity only.
	 */
	public void setPanelEnabled(Container panel, boolean isEnabled) {
		ComponentUtil.setEnabledAll(panel, isEnabled);
		updateOption(null);
		runButton.setEnabled(inputFolderValid);
	}

	/**
	 * Logs the folder being checked before AppPaths.ensure decides the result; checkWrite is true
	 * for the target and false for an existing output folder.
	 */
	private boolean checkFolder(Path path, boolean checkWrite) {
		String dirPath = path.toString();
		logArea.addLine(strings[87] + dirPath);
		return AppPaths.ensure(path, checkWrite);
	}
	
	protected boolean isTargetEnabled() {
		return targetCheck.isSelected();
	}
	
	protected boolean isCheckOptionSet() {
		return checkOption.isSelected();
	}
	
	public long getProgress() {
		return progress;
	}
	
	public void setProgress(long progress) {
		this.progress = progress;
	}
	
	public boolean isReady() {
		if (inputFolderValid && outputValid && targetValid) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both branches exit with status 2. During a run, only a Yes answer (option 0) exits, and No
	 * or closing the dialog keeps the application open.
	 */
	final void confirmExit() {
		if (confirmNeeded) {
			String confirmText = strings[99];
			int confirmOption = JOptionPane.showConfirmDialog(instance, confirmText, strings[102], JOptionPane.YES_NO_OPTION);
			if (confirmOption == 0) {
				setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				System.exit(2);
			}
		}
		else {
			System.exit(2);
		}
	}
	
	/**
	 * The button argument may be null when it comes from setPanelEnabled. The speed spinner is
	 * enabled only when no run is active, its box is checked and the input is valid. Unchecking
	 * resets it to 3.0, which equals the 0.003 fallback that readInputs uses after dividing by
	 * 1000. Only the target check box also triggers updateControls.
	 */
	private void updateOption(AbstractButton e) {
		setButtonFont(e);
		speedSpinner.setEnabled((running == false) && (speedCheck.isSelected() == true) && (inputFolderValid == true));
		if (speedCheck.isSelected() == false) {
			speedSpinner.setValue(3.0f);
		}
		speedLabel.setEnabled((running == false) && (speedCheck.isSelected() == true) && (inputFolderValid == true));
		lengthSpinner.setVisible((lengthCheck.isSelected() == true));
		lengthHintLabel.setVisible((lengthCheck.isSelected() == true));
		warningLabel.setVisible(copyCheck.isSelected());
		limitField.setEnabled(limitCheck.isSelected());

		if (e == targetCheck) {
			updateControls();
		}
	}
	
	/**
	 * Walks the component tree depth-first; buttons are containers too, so their children are
	 * visited as well. At the end the meters are reset to zero.
	 */
	public void applyFonts(Container component) {
		for (Component c : component.getComponents()) {
			if (c instanceof AbstractButton) {
				setButtonFont((AbstractButton) c);
			}
			if (c instanceof Container) {
				applyFonts((Container) c);
			}
		}
		updateMeters(true, 0, 0, 0);
	}
	
	/**
	 * Selected buttons get the pressed font and the others the normal one; a null button is
	 * ignored.
	 */
	private void setButtonFont(AbstractButton button) {
		if (button == null) {
			return;
		}
		
		button.setFont(button.isSelected() ? FontStyles.pressed : FontStyles.normal);
	}
	
	/**
	 * The output folder needs no extra space. The target must also hold outputFreeBytes when both
	 * paths share a drive root. For example, with both on the same root and outputFreeBytes at 10
	 * GB, the target's free space is reduced by 10 GB before it is compared with targetFreeBytes.
	 * An unchecked target always counts as valid.
	 */
	protected void validatePaths() {
		outputValid = checkPath(strings[32], outputField.getText(), outputFreeBytes, 0, outputSpaceLabel, outputFreeLabel);
		if (targetCheck.isSelected()) {
			// getRoot returns null for a relative path, so such paths never share a root and add
			// no extra requirement.
			Path outputRoot = new File(outputField.getText()).toPath().getRoot();
			Path targetRoot = new File(targetField.getText()).toPath().getRoot();
			
			long pathLimit = 0;
			if (outputRoot != null && outputRoot.equals(targetRoot)) {
				pathLimit = outputFreeBytes;
			}
			
			targetValid = checkPath(outputName, targetField.getText(), targetFreeBytes, pathLimit, targetHintLabel, targetFreeLabel);
		} else { 
			targetValid = true;
		}
		
		runButton.setEnabled(isReady());
		updateControls();
	}

	/**
	 * Repeats the target space check from validatePaths, but only for an editable target; a fixed
	 * target counts as valid here without a space check.
	 */
	protected void updateControls() {
		if (targetEditable) {
			targetHintLabel.setEnabled(targetCheck.isSelected());
			targetFreeLabel.setEnabled(targetCheck.isSelected());
			targetField.setEnabled(targetCheck.isSelected());
			targetBrowseButton.setEnabled(targetCheck.isSelected());
			peakMeter.setEnabled(targetCheck.isSelected());
			spaceLabelB.setEnabled(targetCheck.isSelected());
		}
		
		if (targetEditable && targetCheck.isSelected()) {
			Path outputRoot = AppPaths.pathOf(outputField.getText()).getRoot();
			Path targetRoot = AppPaths.pathOf(targetField.getText()).getRoot();
			
			long pathLimit = 0;
			if (outputRoot != null && outputRoot.equals(targetRoot)) {
				pathLimit = outputFreeBytes;
			}
			
			targetValid = checkPath(outputName, targetField.getText(), targetFreeBytes, pathLimit, targetHintLabel, targetFreeLabel);
		} else {
			targetValid = true;
		}
		
		runButton.setEnabled(isReady());
	}
	
	static {
		// The table holds 302 entries, and the highest index the class reads is 301.
		String[] decoded = new String[302];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 14;
		// index starts at -1 because the increment at the top of the loop runs before the first
		// part is read, which puts the first part at position 0.
		int index = -1;
		int salt = 91;
		boolean secondTable = false;
		// decodes the string table: every part is XOR-ed with the salt and a seven-step key
		while (true) {
			index++;
			if (encoded.isEmpty()) break;
			// Each part is copied out as a character array, so changing it does not affect the
			// encoded text.
			char[] chars = encoded.substring(index, index + partLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 66;
					break;
				case 4:
					key = 37;
					break;
				case 5:
					key = 88;
					break;
				default:
					key = 48;
					break;
				}
				chars[i] = (char) (chars[i] ^ (salt ^ key));
				i++;
			} while (i < chars.length);
			// Interning makes entries that decode to equal text share one String instance.
			decoded[count++] = new String(chars).intern();
			
			// The character right after each part gives the next part's length, and the increment
			// at the top of the loop then skips that length character, so parts can differ in
			// size.
			if ((index += partLength) < encodedLength) {
				partLength = encoded.charAt(index);
				continue;
			}
			if (secondTable) {
				break;
			}
			// Once the first table ends, a second one with its own starting length and salt is
			// read into the same array, continuing at count; the second end breaks the loop.
			secondTable = true;
			encoded = "";
			encodedLength = encoded.length();
			partLength = 27;
			index = -1;
			salt = 8;
		}
		
		// The named constants can only be assigned after the table is complete, since each of them
		// is just an entry of it.
		strings = decoded;
		defaultLabelText = strings[232];
		outputName = strings[161];
		emptyText = strings[32];
		appName = strings[188];
		monoFont = new Font(strings[72], Font.PLAIN, 10);
		boldFont = new Font(strings[38], Font.BOLD, 11);
		smallBoldFont = new Font(strings[38], Font.BOLD, 12);
		logger = AppContext.getDefault();
	}

	/**
	 * The frame is built, packed to its preferred size and centred on the screen, because a null
	 * argument to setLocationRelativeTo centres the window.
	 */
	public static void main(final String[] args) {		
		Properties systemProps = new Properties();
		systemProps.put(strings[93], "");
		systemProps.put(strings[94], strings[74]);
		systemProps.put(strings[10], strings[17]);
		systemProps.put(strings[148], strings[17]);
		systemProps.put(strings[278], strings[190]);
		systemProps.put(strings[297], strings[210]);
		systemProps.put(strings[262], strings[218]);
		
		try {
			UIManager.setLookAndFeel(strings[276]);
		} catch (Exception e) {
			Log.logger.debug(Log.trace(e));
		}
		
		Map<PathArgKey, String> argMap = PathArgKey.parse(args);
		instance = new MainFrame3(argMap);
		instance.pack();
		instance.setLocationRelativeTo(null);
		instance.setVisible(true);
	}
	
	private void init(Map<PathArgKey, String> args) {
		// The log location is a folder under the directory named by a system property.
		Log.init(Paths.get(System.getProperty(strings[289]), strings[134]), strings[62]);
		logger.register(MainFrame3.class);		
		Messages2.init();
		
		// If the required feature is missing, a warning is shown and the program exits with status
		// 0 before applyArgs builds any panel.
		if (!Dialogs.requireFeature(logger, Feature.MSCREATOR_SCAN)) {
			final String s = strings[295];
			JOptionPane.showMessageDialog(this, s, strings[70], JOptionPane.WARNING_MESSAGE);
			System.exit(0);
		}
		
		applyArgs(args);
	}
	
	public MainFrame3() {
		this(null);
	}
	
	/**
	 * defaultButtonColor is captured from startToggle in buildButtonPanel before any toggle
	 * changes colour, so unselected toggles return to the original colour.
	 */
	protected void setButtonColor(AbstractButton button) {
		if (button.isSelected()) {
			button.setBackground(Colors.HIGHLIGHT);
		} else {
			button.setBackground(defaultButtonColor);
		}
	}

	/**
	 * The six spinners form two coordinate triples, A to C and D to F, which startRun turns into a
	 * Bounds2 when gammaCheck is selected; applyArgs enables the panel according to that box.
	 */
	private void buildMatrixPanel() {
		gammaCheck = new JCheckBox(strings[63]);
		gammaCheck.addChangeListener(new GammaChangeListener(this));
		optionsPanel.add(gammaCheck, strings[243]);
		
		matrixPanel = new JPanel();
		matrixPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), strings[12], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		optionsPanel.add(matrixPanel, strings[259]);
		matrixPanel.setLayout(new MigLayout("", strings[301], strings[229]));
		matrixPanel.setToolTipText(strings[267]);
		
		JPanel labelPanel = new JPanel();
		matrixPanel.add(labelPanel, strings[39]);
		labelPanel.setLayout(new MigLayout(strings[173], strings[268], strings[242]));
		
		advancedCheck = new JCheckBox(strings[3]);
		labelPanel.add(advancedCheck, strings[238]);
		advancedCheck.setEnabled(true);
		
		JLabel label = new JLabel("");
		matrixPanel.add(label, strings[108]);
		
		scaleSpinnerA = new JSpinner();
		// The null minimum and maximum make the spinner unbounded; the Double value is what lets
		// startRun cast getValue() to Double.
		scaleSpinnerA.setModel(new SpinnerNumberModel(Double.valueOf(0), null, null, Double.valueOf(1)));
		scaleSpinnerA.setMinimumSize(new Dimension(50, 20));
		matrixPanel.add(scaleSpinnerA, strings[282]);
		
		matrixPanel.add(new JLabel(strings[48]), strings[288]);
		matrixPanel.add(new JLabel(strings[198]), strings[117]);
		matrixPanel.add(new JLabel(strings[105]), strings[294]);
		matrixPanel.add(new JLabel(strings[253]), strings[193]);
		matrixPanel.add(new JLabel(strings[101]), strings[226]);
		matrixPanel.add(new JLabel(""), strings[40]);
		matrixPanel.add(new JLabel(""), strings[150]);
		
		scaleSpinnerB = new JSpinner();
		matrixPanel.add(scaleSpinnerB, strings[211]);
		scaleSpinnerB.setModel(new SpinnerNumberModel(Double.valueOf(0), null, null, Double.valueOf(1)));
		scaleSpinnerB.setMinimumSize(new Dimension(50, 20));
		
		scaleSpinnerC = new JSpinner();
		matrixPanel.add(scaleSpinnerC, strings[131]);
		scaleSpinnerC.setModel(new SpinnerNumberModel(Double.valueOf(0), null, null, Double.valueOf(1)));
		scaleSpinnerC.setMinimumSize(new Dimension(50, 20));
		
		scaleSpinnerD = new JSpinner();
		matrixPanel.add(scaleSpinnerD, strings[230]);
		scaleSpinnerD.setModel(new SpinnerNumberModel(Double.valueOf(0), null, null, Double.valueOf(1)));
		scaleSpinnerD.setMinimumSize(new Dimension(50, 20));
		
		scaleSpinnerE = new JSpinner();
		matrixPanel.add(scaleSpinnerE, strings[60]);
		scaleSpinnerE.setModel(new SpinnerNumberModel(Double.valueOf(0), null, null, Double.valueOf(1)));
		scaleSpinnerE.setMinimumSize(new Dimension(50, 20));
		
		matrixPanel.add(new JLabel(strings[33]), strings[156]);
		
		scaleSpinnerF = new JSpinner();
		matrixPanel.add(scaleSpinnerF, strings[250]);
		scaleSpinnerF.setModel(new SpinnerNumberModel(Double.valueOf(0), null, null, Double.valueOf(1)));
		scaleSpinnerF.setMinimumSize(new Dimension(50, 20));
		
		matrixPanel.add(new JLabel(""), strings[89]);
		matrixPanel.add(new JLabel(""), strings[261]);
		matrixPanel.add(new JLabel(""), strings[191]);
		
		// This spinner gets no explicit model, so it uses the default integer model of JSpinner.
		panelSpinner = new JSpinner();
		labelPanel.add(panelSpinner, strings[236]);
		panelSpinner.setMinimumSize(new Dimension(50, 20));
		
		labelPanel.add(new JLabel(""), strings[1]);
	}

	/**
	 * progressPercent and ratePercent make up the first stage, and when the target is written the
	 * second stage is added with a 12 percent share. For example, 50 and 25 give 50*0.6+25*0.4 =
	 * 40, and with secondaryPercent 100 the total is 40*0.88+100*0.12 = 47.2. Without writing, the
	 * total is 40.
	 */
	private void updateMeters(boolean writeToFile, float progressPercent, float ratePercent, float secondaryPercent) {
		long elapsed = 0;
		long totalElapsed = 0;
		speedMeter.setPercent(progressPercent);
		sizeMeter.setPercent(ratePercent);
		// first stage is weighted 60/40 between the two rates
		float firstStagePercent = progressPercent * 0.6F + ratePercent * 0.4F;
		averageMeter.setPercent(firstStagePercent);
		float totalPercent;
		if (writeToFile) {
			totalPercent = firstStagePercent * 0.88F + secondaryPercent * 0.12F;
		} else {
			totalPercent = firstStagePercent;
		}
		peakMeter.setPercent(secondaryPercent);
		totalMeter.setPercent(totalPercent);
		if (job != null) {
			elapsed = DateFormatter.elapsed(job.getStartTime());
			totalElapsed = DateFormatter.elapsed(job.getStartTime());
		}
		inputCounter.setSizeText(elapsed);
		// Estimates the remaining time as total time at 100 percent minus the time elapsed: 120
		// units at 40 percent gives 120*100/40 - 120 = 180. The units are those of
		// DateFormatter.elapsed.
		outputCounter.setSizeText((long) (totalElapsed * 100L / totalPercent) - elapsed);
	}

	/**
	 * Returns 0 before the first run, when no job exists.
	 */
	public int getTotalCount() {
		return job != null ? job.getRemaining() : 0;
	}

	/**
	 * The status text joins the scan count and the file count, with a separator only when both are
	 * present. With neither, it shows a red message, hides the mode panel and marks the input
	 * invalid, which keeps the run button disabled through isReady.
	 */
	final void updateStatus() {
		StringBuilder statusText = new StringBuilder();
		if (hasInputFiles) {
			statusText.append(scanner.getScans().size() + strings[145]);
		}
		if (hasFolder) {
			if (hasInputFiles) {
				statusText.append(strings[265]);
			}
			statusText.append(fileList.size() + strings[176]);
		}
		
		if (!hasInputFiles && !hasFolder) {
			statusLabel.setText(strings[67]);
			statusLabel.setFont(smallBoldFont);
			statusLabel.setForeground(Color.RED);
			modePanel.setVisible(false);
			inputFolderValid = false;
			return;
		}
		
		statusLabel.setFont(smallBoldFont);
		statusLabel.setForeground(FontStyles.accent);
		statusLabel.setText(statusText.toString());
	}
	
	/**
	 * Reads every file in fileList in parallel with E57Reader.read and keeps the readers for
	 * configureSettings, then starts a ScanThread that reports progress through the callback
	 * below.
	 */
	private void startPreview(List<File> files) {
		if (fileList == null) return;
		fileTasks = fileList.parallelStream().map((file) -> { return E57Reader.read(file, true); }).collect(Collectors.toList());
		
		Consumer<Double> updateProgress = (pct) -> {
			// The fraction is turned into a whole percent by flooring, so 0.4567 becomes 45.
			long pctLong = Double.valueOf(Math.floor(pct.doubleValue() * 100)).longValue();
			// The status label is repainted only when the whole percent changes and only while a
			// worker thread is set.
			if (getProgress() != pctLong) {
				if (worker != null) {
					setProgress(pctLong);
					statusLabel.setFont(smallBoldFont);
					statusLabel.setForeground(Color.ORANGE);
					statusLabel.setText(strings[18] + pctLong + strings[43]);
				}
			}
		};
		
		worker = new ScanThread(this,  updateProgress);
		worker.start();
	}

	/**
	 * Returns false for an empty, blank or unparsable path. Otherwise the space check runs on the
	 * path, or on its parent when the upper-cased path ends with outputName as passed in.
	 */
	final boolean checkPath(String outputName, String target, long availableBytes, long requiredBytes, JLabel hintLabel, JLabel outputText) {
		if (CollectionUtils.isEmpty(target) || target.isBlank()) {
			return false;
		}
		
		Path path = AppPaths.pathOf(target);
		if (path == null) {
			return false;
		}

		// a path naming the output folder itself is measured on its parent
		if (target.toUpperCase().endsWith(outputName)) {
			path = path.getParent();
		}

		return showSpace(path, availableBytes, requiredBytes, hintLabel, outputText);
	}

	/**
	 * freeSpace is the usable space of the path's drive root minus requiredBytes, or 0 for a null
	 * path. The check allows 0.1 percent slack: needing 10.005 GB with 10 GB free passes, since
	 * 10*1.001 = 10.01. Both labels turn red when the check fails.
	 */
	private boolean showSpace(@Nullable Path path, long availableBytes, long requiredBytes, JLabel largestBins, JLabel totalPoints) {
		long freeSpace = 0;
		if (path != null) {
			// Free space is always measured on the root, so two folders on one drive report the
			// same number.
			freeSpace = path.getRoot().toFile().getUsableSpace() - requiredBytes;
		}

		float freeSpaceGb = toGb(freeSpace);
		String freeSpaceText = String.format(strings[175], freeSpaceGb);
		largestBins.setText(strings[240] + freeSpaceText + strings[263]);

		float availableGb = toGb(availableBytes);
		String availableText = String.format(strings[196], availableGb);
		totalPoints.setText(strings[128] + availableText + strings[195]);

		boolean hasEnough = availableBytes <= freeSpace * 1.001;
		Color warningColor = !hasEnough ? Color.RED : FontStyles.accent;
		largestBins.setForeground(warningColor);
		largestBins.setFont(smallBoldFont);
		totalPoints.setForeground(warningColor);
		totalPoints.setFont(smallBoldFont);
		return hasEnough;
	}

	/**
	 * The first two divisions are long divisions, so bytes below one MiB are dropped before the
	 * float step: 1,610,612,736 bytes gives 1536 and then 1.5. Negative byte counts give negative
	 * gigabytes.
	 */
	private float toGb(long byteCount) {
		return byteCount / 1024 / 1024 / 1024f;
	}
	
	private void buildInputPanel(String inputDir) {
		// Creating a JFXPanel starts the JavaFX runtime that the DirectoryChooser in chooseFolder
		// needs; the panel object itself is not kept.
		new JFXPanel();
		inputPanel = new JPanel();

		String inputTitle = strings[213];
		TitledBorder titledBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), inputTitle,
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
		titledBorder.setTitleFont(titledBorder.getTitleFont().deriveFont(Font.BOLD | Font.ITALIC));

		inputPanel.setBorder(titledBorder);
		getContentPane().add(inputPanel, strings[237]);
		inputPanel.setLayout(new MigLayout("", strings[65], strings[26]));
		// Folders can be dropped both on the whole panel and on the text field, and both routes
		// end in onInputDropped.
		new FileDropTarget(inputPanel, ComponentUtil.styled(Color.BLUE, inputTitle), true, this::onInputDropped);
		
		JLabel targetRedirectLabel = new JLabel(strings[233]);
		inputPanel.add(targetRedirectLabel, strings[122]);
		
		inputMeterPanel = new ProgressBar();
		inputPanel.add(inputMeterPanel, strings[299]);
		
		inputField = new JTextField(inputDir);
		inputPanel.add(inputField, strings[189]);
		inputField.setFont(monoFont);
		inputField.setColumns(10);
		new FileDropTarget(inputField, this::onInputDropped);
		browseInputButton = new JButton(strings[31]);
		inputPanel.add(browseInputButton, strings[7]);
		
		browseInputButton.addActionListener((final ActionEvent e) -> {
			chooseFolder(MainFrame3.this.inputField, null, strings[120], null);
		});
		
		inputField.getDocument().addDocumentListener(new InputFieldListener(this));
		
		// The mode options stay hidden until updateStatus or other code shows them; loadInput and
		// updateStatus hide them again whenever the input is reset or empty.
		modePanel = new JPanel();
		inputPanel.add(modePanel, strings[182]);
		modePanel.setLayout(new MigLayout("", strings[283], strings[285]));
		modePanel.setVisible(false);
		
		modeCardPanel = new JPanel();
		modePanel.add(modeCardPanel, strings[212]);
		modeCardPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
		
		rkFirst = new OptionCheckBox(strings[51]);
		modeCardPanel.add(rkFirst, strings[199]);
		
		rkSeventh = new OptionCheckBox(strings[246]);
		modeCardPanel.add(rkSeventh, strings[202]);
		
		rkExtra = new OptionCheckBox(strings[264]);
		modeCardPanel.add(rkExtra, strings[202]);
		
		rkSecond = new OptionCheckBox(strings[23]);
		modeCardPanel.add(rkSecond, strings[202]);
		
		rkThird = new OptionCheckBox(strings[281]);
		modeCardPanel.add(rkThird, strings[202]);
		
		rkFourth = new OptionCheckBox(strings[252]);
		modeCardPanel.add(rkFourth, strings[202]);
		
		rkFifth = new OptionCheckBox(strings[167]);
		modeCardPanel.add(rkFifth, strings[202]);
		
		rkSixth = new OptionCheckBox(strings[110]);
		modeCardPanel.add(rkSixth, strings[202]);
		modeCardPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		copyCheck = new JCheckBox(strings[27]);
		modePanel.add(copyCheck, strings[222]);
		
		reverseCheck = new JCheckBox(strings[19]);
		modePanel.add(reverseCheck, strings[124]);
		reverseCheck.setEnabled(false);
		
		warningLabel = new JLabel(strings[69]);
		modePanel.add(warningLabel, strings[204]);
		warningLabel.setFont(new Font(strings[38], Font.BOLD | Font.ITALIC, 12));
		warningLabel.setForeground(Color.RED);
		warningLabel.setVisible(false);
		
		// These boxes only change option-dependent visibility, such as the warning label that
		// copyCheck shows.
		reverseCheck.addActionListener((ActionEvent e) -> updateOption(reverseCheck));
		copyCheck.addActionListener((ActionEvent e) -> updateOption(copyCheck));
		
		statusLabel = new JLabel(strings[300]);
		inputPanel.add(statusLabel, strings[223]);
		statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
	}

	/**
	 * Resets the input flags and status, then, for an existing folder, creates a new watcher and
	 * scans the folder. It proposes a default output path under AppPaths.defaultDir and a target
	 * named outputName next to the input folder, so /data/scans gives /data/ followed by that
	 * name. The options panel is then enabled only when the input is valid, and the result is
	 * returned.
	 */
	final boolean loadInput() {
		hasFolder = false;
		hasInputFiles = false;
		inputFolderValid = false;
		statusLabel.setText(strings[163]);

		modePanel.setVisible(false);
		statusLabel.setForeground(Color.black);
		Path inputPath = AppPaths.pathOf(inputField.getText());
		File inputDir = !CollectionUtils.isUnset(inputPath) ? inputPath.toFile() : null;

		if (inputDir != null && inputDir.exists()) {
			inputFolderValid = true;
			scanner = new ComponentWatcher(this, inputDir, statusLabel, inputMeterPanel);
			scanner.scan(inputDir);
			Path basePath = AppPaths.defaultDir();
			Path targetPath = basePath.resolve(strings[32]);
			outputField.setText(targetPath.toString());

			Path parentPath = inputPath.getParent();
			Path outputPath = parentPath.resolve(strings[161]);
			if (targetEditable) {
				targetField.setText(outputPath.toString());
			}
		}

		// pack resizes the frame because the status text and the hidden panels change its
		// preferred size.
		setPanelEnabled(optionsPanel, inputFolderValid);
		pack();
		return inputFolderValid;
	}

	/**
	 * Sets the default options: length on at 40, limit off, speed 3 within 1 to 50, step 1 within
	 * 0.001 to 50, limit 2048 within 10 to 2048 megabytes, combo entry 3, radio B, which gives
	 * mode code 4, and fast mode on.
	 */
	private void buildAdvancedPanel() {
		firstOptionsPanel = new JPanel();
		firstOptionsPanel.setBorder(new TitledBorder(null, strings[143], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		optionsPanel.add(firstOptionsPanel, strings[177]);
		firstOptionsPanel.setLayout(new MigLayout("", strings[125], strings[194]));
		
		lengthCheck = new JCheckBox(strings[184]);
		lengthCheck.addActionListener((ActionEvent e) -> updateOption(lengthCheck));
		firstOptionsPanel.add(lengthCheck, strings[42]);
		lengthCheck.setSelected(true);
		
		lengthSpinner = new JSpinner();
		lengthSpinner.setFont(boldFont);
		firstOptionsPanel.add(lengthSpinner, strings[141]);
		lengthSpinner.setMinimumSize(new Dimension(50, 20));
		lengthSpinner.setValue(40);
		
		lengthHintLabel = new JLabel("");
		lengthHintLabel.setFont(boldFont);
		firstOptionsPanel.add(lengthHintLabel, strings[111]);
		
		limitCheck = new JCheckBox(strings[13]);
		limitCheck.addActionListener((ActionEvent e) -> MainFrame3.this.updateOption(limitCheck));
		firstOptionsPanel.add(limitCheck, strings[170]);
		limitCheck.setSelected(false);
		
		limitField = new JTextField(strings[254]);
		limitField.setFont(new Font(strings[38], Font.BOLD, 11));
		limitField.setHorizontalAlignment(SwingConstants.CENTER);
		firstOptionsPanel.add(limitField, strings[121]);
		
		speedCheck = new JCheckBox(strings[82]);
		speedCheck.setSelected(true);
		
		speedCheck.addActionListener((ActionEvent e) -> updateOption(speedCheck));
		
		checkOption = new JCheckBox(strings[88]);
		firstOptionsPanel.add(checkOption, strings[77]);
		checkOption.setFont(boldFont);
		checkOption.setSelected(false);
		
		firstOptionsPanel.add(speedCheck, strings[152]);
		
		speedSpinner = new JSpinner();
		speedSpinner.setFont(boldFont);
		firstOptionsPanel.add(speedSpinner, strings[104]);
		speedSpinner.setModel(new SpinnerNumberModel(3.0, 1.0, 50.0, 1.0));
		speedSpinner.setMinimumSize(new Dimension(50, 20));
		
		speedLabel = new JLabel(strings[106]);
		speedLabel.setFont(boldFont);
		firstOptionsPanel.add(speedLabel, strings[251]);
		
		hintA = new JLabel(strings[192]);
		firstOptionsPanel.add(hintA, strings[279]);
		
		stepSpinner = new JSpinner();
		stepSpinner.setFont(boldFont);
		stepSpinner.setModel(new SpinnerNumberModel(1.0, 0.001, 50.0, 1.0));
		stepSpinner.setMinimumSize(new Dimension(50, 20));
		firstOptionsPanel.add(stepSpinner, strings[0]);
		
		limitLabel = new JLabel(strings[235]);
		limitLabel.setFont(boldFont);
		firstOptionsPanel.add(limitLabel, strings[219]);
		
		hintB = new JLabel(strings[162]);
		firstOptionsPanel.add(hintB, strings[75]);
		
		// The maximum of 2048 megabytes turns into 2,147,483,648 bytes in readInputs, which equals
		// the cap in configureRun and configureSettings.
		limitSpinner = new JSpinner(new SpinnerNumberModel(2048.0, 10.0, 2048.0, 10.0));
		limitSpinner.setFont(boldFont);
		limitSpinner.setMinimumSize(new Dimension(50, 20));
		firstOptionsPanel.add(limitSpinner, strings[112]);
		
		sizeLabel = new JLabel(strings[166]);
		sizeLabel.setFont(boldFont);
		firstOptionsPanel.add(sizeLabel, strings[273]);
		
		JLabel label = new JLabel(strings[35]);
		firstOptionsPanel.add(label, strings[71]);
		
		zoomCombo = new JComboBox<>();
		zoomCombo.setFont(new Font(strings[38], Font.BOLD, 11));
		// Each entry must be integer text, because the selected item is passed to Integer.parseInt
		// when a run is configured.
		zoomCombo.setModel(new DefaultComboBoxModel(
				new String[] { strings[11], strings[168], strings[169], strings[136], strings[30], strings[227], strings[98], strings[133], strings[4] }));
		zoomCombo.setSelectedIndex(3);
		((JLabel)zoomCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		firstOptionsPanel.add(zoomCombo, strings[214]);
		
		modeRadioB = new JRadioButton(strings[221]);
		firstOptionsPanel.add(modeRadioB, strings[244]);
		modeGroup.add(modeRadioB);
		modeRadioB.setSelected(true);
		
		modeRadioC = new JRadioButton(strings[37]);
		firstOptionsPanel.add(modeRadioC, strings[127]);
		modeGroup.add(modeRadioC);
		
		modeRadioA = new JRadioButton(strings[76]);
		firstOptionsPanel.add(modeRadioA, strings[159]);
		modeGroup.add(modeRadioA);
		
		shuffleCheck = new JCheckBox(strings[50]);
		firstOptionsPanel.add(shuffleCheck, strings[171]);
		
		fastCheck = new JCheckBox(strings[153]);
		firstOptionsPanel.add(fastCheck, strings[274]);
		fastCheck.setSelected(true);
	}

	private void buildButtonPanel() {
		startToggle = new JToggleButton(strings[172]);
		defaultButtonColor = startToggle.getBackground();
		startToggle.addActionListener((ActionEvent e) -> setButtonColor(startToggle));

		getContentPane().add(startToggle, strings[129]);
		
		logToggle = new JToggleButton(strings[187]);
		logToggle.addActionListener((ActionEvent e) -> setButtonColor(logToggle));
		getContentPane().add(logToggle, strings[47]);
		
		togglePanel = new JPanel();
		getContentPane().add(togglePanel, strings[266]);
		togglePanel.setLayout(new MigLayout(strings[20], strings[64], strings[197]));
		
		pauseToggle = new JToggleButton(strings[137]);
		pauseToggle.setIcon(IconLoader.load(strings[154], strings[179], 24));
		
		pauseToggle.setEnabled(false);
		
		// The toggle shows or hides the progress window; it stays disabled until setRunning
		// enables it.
		pauseToggle.addActionListener((ActionEvent e) -> setProgressWindowVisible(pauseToggle.isSelected()));
		togglePanel.add(pauseToggle, strings[249]);
		runButton = new JButton(strings[80]);
		runButton.setIcon(IconLoader.load(strings[188], strings[84], 24));
		
		togglePanel.add(runButton, strings[28]);
		runButton.setEnabled(false);
		
		// scheduleSave's arguments are evaluated only after startRun has returned true, so they
		// read the paths, file, monitor, consumers and timer that startRun and readInputs just
		// stored.
		runButton.addActionListener((ActionEvent e) -> {
			if (!confirmNeeded) {
				if (startRun()) {
					scheduleSave(outputPath, targetPath, resultFile, isTargetEnabled(), statsMonitor, messageConsumer, progressConsumer, timerFuture);
				}
			}
		});
		runButton.setEnabled(false);
		exitButton = new JButton(strings[255]);
		exitButton.setIcon(IconLoader.load(strings[188], strings[286], 24));
		togglePanel.add(exitButton, strings[55]);
		
		exitButton.addActionListener((ActionEvent e) -> confirmExit());
	}

	/**
	 * Creates the five meters and the two ResultPanel counters that updateMeters writes into; it
	 * has to run before anything calls updateMeters, such as applyFonts.
	 */
	private void buildPathPanel() {
		JPanel miscPathPanel = new JPanel();
		miscPathPanel.setLayout(new MigLayout("", strings[239], strings[114]));
		miscPathPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
				strings[123], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		getContentPane().add(miscPathPanel, strings[61]);
		
		JPanel lowerStatusPanel = new JPanel();
		miscPathPanel.add(lowerStatusPanel, strings[271]);
		lowerStatusPanel.setLayout(new MigLayout("", strings[225], strings[78]));
		
		lowerStatusPanel.add(new JLabel(strings[53]), strings[96]);
		
		inputSizeField = new JTextField();
		lowerStatusPanel.add(inputSizeField, strings[234]);
		inputSizeField.setFont(monoFont);
		inputSizeField.setColumns(10);
		inputSizeField.setEditable(false);
		
		speedMeter = new ProgressBar();
		speedMeter.getBar().setForeground(Colors.HIGHLIGHT);
		lowerStatusPanel.add(speedMeter, strings[174]);
		
		lowerStatusPanel.add(new JLabel(strings[81]), strings[59]);
		
		outputSizeField = new JTextField();
		lowerStatusPanel.add(outputSizeField, strings[79]);
		outputSizeField.setFont(monoFont);
		outputSizeField.setColumns(10);
		outputSizeField.setEditable(false);
		
		sizeMeter = new ProgressBar();
		sizeMeter.getBar().setForeground(Colors.HIGHLIGHT);
		lowerStatusPanel.add(sizeMeter, strings[149]);
		
		spaceLabelA = new JLabel(strings[158]);
		lowerStatusPanel.add(spaceLabelA, strings[77]);
		
		averageMeter = new ProgressBar();
		averageMeter.getBar().setForeground(Colors.HIGHLIGHT);
		lowerStatusPanel.add(averageMeter, strings[52]);
		
		spaceLabelB = new JLabel(strings[97]);
		lowerStatusPanel.add(spaceLabelB, strings[152]);
		
		peakMeter = new ProgressBar();
		lowerStatusPanel.add(peakMeter, strings[144]);
		
		spaceLabelC = new JLabel(strings[181]);
		lowerStatusPanel.add(spaceLabelC, strings[205]);
		
		totalMeter = new ProgressBar();
		lowerStatusPanel.add(totalMeter, strings[113]);
		totalMeter.getBar().setForeground(Colors.HIGHLIGHT);
		peakMeter.getBar().setForeground(Colors.HIGHLIGHT);
		
		JPanel lowerCounterPanel = new JPanel();
		miscPathPanel.add(lowerCounterPanel, strings[138]);
		
		JLabel progressFrameLabel = new JLabel(strings[116]);
		progressFrameLabel.setFont(new Font(strings[38], Font.PLAIN, 12));
		lowerCounterPanel.add(progressFrameLabel, strings[45]);
		lowerCounterPanel.setLayout(new MigLayout("", strings[203], strings[100]));
		
		inputCounter = new ResultPanel(this);
		lowerCounterPanel.add(inputCounter, strings[126]);
		
		JLabel resultsFrameLabel = new JLabel(strings[25]);
		resultsFrameLabel.setFont(new Font(strings[38], Font.PLAIN, 12));
		lowerCounterPanel.add(resultsFrameLabel, strings[272]);
		
		outputCounter = new ResultPanel(this);
		lowerCounterPanel.add(outputCounter, strings[46]);
	}
	
	/**
	 * Each call creates a new single-thread scheduler and a new monitor. The first tick comes
	 * after 10 seconds, and ticks then repeat every 100 milliseconds until finishRun cancels the
	 * task.
	 */
	private ProgressListener2 startTimer() {
		statsMonitor = new ProgressListener2();

		Runnable progressCheck = () -> {
			try {
				// Ticks do nothing while the monitor is inactive, so the meters keep their last
				// values.
				if (!statsMonitor.isActive()) {
					return;
				}
				boolean writeToFile = isTargetEnabled();
				float progressPercent = job.getProgressPercent();
				float ratePercent = job.getRatePercent();
				float secondaryPercent = secondJob != null ? secondJob.getPercent() : 0;
				
				updateMeters(writeToFile, progressPercent, ratePercent, secondaryPercent);
				updateCounters();
				showStats(statsMonitor);
			} catch (Exception ex) {
				Log.logger.error(ex.getMessage());
				StackTraceElement[] traceArray = new Throwable().getStackTrace();
				Log.logger.error(traceArray[1].toString());
				Log.logger.error(traceArray[2].toString());
				System.err.println(ex.getStackTrace());
			}
		};

		timerFuture = Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(progressCheck, 10000, 100,
				TimeUnit.MILLISECONDS);
		return statsMonitor;
	}

	/**
	 * Must run after readInputs and the item count, because it prints inputFiles, modeCode,
	 * panelCount, gammaValue, brightnessValue and maxBytes in megabytes, where 2,147,483,648
	 * prints as 2048.
	 */
	private void writeRunInfo() {
		String targetPathStr = isTargetEnabled() ? targetPath.toString() : strings[119];
		logArea.addLine(strings[86]);
		logArea.addLine(strings[164]);
		String writePath = String.valueOf(outputPath);
		logArea.addLine(strings[157] + writePath);
		logArea.addLine(strings[245] + targetPathStr);
		int inputFileCount = inputFiles.size();
		logArea.addLine(strings[14] + inputFileCount);
		short modeCodeValue = this.modeCode;
		logArea.addLine(strings[140] + modeCodeValue);
		int panelCountValue = panelCount;
		logArea.addLine(strings[15] + panelCountValue + strings[270]);
		float gammaValueD = gammaValue;
		logArea.addLine(strings[224] + gammaValueD + strings[58]);
		float brightnessValueF = brightnessValue;
		logArea.addLine(strings[165] + brightnessValueF + strings[58]);
		long maxBytesMb = maxBytes / megabyte;
		logArea.addLine(strings[57] + maxBytesMb + strings[49]);
		boolean isCheckMode = isCheckOptionSet();
		logArea.addLine(strings[9] + isCheckMode);
		logArea.addLine(strings[66]);
	}
	
	/**
	 * Copies one run's values into the shared settings object and selects locator mode. The extra
	 * value gets twice the point spacing. maxBytes is capped at 2^31 = 2,147,483,648 bytes.
	 */
	public void configureRun(Path locatorsFile, Path targetPath, int pointSpacing, String limitText, float gammaValue,
			float brightnessValue, long maxBytes, boolean copyScan, int density, boolean needsProjection, boolean fastMode,
			boolean shuffleEnabled, short modeCode, byte sourceMode) {
		settings.outputDir = targetPath;
		settings.inputDir = locatorsFile;
		settings.setStep(pointSpacing);
		settings.setExtra(limitText, pointSpacing * 2);
		settings.gamma = gammaValue;
		settings.brightness = brightnessValue;
		settings.density = density;
		if (needsProjection) {
			Log.logger.error(strings[73]);			
		}
		settings.setOptions(ScanOptions.create(fastMode, modeCode, shuffleEnabled, needsProjection, sourceMode));
		settings.modeCode = modeCode;
		settings.mode = ScanMode.LOCATORS;
		settings.copyScan = copyScan;
		settings.copyScanOutput = copyScan;
		settings.maxBytes = Math.min(maxBytes, 2147483648L);
	}

	/**
	 * Starts the job asynchronously and queues finishRun with thenAcceptAsync, so finishRun runs
	 * on a pool thread once the job completes; the job's result value is not used.
	 */
	private void scheduleSave(Path srcDir, Path newOutputDir, File xyzFile, boolean writeToFile,
			ProgressListener2 progressMonitor, Consumer<String> messageCb, Consumer<Float> progressCb,
			ScheduledFuture<?> progressTimer) {
		CountDownLatch saveLatch = new CountDownLatch(1);
		this.job.runAsync(progressMonitor, messageCb).thenAcceptAsync((result) -> finishRun(srcDir, saveLatch,
				writeToFile, messageCb, newOutputDir, xyzFile, progressCb, progressTimer));
	}

	/**
	 * Exports the job context and records the start time in the context's log. When the target is
	 * enabled, it copies the result file into the target and runs a ProgressWorker that writes
	 * there. It then stops the meter timer, marks the run finished, tells the user, and offers to
	 * clear the output folder.
	 */
	@SneakyThrows
	private void finishRun(Path srcDir, CountDownLatch saveLatch, boolean writeToFile, Consumer<String> messageCb,
			Path newOutputDir, File xyzFile, Consumer<Float> progressCb, ScheduledFuture<?> progressTimer) {
		DatabaseLoader context = job.getContext();
		context.export(srcDir, false);
		saveLatch.countDown();
		float progressPercent = job.getProgressPercent();
		float ratePercent = job.getRatePercent();
		float secondaryPercent = secondJob != null ? secondJob.getPercent() : 0;
		
		// One last meter update uses the finished job's values, because the timer may not tick
		// again before it is cancelled.
		updateMeters(writeToFile, progressPercent, ratePercent, secondaryPercent);
		
		String startTimeInfo = DateFormatter.format(job.getStartTime());
		String contextInfoPath = context.meta.path.toString();
		String contextInfoFilename = strings[68];
		String contextInfoStr = strings[21] + startTimeInfo + "\n";
		PointCloudProcessor.appendLog(contextInfoPath, contextInfoFilename, contextInfoStr);
		
		if (writeToFile) {
			String outputPathString = String.valueOf(newOutputDir);
			messageCb.accept(strings[180] + outputPathString);
			Path destinationFilePath = newOutputDir.resolve(strings[41]);
			try {
				// REPLACE_EXISTING lets a later run overwrite the copy; a failed copy is logged
				// and the target write still goes ahead.
				Files.copy(xyzFile.toPath(), destinationFilePath, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Log.logger.error(e.getMessage());
				logArea.addLine(e.getMessage());
			}
			try {
				// The second writer starts from the state that the first job's worker ended in.
				context.resumeState = job.getWorker().getState();
				context.open();
				secondJob = new ProgressWorker(context, newOutputDir);
				secondJob.run(progressCb, messageCb);
				updateMeters(writeToFile, job.getProgressPercent(), job.getRatePercent(), secondJob.getPercent());
				String formattedTime = DateFormatter.format(secondJob.getMinutes());
				String writeContextPath = context.meta.path.toString();
				String writeContextFilename = strings[109];
				String saveStatsMessage = strings[207] + formattedTime + "\n";
				PointCloudProcessor.appendLog(writeContextPath, writeContextFilename, saveStatsMessage);
			} catch (Exception e) {
				Log.logger.error(Log.trace(e));
			}
		}
		// cancel(false) lets a tick that is already running finish instead of interrupting it.
		progressTimer.cancel(false);
		messageCb.accept(strings[260]);
		String formattedStartTime = DateFormatter.format(job.getStartTime());
		String finalContextPath = context.meta.path.toString();
		String finalContextFilename = strings[109];
		String finalContextStr = strings[16] + formattedStartTime + "\n";
		PointCloudProcessor.appendLog(finalContextPath, finalContextFilename, finalContextStr);
		logArea.addLine("");
		logArea.addLine(strings[298]);
		setRunning(false);
		JOptionPane.showMessageDialog(this, strings[231], strings[95], JOptionPane.INFORMATION_MESSAGE);

		Path lastOutputPath = Paths.get(outputField.getText());
		MainFrame3 window = MainFrame3.instance;
		String newRootPath = lastOutputPath.toString();
		String confirmMessage = strings[92] + newRootPath;
		String confirmTitle = strings[91];
		int confirmOptions = JOptionPane.YES_NO_OPTION;
		int confirmResult = JOptionPane.showConfirmDialog(window, confirmMessage, confirmTitle, confirmOptions);
		// OK_OPTION and YES_OPTION share the value 0, so answering Yes clears the output folder.
		if (confirmResult == JOptionPane.OK_OPTION) {
			AppPaths.clear(lastOutputPath, true);
			logArea.addLine(strings[206]);
		}
		logArea.addLine(strings[103]);
	}

	/**
	 * A fixed substring is removed from each monitor line before it is shown; null lines are
	 * passed through unchanged.
	 */
	private void showStats(ProgressListener2 progressMonitor) {
		String topStats = progressMonitor.getTop();
		if (topStats != null) {
			topStats = topStats.replace(strings[142], "");
		}
		inputSizeField.setText(topStats);
		String bottomStats = progressMonitor.getBottom();
		if (bottomStats != null) {
			bottomStats = bottomStats.replace(strings[291], "");
		}
		outputSizeField.setText(bottomStats);
	}
	
	/**
	 * Copies the three paths and the numeric options into fields and builds the two consumers. It
	 * returns false, with a dialog, when the target folder fails its check, the output folder is
	 * not prepared, or a spinner value cannot be parsed.
	 */
	private boolean readInputs() {
		inputPath = Paths.get(inputField.getText());
		outputPath = Paths.get(outputField.getText());
		targetPath = Paths.get(targetField.getText());
		progressConsumer = new ProgressConsumer(this);
		messageConsumer = (message) -> {
			if (startToggle.isSelected() || !message.startsWith("")) {
				// Messages end in a carriage return, and the second argument follows the log
				// toggle; every message is also printed to standard output.
				logArea.addLine(message + "\r", !logToggle.isSelected());
			}
			System.out.print(message + "\r");
		};

		boolean shouldCheckTarget = targetCheck.isSelected();
		if (shouldCheckTarget) {
			boolean isValidTarget = checkFolder(targetPath, true);
			if (!isValidTarget) {
				String message = String.valueOf(targetPath);
				String title = "";
				message = strings[146] + message;
				JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		boolean preparedOutput = prepareOutputFolder();
		if (!preparedOutput) {
			return false;
		}
		// The run's log file goes into the target folder when the target is enabled, and into the
		// output folder otherwise.
		Path logRoot = targetCheck.isSelected() ? targetPath : outputPath;
		Log.setFile(logRoot.resolve(strings[109]));

		if (speedCheck.isSelected()) {
			// The spinner value is divided by 1000, so 3 gives 0.003, the same as the fallback
			// when the box is unchecked.
			gammaValue = Float.parseFloat(speedSpinner.getValue().toString()) / 1000f;
		} else {
			gammaValue = 0.003f;
		}
		
		double nanValue = Double.NaN;
		double minSpinnerValue = NumberParser.parseOr(stepSpinner.getValue().toString(), Double.valueOf(nanValue)).doubleValue();
		if (minSpinnerValue == nanValue) {
			String message = strings[90];
			messageConsumer.accept(message);
			JOptionPane.showMessageDialog(this, message, strings[56], JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// The step is also divided by 1000, so the default 1.0 gives 0.001.
		brightnessValue = (float) minSpinnerValue / 1000.0f;

		double maxSpinnerValue = NumberParser.parseOr(limitSpinner.getValue().toString(), Double.valueOf(nanValue)).doubleValue();
		if (maxSpinnerValue == nanValue) {
			String message = strings[2];
			messageConsumer.accept(message);
			JOptionPane.showMessageDialog(this, message, strings[258], JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// Megabytes are turned into bytes with 1,048,576: 2048 gives 2,147,483,648.
		maxBytes = (long) (maxSpinnerValue * 1.048576E06);
		return true;
	}

	/**
	 * Meters are reset first. If readInputs fails, nothing else changes. A folder input uses E57
	 * settings and can add the two spinner triples as bounds. A file input counts its items,
	 * checks that the count fits a short, logs the run info and installs the locator filter. Only
	 * after that is the run marked active and the job, timer and progress window created.
	 */
	public boolean startRun() {
		updateMeters(isTargetEnabled(), 0.0f, 0.0f, 0.0f);
		if (!readInputs()) {
			return false;
		}

		pack();
		settings = ScanConfig.create();
		if (hasFolder) {
			configureSettings(inputPath, outputPath, gammaValue, brightnessValue, maxBytes);
			resultFile = outputPath.resolve(strings[36]).toFile();
			if (gammaCheck.isSelected()) {
				Bounds2 bounds = new Bounds2();

				NullResult result1 = NullResult.of((Double) scaleSpinnerA.getValue(), (Double) scaleSpinnerB.getValue(),
						(Double) scaleSpinnerC.getValue());
				bounds.add(result1);

				NullResult result2 = NullResult.of((Double) scaleSpinnerD.getValue(), (Double) scaleSpinnerE.getValue(),
						(Double) scaleSpinnerF.getValue());
				bounds.add(result2);
				settings.bounds = bounds;
			}
		}
		if (hasInputFiles) {
			inputFiles = scanner.getScans();
			int pdId = 0xd67;
			ToolRegistry.register(pdId, PointModel.class);
			// Locator files are chosen by a case-insensitive name ending; listFiles returns null
			// for a missing folder, and collectItems treats that as an empty list.
			FilenameFilter filter = (f, s) -> s.toLowerCase().endsWith(strings[183]);
			File locatorsFile = inputPath.resolve(strings[241]).toFile();
			File[] locatorArray = locatorsFile.listFiles(filter);
			List<ScanItem> locatorList = collectItems(locatorArray);
			
			resultFile = outputPath.resolve(strings[29]).toFile();
			StringBuilder info = new StringBuilder();
			int itemCount = FileCollector2.count(inputFiles, resultFile, copyCheck.isSelected(), info);
			logArea.addLine(info.toString());

			// the count has to fit into a short
			if (itemCount > 32767) {
				String message = strings[247];
				messageConsumer.accept(message);
				JOptionPane.showMessageDialog(this, message, strings[296], JOptionPane.WARNING_MESSAGE);
				return false;
			}
			modeCode = (short) itemCount;

			// 130 is used when the length box is unchecked; otherwise the spinner value is used,
			// which defaults to 40.
			panelCount = 130;
			if (lengthCheck.isSelected()) {
				panelCount = Integer.parseInt(lengthSpinner.getValue().toString());
			}

			extraText = "";
			if (limitCheck.isSelected()) {
				extraText = limitField.getText();
			}
			writeRunInfo();
			NativeLoader.init();
			configureRun(inputPath, outputPath, panelCount, extraText, gammaValue, brightnessValue, maxBytes,
					isCheckOptionSet(), Integer.parseInt((String) zoomCombo.getSelectedItem()), false,
					fastCheck.isSelected(), shuffleCheck.isSelected(), modeCode, getModeCode());
			boolean installed = installFilter(locatorList);
			if (!installed) {
				return false;
			}
		}
		// With both kinds of input present, multi-source mode replaces the mode that either branch
		// set above.
		if (hasFolder && hasInputFiles) {
			settings.mode = ScanMode.MULTI_SOURCE;
		}
		setRunning(true);

		DatabaseLoader context = new DatabaseLoader<>(PointCloudIndex.class, null, settings);
		if (hasInputFiles) {
			context.addSources(scanner.getScans());
		}
		// The timer is started after the job exists, because its task reads job percentages on
		// every tick.
		job = new PointCloudProcessor(context);
		startTimer();

		progressWindow = new SettingsDialog2(this);
		setProgressWindowVisible(true);
		return true;
	}

	/**
	 * Turns off the run button and both input panels in either case; the pause toggle and the exit
	 * confirmation follow isRunning.
	 */
	private void setRunning(boolean isRunning) {
		this.running = true;
		confirmNeeded = isRunning;
		pauseToggle.setEnabled(isRunning);
		runButton.setEnabled(false);
		setPanelEnabled(inputPanel, false);
		setPanelEnabled(optionsPanel, false);
	}

	/**
	 * A missing or empty output folder is created, and the run continues. For a non-empty folder
	 * the user chooses: Yes checks the folder and continues. No starts an asynchronous rewrite of
	 * the target from the existing output and returns false, so startRun stops there.
	 */
	@SneakyThrows
	private boolean prepareOutputFolder() {
		if (outputPath.toFile().exists() && !AppPaths.isEmptyDir(outputPath)) {
			String dirPath = String.valueOf(outputPath);
			String title = strings[228];
			String message = strings[130] + dirPath + strings[256];
			int dialogType = JOptionPane.YES_NO_OPTION;
			int choice = JOptionPane.showConfirmDialog(null, message, title, dialogType);
			if (choice == JOptionPane.OK_OPTION) {
				messageConsumer.accept(strings[44] + outputPath);
				boolean ensured = checkFolder(outputPath, false);
				if (!ensured) {
					messageConsumer.accept(strings[139] + outputPath);
					int dialogType2 = JOptionPane.WARNING_MESSAGE;
					String dirPath2 = String.valueOf(outputPath);
					String message2 = strings[200] + dirPath2;
					JOptionPane.showMessageDialog(this, message2, "", dialogType2);
					return false;
				}
			} else {
				// keep the existing output and only rewrite the target from it
				setRunning(true);
				try {
					DatabaseLoader writeContext = new DatabaseLoader<>(PointCloudIndex.class, outputPath);
					writeContext.open();
					ProgressWorker worker = new ProgressWorker(writeContext, targetPath);
					CompletableFuture.supplyAsync(() -> {
						worker.run(progressConsumer, messageConsumer);
						return true;						
					}).exceptionally((th) -> {
						Log.logger.error(Log.trace(th));
						return false;
					});
				} catch (IOException e) {
					Log.logger.error(Log.trace(e));
				}

				// This runs right after the rewrite task is submitted, not when it finishes.
				setRunning(false);
				return false;
			}
		} else {
			outputPath.toFile().mkdirs();
		}
		return true;
	}

	/**
	 * Fills the settings for a folder input in E57 mode, taking the readers from startPreview and
	 * the density from the combo box; maxBytes has the same 2^31 cap as in configureRun.
	 */
	private void configureSettings(Path inputDir, Path outputDir, float gamma1, float gamma2, long m) {
		settings.e57Readers = fileTasks;
		settings.outputDir = outputDir;
		settings.gamma = gamma1;
		settings.brightness = gamma2;
		String selectedZoom = (String) zoomCombo.getSelectedItem();
		settings.density = Integer.parseInt(selectedZoom);
		settings.setOptions(ScanOptions.create(fastCheck.isSelected(), modeCode, shuffleCheck.isSelected(),
				getModeCode()));
		settings.mode = ScanMode.E57;
		settings.maxBytes = Math.min(m, 2147483648L);
	}

	/**
	 * The radio buttons map to A = 1, C = 3 and B = 4; the group allows only one selection, and 0
	 * is returned when none is selected.
	 */
	private byte getModeCode() {
		if (modeRadioA.isSelected()) {
			return 1;
		}
		if (modeRadioC.isSelected()) {
			return 3;
		}
		if (modeRadioB.isSelected()) {
			return 4;
		}
		return 0;
	}

	/**
	 * Without locator items no filter is installed. Otherwise the filter looks up the buckets at
	 * the element's first point and tests whether any group item covers its second point. After
	 * the first item that covers it, later items are not tested, and the seen set keeps an item
	 * found in several buckets from being tested twice.
	 */
	private boolean installFilter(List<ScanItem> locatorItems) {
		LightingConfig locators = (!CollectionUtils.isEmpty(locatorItems)) ? new LightingConfig(locatorItems, 1.0, null)
				: null;
		if (locators == null) {
			return true;
		}

		settings.filter = (e) -> {
			List buckets = locators.query(e.x1(), e.y1(), e.z1());

			if (CollectionUtils.isEmpty(buckets)) {
				return true;
			}

			var seen = new HashSet<GroupItem2>();
			var firstMatch = new MutableFlag();
			firstMatch.set(true);

			for (Object bucket : buckets) {
				((ItemBucket) bucket).forEachItem((item) -> {
					if (item instanceof GroupItem2 locItem && !seen.contains(locItem) && firstMatch.get()) {
						if (locItem.covers(e.x2(), e.y2(), e.z2())) {
							firstMatch.set(false);
							return;
						}
						seen.add(locItem);
					}
				});
			}
			return true;
		};
		return true;
	}

	/**
	 * Returns an empty list for a null array; items from every readable file are added in file
	 * order.
	 */
	private List<ScanItem> collectItems(File[] files) {
		var items = new ArrayList<ScanItem>();

		if (files != null) {
			for (var file : files) {
				var spans = PointFiles.open(file.toPath()).readItems();

				if (spans != null) {
					spans.visitItems((span) -> items.add(span));
				}
			}
		}
		return items;
	}
	
	/**
	 * Does nothing before the first run. Queue sizes are shown as integer percentages of the
	 * remaining count, so 25 of 200 gives 12. Memory use is the committed heap minus its free
	 * part, shown in decimal gigabytes next to its percent of the maximum heap.
	 */
	private void updateCounters() {
		if (progressWindow == null || job == null) {
			return;
		}
		
		ArrayList inputPercent_ = job.getPending();
		int totalCount = job.getRemaining();
		int inputPercent = inputPercent_.size() * 100 / totalCount;
		progressWindow.setFirstSlot(inputPercent_.size(), inputPercent);
		
		Queue outputPercent_ = job.getOutputQueue();
		int outputPercent = outputPercent_.size() * 100 / totalCount;
		progressWindow.setSecondSlot(outputPercent_.size(), outputPercent);
		
		Queue remainingPercent_ = job.getCompleted();
		int remainingPercent = remainingPercent_.size() * 100 / totalCount;
		progressWindow.setThirdSlot(remainingPercent_.size(), remainingPercent);

		long totalMemory = Runtime.getRuntime().maxMemory();
		// Written out, max minus (free plus max minus total) is simply total minus free, the heap
		// in use.
		long usedMemory = totalMemory - (Runtime.getRuntime().freeMemory() + (totalMemory - Runtime.getRuntime().totalMemory()));
		long memoryPercent = usedMemory * 100 / totalMemory;
		progressWindow.setFourthSlot(usedMemory / 1000 / 1000 / 1000, (int) memoryPercent);
		
		progressWindow.setCountText(totalCount);
		
		// The worker's elapsed milliseconds are divided by 60000 to give minutes.
		float processingTime = (float) (job.getWorker().getElapsed()) / 60000;
		progressWindow.setRateText(processingTime);
	}

	/**
	 * Keeps the toggle in step with the window. Before the first run there is no window, so only
	 * the toggle's selection and colour change.
	 */
	public void setProgressWindowVisible(boolean visible) {
		pauseToggle.setSelected(visible);
		if (progressWindow != null) {
			if (visible) {
				// place the progress window right of this frame, bottom-aligned
				Point locationOnScreen = getLocationOnScreen();
				Dimension size = getSize();
				// The window goes 10 pixels right of the frame with the bottoms aligned: a frame
				// at (100, 50) sized 800 by 600 with a 300-pixel-high window gives (910, 350).
				int x = (int) (locationOnScreen.x + size.getWidth() + 10.0);
				int y = (int) (locationOnScreen.y + size.getHeight() - progressWindow.getHeight());
				progressWindow.setLocation(x, y);
			}
			progressWindow.setVisible(visible);
		}
		setButtonColor(pauseToggle);
	}
}
