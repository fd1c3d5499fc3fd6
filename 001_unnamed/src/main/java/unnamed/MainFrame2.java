/*
 * Builds a point cache from a chosen input folder, using the scanned sources and/or the image
 * files opened with E57Reader, and can copy the result into a secondary folder. The constructor
 * sets up logging and a license check, then builds the input, options, log, statistics and control
 * panels. Document and drop listeners call validateInput, validateOutput and updateSecondaryState,
 * which set the three validity flags that canStart combines to enable Start. Start runs
 * startProcessing, which turns the form into CacheSettings, creates the PointCacheBuilder and a
 * scheduled gauge refresher. runAndExport then builds asynchronously and hands off to finishRun,
 * which saves, copies and reports. Every label, layout constraint and font name is read by index
 * from the strings table filled once by the static initializer.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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

import org.jogamp.java3d.BoundingBox;
import org.jogamp.vecmath.Point3d;

/**
 * Single application window; main stores the one built at startup in the static instance field,
 * which exitApp and finishRun use as the dialog parent.
 */
public class MainFrame2 extends JFrame
{

	private static final long serialVersionUID = 1L;

	/**
	 * Same table entry that buildControls passes as the icon folder when loading the Start and
	 * result button icons.
	 */
	public static final String iconDirectory;

	/**
	 * Assigned only by main; the constructor does not set it, so a frame created elsewhere leaves
	 * it null.
	 */
	static MainFrame2 instance;

	/**
	 * Created anew by validateInput for each existing input path; updateSourceSummary and
	 * startProcessing read its sources, so those run only after a successful validateInput.
	 */
	private PointSourceScanner scanner = null;

	private static final Font smallFont;
	private static final Font boldFont;

	static final Font headerFont;

	private static final String defaultTitle;
	static final String defaultInputName;
	static final String defaultOutputName;

	private JButton browseInputButton;

	JButton startButton;
	private JButton openResultButton;

	private Config cpuGauge;
	private Config memoryGauge;
	private Config combinedGauge;

	Config diskGauge;
	private Config totalGauge;
	private JTextField inputPathField;
	JPanel optionsPanel;
	JLabel statusLabel;

	private JScrollPane logScroll;
	private LogArea logArea;
	private JPanel logPanel;
	private JPanel inputPanel;
	private JLabel cpuLabel;

	private JLabel memoryLabel;
	private JLabel diskLabel;
	private JSpinner fileSizeSpinner;
	private JLabel fileSizeValueLabel;
	private JCheckBox reverseCheck;
	JSpinner rateSpinnerA;

	JSpinner rateSpinnerB;
	JSpinner rateSpinnerC;
	JSpinner rateSpinnerD;

	JSpinner rateSpinnerE;
	JSpinner rateSpinnerF;
	JCheckBox advancedCheck;
	private JSpinner threadsSpinner;
	JPanel advancedPanel;
	JTextField outputPathField;
	private JLabel outputLabel;
	JLabel inputSizeLabel;
	JLabel outputSizeLabel;
	private JButton browseOutputButton;
	private JTextField outputFieldSecondary;
	private JLabel secondaryLabel;

	private JLabel secondarySizeLabel;
	private JButton browseSecondaryButton;

	private JPanel formatPanel;
	/**
	 * Gauge in the input panel that is handed to the scanner; buildLayout hides it once all panels
	 * exist.
	 */
	private Config fileListStatus;
	FormatBadge formatOptionA;
	FormatBadge formatOptionB;
	FormatBadge formatOptionC;
	FormatBadge formatOptionD;
	FormatBadge formatOptionE;
	FormatBadge formatOptionF;
	FormatBadge formatOptionG;

	JCheckBox multiSourceCheck;

	/**
	 * The three validity flags are combined by canStart; inputValid alone also decides the Start
	 * button state in setPanelEnabled.
	 */
	private boolean inputValid = false;
	boolean outputValid = false;
	private boolean secondaryValid = false;
	/**
	 * Byte count that validateOutput requires as free space on the output drive, and subtracts
	 * again from the secondary drive's space when both paths share a root.
	 */
	long inputFreeSpace = 0L;

	/**
	 * Byte count required on the secondary drive by validateOutput and updateSecondaryState.
	 */
	long secondaryFreeSpace = 0L;

	float defaultGammaA = 3.0F;
	float defaultGammaB = 1.8F;

	/**
	 * Set from the argument of setRunning; while true the Start listener does nothing and exitApp
	 * asks for confirmation before quitting.
	 */
	boolean finished = false;

	/**
	 * Read by onOptionToggled to keep the blur controls disabled once a run has begun.
	 */
	private boolean running = false;

	/**
	 * Number of sources returned by SourceIndexWriter. startProcessing refuses counts above 32767
	 * so that the cast to short cannot wrap.
	 */
	short stackSize;

	private JToggleButton showLogToggle;

	private JCheckBox jpegCheck;

	private final ButtonGroup formatGroup = new ButtonGroup();

	private JRadioButton formatRadioA;

	private JRadioButton formatRadioB;

	private JRadioButton formatRadioC;
	private JCheckBox autoCropCheck;
	private JCheckBox overrideCheck;
	private JLabel exposureLabel;
	private JLabel alignLabel;
	FormatBadge formatOptionH;
	private JSpinner blurSpinner;
	private JLabel blurLabel;
	private JCheckBox blurEnabledCheck;
	private JCheckBox threadsEnabledCheck;
	private JPanel leftOptionsPanel;
	private JPanel outputOptionsPanel;
	private JPanel secondaryOptionsPanel;
	private JCheckBox secondaryEnabledCheck;
	private JTextField outputInfoField;
	private JTextField secondaryInfoField;
	private PointCacheBuilder processor;
	private CacheCopyTask secondaryProcessor;
	private StatsBar leftStat;

	private TimerSettingsWindow statsWindow;
	private StatsBar rightStat;

	JLabel reverseWarningLabel;

	private JPanel controlPanel;

	private JToggleButton statsToggle;

	private JToggleButton logToggle;

	/**
	 * Background captured from a fresh toggle button before any accent colour is applied;
	 * updateButtonColor restores it on deselection.
	 */
	private Color defaultButtonColor;
	private JSpinner gammaSpinner;
	private JSpinner pixelSpinner;
	private JLabel gammaLabel;
	private JLabel pixelLabel;
	private static final long MEGABYTE = 1048576L;
	private JCheckBox limitCheck;
	private JTextField limitField;
	private JComboBox<String> fileTypeCombo;
	/**
	 * hasSources and hasGeometry choose which branches of startProcessing run; both set makes the
	 * index type MULTI_SOURCE.
	 */
	boolean hasSources;
	boolean hasGeometry;
	List<File> inputFiles;
	/**
	 * True only when no output folder came from the command line; otherwise the secondary
	 * checkbox, field and browse button are locked.
	 */
	private boolean secondaryEnabled = true;
	/**
	 * Last whole percent shown by the geometry loading listener, so the status label is rewritten
	 * only when the percent changes.
	 */
	private long progress = 0L;
	/**
	 * Non-null once loadGeometry starts the loader; the progress listener ignores updates until
	 * then.
	 */
	Thread loaderThread = null;
	private static final AppContext settingsStore;
	private Path inputPath;
	private Path outputPath;
	private Path secondaryPath;
	/**
	 * The consumers and the parsed numbers below are filled by readTask and reused by
	 * startProcessing, runAndExport and finishRun.
	 */
	private Consumer<Float> progressConsumer;
	private Consumer<String> messageConsumer;
	private float blurAmount;
	private float gammaValue;
	/**
	 * Byte limit derived from the pixel spinner in megabytes, for example 2048 becomes
	 * 2,147,483,648.
	 */
	private long pixelLimit;
	@NotNull
	private CacheSettings settings;
	private File resultFile;
	private int blockSize;
	private String suffix;
	/**
	 * Copied from the scanner in startProcessing; logSettings reads its size, so it must be set
	 * before that call.
	 */
	private List<ScanSource> sources;
	/**
	 * Periodic gauge refresh started by startStatsMonitor; finishRun cancels it once the run and
	 * any secondary copy are done.
	 */
	private ScheduledFuture<?> statsTask;
	private ScanListener statsMonitor;
	JCheckBox advancedToggleCheck;
	/**
	 * Readers opened in parallel by loadGeometry, one per entry of inputFiles; configureSettings
	 * stores the list as the settings geometry.
	 */
	List<E57Reader> imageFiles;
	JPanel sourceOptionsPanel;
	/**
	 * Lookup table filled once by the static initializer; every UI text, layout constraint and
	 * font name in this class is read from it by position.
	 */
	private static final String[] strings;

	static {
		// decodes the string table
		String[] decoded = new String[302];
		// count is the next free slot in decoded; position, segmentLength and key track the
		// current blob and pass.
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char segmentLength = '\b';
		int position = -1;
		int key = 59;
		boolean lastBlob = false;
		while (true) {
			position++;
			if (blob.isEmpty()) break;
			// Each segment's length comes from the blob character that precedes it; the first
			// length is the initial segmentLength.
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with the character index modulo 7, so the pattern repeats every
				// seven characters of a segment.
				switch (index % 7) {
					case 0:
						mask = 102;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 118;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 87;
						break;
					default:
						mask = 114;
						break;
				}
				// Each character is XORed with the running key combined with its positional mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal entries share one String instance.
			decoded[count++] = new String(chars).intern();
			// When more blob remains, the character just past the segment gives the length of the
			// next one.
			if ((position += segmentLength) < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			// The second pass, with key 49, ends the loop; the first pass only switches to it.
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			segmentLength = '\b';
			position = -1;
			key = 49;
			lastBlob = true;
		}
		strings = decoded;
		// These constants must be assigned after strings is set, since they are read from the
		// finished table.
		defaultInputName = strings[182];
		defaultTitle = strings[117];
		defaultOutputName = strings[155];
		iconDirectory = strings[237];
		// smallFont is 10 point plain; boldFont and headerFont share one family entry at 11 and 12
		// point bold.
		smallFont = new Font(strings[105], Font.PLAIN, 10);
		boldFont = new Font(strings[46], Font.BOLD, 11);
		headerFont = new Font(strings[46], Font.BOLD, 12);
		// Shared application context; startup registers this class with it and passes it to the
		// license check.
		settingsStore = AppContext.getInstance();
	}

	/**
	 * Null until startProcessing creates the builder for a run.
	 */
	public PointCacheBuilder getProcessor() {
		return processor;
	}

	public JToggleButton getStatsToggle() {
		return statsToggle;
	}

	/**
	 * Read and written by the loading progress listener in loadGeometry to detect a change of
	 * whole percent.
	 */
	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	/**
	 * Builds the whole window; the caller must still pack, position and show it, as main does.
	 */
	public MainFrame2(Map<ParameterKey, String> data) {
		startup(data);
	}

	/**
	 * Logging is configured before anything else so that later failures are recorded. If the
	 * license check fails, the process exits with status 0 before any layout is built.
	 */
	private void startup(Map<ParameterKey, String> data) {
		AppLog.configure(Paths.get(System.getProperty(strings[220]), strings[52]), strings[204]);
		settingsStore.setMainClass(MainFrame2.class);
		Messages.init();
		if (!LicenseNotifier.check(settingsStore, Feature.MSCREATOR_SCAN)) {
			JOptionPane.showMessageDialog(this, strings[57], strings[128], JOptionPane.WARNING_MESSAGE);
			System.exit(0);
		}
		buildLayout(data);
	}

	/**
	 * Reads the input and output folder arguments, builds all panels in a fixed order, and
	 * validates any paths that were supplied.
	 */
	private void buildLayout(Map<ParameterKey, String> argumentMap) {
		String inputValue = null;
		// A non-null flags array makes the input folder argument double as the output value below.
		final int[] flags = ArrayHelper.getFlags();
		String outputValue = null;
		for (Map.Entry<ParameterKey, String> entry : argumentMap.entrySet()) {
			switch (entry.getKey()) {
				case FOLDER_OUTPUT_PATH:
					outputValue = entry.getValue();
					break;
				case FOLDER_INPUT_PATH:
					inputValue = entry.getValue();
					if (flags != null) {
						outputValue = entry.getValue();
					}
					break;
				default:
					break;
			}
		}
		// A supplied output folder disables the secondary copy controls for the whole session.
		secondaryEnabled = CollectionUtils.isEmpty(outputValue);
		addWindowListener(new ExitOnCloseHandler(this));
		setIconImage(ImageUtils.loadIcon(MainFrame2.class, strings[135]));
		setTitle(strings[147]);
		// Closing is left to ExitOnCloseHandler instead of the frame's default handling.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new MigLayout(strings[241], strings[281], strings[145]));
		// The output value is passed as the initial text of the secondary field, not of the main
		// output field.
		buildInputPanel(inputValue);
		buildOutputPanel(outputValue);
		logPanel = new JPanel();
		getContentPane().add(logPanel, strings[141]);
		logPanel.setLayout(new MigLayout(strings[81], strings[167], strings[66]));
		logArea = new LogArea();
		logArea.setFont(new Font(strings[104], Font.PLAIN, 11));
		logArea.setLineWrap(true);
		logScroll = new JScrollPane(logArea);
		logPanel.add(logScroll, strings[95]);

		buildStatsPanel();

		buildControls();

		// Hidden until scanning shows it.
		fileListStatus.setVisible(false);

		// Must run after buildControls, because setPanelEnabled touches startButton and, through
		// onOptionToggled, the blur, size and limit controls built earlier.
		setPanelEnabled(advancedPanel, advancedToggleCheck.isSelected());
		// validateInput replaces the output field texts with defaults, so validateOutput runs
		// afterwards to check the texts that are actually shown.
		if (!CollectionUtils.isEmpty(inputValue)) {
			validateInput();
		}
		if (!CollectionUtils.isEmpty(outputValue)) {
			validateOutput();
		}
	}

	/**
	 * Builds the output and secondary folder rows, then the left options and the bounds panel; the
	 * parameter becomes the secondary field's initial text.
	 */
	private void buildOutputPanel(String secondaryValue) {
		optionsPanel = new JPanel();
		JLabel l = new JLabel(strings[76]);
		l.setOpaque(true);
		l.setFont(l.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		// The bold italic label serves as the etched border's title; the drop highlight reuses its
		// text.
		MouseForwardingBorder border = new MouseForwardingBorder(l, optionsPanel, BorderFactory.createEtchedBorder());
		optionsPanel.setBorder(border);
		new DropSupport(optionsPanel, ComponentStyler.createHighlight(Color.BLUE, l.getText()), true,
				files -> setOutputFromFiles(files));
		getContentPane().add(optionsPanel, strings[138]);
		optionsPanel.setLayout(new MigLayout("", strings[257], strings[131]));
		outputOptionsPanel = new JPanel();
		optionsPanel.add(outputOptionsPanel, strings[296]);
		outputOptionsPanel.setLayout(new MigLayout("", strings[175], strings[244]));
		outputLabel = new JLabel(strings[197]);
		outputOptionsPanel.add(outputLabel, strings[4]);
		inputSizeLabel = new JLabel(strings[162]);
		outputOptionsPanel.add(inputSizeLabel, strings[195]);
		outputSizeLabel = new JLabel(strings[7]);
		outputOptionsPanel.add(outputSizeLabel, strings[178]);
		outputPathField = new JTextField();
		final int[] flags = ArrayHelper.getFlags();
		outputOptionsPanel.add(outputPathField, strings[92]);
		outputPathField.setFont(smallFont);
		outputPathField.setColumns(10);
		browseOutputButton = new JButton(strings[224]);
		outputOptionsPanel.add(browseOutputButton, strings[61]);
		// The chosen folder gets defaultInputName appended, the same subfolder name that
		// validateInput and setOutputFromFiles use.
		browseOutputButton.addActionListener(e -> chooseFolder(outputPathField, null, strings[56], defaultInputName));
		outputPathField.getDocument().addDocumentListener(new SearchFieldListener(this));
		secondaryOptionsPanel = new JPanel();
		optionsPanel.add(secondaryOptionsPanel, strings[232]);
		secondaryOptionsPanel.setLayout(new MigLayout("", strings[165], strings[83]));
		secondaryEnabledCheck = new JCheckBox(strings[78]);
		// Selected by default; it can be unticked only when secondaryEnabled is true.
		secondaryEnabledCheck.setSelected(true);
		secondaryEnabledCheck.setEnabled(secondaryEnabled);
		secondaryEnabledCheck.setFocusable(secondaryEnabled);
		secondaryOptionsPanel.add(secondaryEnabledCheck, strings[130]);
		secondaryLabel = new JLabel(strings[166]);
		secondaryOptionsPanel.add(secondaryLabel, strings[196]);
		secondarySizeLabel = new JLabel(strings[19]);
		secondaryOptionsPanel.add(secondarySizeLabel, strings[15]);
		outputFieldSecondary = new JTextField(secondaryValue);
		outputFieldSecondary.setEditable(secondaryEnabled);
		secondaryOptionsPanel.add(outputFieldSecondary, strings[139]);
		outputFieldSecondary.setFont(smallFont);
		outputFieldSecondary.setColumns(10);
		browseSecondaryButton = new JButton(strings[224]);
		secondaryOptionsPanel.add(browseSecondaryButton, strings[84]);
		browseSecondaryButton.setEnabled(secondaryEnabled);
		// Listeners are attached only when the secondary copy is allowed. With a null flags array
		// the early return skips the listener removal below.
		if (secondaryEnabled) {
			secondaryEnabledCheck.addActionListener(e -> updateSecondaryState());
			secondaryEnabledCheck.addActionListener(e -> onOptionToggled(secondaryEnabledCheck));
			browseSecondaryButton.addActionListener(
					e -> chooseFolder(outputFieldSecondary, null, strings[267], defaultOutputName));
			outputFieldSecondary.getDocument().addDocumentListener(new SecondaryDocListener(this));
			if (flags == null) {
				buildLeftOptions();
				buildRatePanel();
				return;
			}
		}
		// keeps the checkbox from reacting to mouse clicks
		MouseListener[] listeners = secondaryEnabledCheck.getListeners(MouseListener.class);
		int index = 0;
		boolean checkBound = flags == null;
		// The loop alternates a bounds check and one removal, so each mouse listener registered on
		// the checkbox is removed once.
		while (true) {
			if (checkBound) {
				if (index >= listeners.length) {
					break;
				}
				checkBound = false;
			} else {
				secondaryEnabledCheck.removeMouseListener(listeners[index]);
				index++;
				checkBound = true;
			}
		}
		buildLeftOptions();
		buildRatePanel();
	}

	/**
	 * Start may be enabled only when the input, output and secondary checks all passed; a disabled
	 * secondary copy counts as valid.
	 */
	public boolean canStart() {
		if (inputValid && outputValid && secondaryValid)
			return true;
		else
			return false;
	}

	/**
	 * Builds the optional bounds section: six unbounded Double spinners form two corner points,
	 * which startProcessing reads only when advancedToggleCheck is selected.
	 */
	private void buildRatePanel() {
		advancedToggleCheck = new JCheckBox(strings[292]);
		// ToggleChangeListener reacts to changes of this checkbox; buildLayout also enables
		// advancedPanel from its initial state.
		advancedToggleCheck.addChangeListener(new ToggleChangeListener(this));
		optionsPanel.add(advancedToggleCheck, strings[65]);
		advancedPanel = new JPanel();
		advancedPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), strings[137],
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		optionsPanel.add(advancedPanel, strings[55]);
		advancedPanel.setLayout(new MigLayout("", strings[231], strings[90]));
		advancedPanel.setToolTipText(strings[44]);
		JPanel rightOptions = new JPanel();
		advancedPanel.add(rightOptions, strings[260]);
		rightOptions.setLayout(new MigLayout(strings[59], strings[228], strings[48]));

		advancedCheck = new JCheckBox(strings[17]);

		rightOptions.add(advancedCheck, strings[205]);

		advancedCheck.setEnabled(true);

		JLabel label1 = new JLabel("");
		advancedPanel.add(label1, strings[258]);
		rateSpinnerA = new JSpinner();
		// A Double model with no limits and step 1.0; startProcessing casts each value to Double,
		// so every model here must keep Double values.
		rateSpinnerA.setModel(new SpinnerNumberModel(new Double(0.0), null, null, new Double(1.0)));
		rateSpinnerA.setMinimumSize(new Dimension(50, 20));
		advancedPanel.add(rateSpinnerA, strings[159]);
		advancedPanel.add(new JLabel(strings[299]), strings[209]);
		advancedPanel.add(new JLabel(strings[274]), strings[206]);
		advancedPanel.add(new JLabel(strings[31]), strings[22]);
		advancedPanel.add(new JLabel(strings[265]), strings[282]);
		advancedPanel.add(new JLabel(strings[248]), strings[3]);
		advancedPanel.add(new JLabel(""), strings[172]);
		advancedPanel.add(new JLabel(""), strings[67]);

		rateSpinnerB = new JSpinner();
		advancedPanel.add(rateSpinnerB, strings[69]);
		rateSpinnerB.setModel(new SpinnerNumberModel(new Double(0.0), null, null, new Double(1.0)));
		rateSpinnerB.setMinimumSize(new Dimension(50, 20));
		rateSpinnerC = new JSpinner();
		advancedPanel.add(rateSpinnerC, strings[102]);
		rateSpinnerC.setModel(new SpinnerNumberModel(new Double(0.0), null, null, new Double(1.0)));
		rateSpinnerC.setMinimumSize(new Dimension(50, 20));
		rateSpinnerD = new JSpinner();
		advancedPanel.add(rateSpinnerD, strings[106]);
		rateSpinnerD.setModel(new SpinnerNumberModel(new Double(0.0), null, null, new Double(1.0)));
		rateSpinnerD.setMinimumSize(new Dimension(50, 20));
		rateSpinnerE = new JSpinner();
		advancedPanel.add(rateSpinnerE, strings[170]);
		rateSpinnerE.setModel(new SpinnerNumberModel(new Double(0.0), null, null, new Double(1.0)));
		rateSpinnerE.setMinimumSize(new Dimension(50, 20));
		advancedPanel.add(new JLabel(strings[74]), strings[261]);
		rateSpinnerF = new JSpinner();
		advancedPanel.add(rateSpinnerF, strings[191]);
		rateSpinnerF.setModel(new SpinnerNumberModel(new Double(0.0), null, null, new Double(1.0)));
		rateSpinnerF.setMinimumSize(new Dimension(50, 20));
		advancedPanel.add(new JLabel(""), strings[215]);
		advancedPanel.add(new JLabel(""), strings[168]);
		advancedPanel.add(new JLabel(""), strings[243]);
		threadsSpinner = new JSpinner();
		rightOptions.add(threadsSpinner, strings[123]);
		threadsSpinner.setMinimumSize(new Dimension(50, 20));
		rightOptions.add(new JLabel(""), strings[161]);
	}

	/**
	 * Builds the main processing options; onOptionToggled keeps their enabled and visible states
	 * consistent.
	 */
	private void buildLeftOptions() {
		leftOptionsPanel = new JPanel();
		leftOptionsPanel.setBorder(new TitledBorder(null, strings[18], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		optionsPanel.add(leftOptionsPanel, strings[298]);
		leftOptionsPanel.setLayout(new MigLayout("", strings[212], strings[235]));
		threadsEnabledCheck = new JCheckBox(strings[273]);
		threadsEnabledCheck.addActionListener(e -> onOptionToggled(threadsEnabledCheck));
		leftOptionsPanel.add(threadsEnabledCheck, strings[23]);
		// Selected by default, so the file size spinner starts visible and its value replaces the
		// default block size of 130.
		threadsEnabledCheck.setSelected(true);
		fileSizeSpinner = new JSpinner();
		fileSizeSpinner.setFont(boldFont);
		leftOptionsPanel.add(fileSizeSpinner, strings[289]);
		fileSizeSpinner.setMinimumSize(new Dimension(50, 20));
		// Initial block size of 40, read with Integer.parseInt in startProcessing.
		fileSizeSpinner.setValue(40);
		fileSizeValueLabel = new JLabel("");
		fileSizeValueLabel.setFont(boldFont);
		leftOptionsPanel.add(fileSizeValueLabel, strings[30]);
		limitCheck = new JCheckBox(strings[177]);
		limitCheck.addActionListener(e -> onOptionToggled(limitCheck));
		leftOptionsPanel.add(limitCheck, strings[285]);
		limitCheck.setSelected(false);
		// Enabled only while limitCheck is ticked; its text becomes the suffix passed to
		// configureRun.
		limitField = new JTextField(strings[14]);
		limitField.setFont(new Font(strings[46], Font.BOLD, 11));
		limitField.setHorizontalAlignment(SwingConstants.CENTER);
		leftOptionsPanel.add(limitField, strings[103]);
		blurEnabledCheck = new JCheckBox(strings[181]);
		blurEnabledCheck.setSelected(true);
		blurEnabledCheck.addActionListener(e -> onOptionToggled(blurEnabledCheck));
		overrideCheck = new JCheckBox(strings[270]);
		leftOptionsPanel.add(overrideCheck, strings[0]);
		overrideCheck.setFont(boldFont);
		overrideCheck.setSelected(false);
		leftOptionsPanel.add(blurEnabledCheck, strings[91]);
		blurSpinner = new JSpinner();
		blurSpinner.setFont(boldFont);
		leftOptionsPanel.add(blurSpinner, strings[75]);
		// Default 3 within 1 to 50; readTask divides by 1000, giving 0.003 to 0.05.
		blurSpinner.setModel(new SpinnerNumberModel(3.0, 1.0, 50.0, 1.0));
		blurSpinner.setMinimumSize(new Dimension(50, 20));
		blurLabel = new JLabel(strings[115]);
		blurLabel.setFont(boldFont);
		leftOptionsPanel.add(blurLabel, strings[153]);
		exposureLabel = new JLabel(strings[38]);
		leftOptionsPanel.add(exposureLabel, strings[149]);
		gammaSpinner = new JSpinner();
		gammaSpinner.setFont(boldFont);
		// Default 1 within 0.001 to 50; readTask divides by 1000, so 1 becomes 0.001.
		gammaSpinner.setModel(new SpinnerNumberModel(1.0, 0.001, 50.0, 1.0));
		gammaSpinner.setMinimumSize(new Dimension(50, 20));
		leftOptionsPanel.add(gammaSpinner, strings[189]);
		gammaLabel = new JLabel(strings[35]);
		gammaLabel.setFont(boldFont);
		leftOptionsPanel.add(gammaLabel, strings[216]);
		alignLabel = new JLabel(strings[20]);
		leftOptionsPanel.add(alignLabel, strings[50]);
		// Value in megabytes; the 2048 maximum times 1,048,576 equals the 2,147,483,648 byte cap
		// in configureSettings and configureRun.
		pixelSpinner = new JSpinner(new SpinnerNumberModel(2048.0, 10.0, 2048.0, 10.0));
		pixelSpinner.setFont(boldFont);
		pixelSpinner.setMinimumSize(new Dimension(50, 20));
		leftOptionsPanel.add(pixelSpinner, strings[32]);
		pixelLabel = new JLabel(strings[222]);
		pixelLabel.setFont(boldFont);
		leftOptionsPanel.add(pixelLabel, strings[275]);

		JLabel label3 = new JLabel(strings[114]);

		leftOptionsPanel.add(label3, strings[42]);
		fileTypeCombo = new JComboBox<>();
		fileTypeCombo.setFont(new Font(strings[46], Font.BOLD, 11));
		// Every item is parsed with Integer.parseInt in configureSettings and startProcessing, so
		// each entry must be an integer string.
		fileTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] { strings[68], strings[207], strings[263],
				strings[297], strings[53], strings[247], strings[33], strings[134], strings[118] }));
		// Preselects the fourth item.
		fileTypeCombo.setSelectedIndex(3);
		((JLabel) fileTypeCombo.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		leftOptionsPanel.add(fileTypeCombo, strings[126]);
		// The three radios share formatGroup, so at most one is selected; B starts selected, which
		// getFormatCode maps to 4.
		formatRadioB = new JRadioButton(strings[160]);
		leftOptionsPanel.add(formatRadioB, strings[156]);
		formatGroup.add(formatRadioB);
		formatRadioB.setSelected(true);
		formatRadioC = new JRadioButton(strings[2]);
		leftOptionsPanel.add(formatRadioC, strings[271]);
		formatGroup.add(formatRadioC);
		formatRadioA = new JRadioButton(strings[174]);
		leftOptionsPanel.add(formatRadioA, strings[154]);
		formatGroup.add(formatRadioA);
		jpegCheck = new JCheckBox(strings[192]);
		leftOptionsPanel.add(jpegCheck, strings[98]);
		autoCropCheck = new JCheckBox(strings[259]);
		leftOptionsPanel.add(autoCropCheck, strings[300]);
		// Passed as the crop flag to OptionFactory in both settings paths.
		autoCropCheck.setSelected(true);
	}

	/**
	 * Builds the two log toggles, the stats toggle, Start and the exit button.
	 */
	private void buildControls() {
		showLogToggle = new JToggleButton(strings[9]);
		// Captured before any listener can colour the button.
		defaultButtonColor = showLogToggle.getBackground();
		showLogToggle.addActionListener(e -> updateButtonColor(showLogToggle));
		getContentPane().add(showLogToggle, strings[58]);
		logToggle = new JToggleButton(strings[246]);
		logToggle.addActionListener(e -> updateButtonColor(logToggle));
		getContentPane().add(logToggle, strings[278]);
		controlPanel = new JPanel();
		getContentPane().add(controlPanel, strings[157]);
		controlPanel.setLayout(new MigLayout(strings[81], strings[171], strings[167]));
		statsToggle = new JToggleButton(strings[255]);
		statsToggle.setIcon(IconLoader.load(strings[233], strings[201], 24));
		statsToggle.setEnabled(false);
		// Stays disabled until setRunning(true) enables it during a run.
		statsToggle.addActionListener(e -> setStatsVisible(statsToggle.isSelected()));
		controlPanel.add(statsToggle, strings[28]);
		startButton = new JButton(strings[180]);
		startButton.setIcon(IconLoader.load(strings[237], strings[276], 24));
		controlPanel.add(startButton, strings[85]);
		startButton.setEnabled(false);
		// finished becomes true inside startProcessing, so later clicks are ignored. runAndExport
		// runs only when the form was read and the processor was built.
		startButton.addActionListener(e -> {
			if (!finished && startProcessing()) {
				runAndExport(outputPath, secondaryPath, resultFile, isSecondaryEnabled(), statsMonitor, messageConsumer,
						progressConsumer, statsTask);
			}
		});
		startButton.setEnabled(false);
		openResultButton = new JButton(strings[225]);
		openResultButton.setIcon(IconLoader.load(strings[237], strings[146], 24));
		controlPanel.add(openResultButton, strings[198]);
		// This button quits through exitApp, with confirmation only after a run has started.
		openResultButton.addActionListener(e -> exitApp());
	}

	/**
	 * Builds the path fields and gauges that updateGauges and updatePathInfo fill during a run:
	 * read progress, write progress, their weighted mix, secondary copy progress and overall
	 * progress.
	 */
	private void buildStatsPanel() {
		JPanel statsPanel = new JPanel();
		statsPanel.setLayout(new MigLayout("", strings[36], strings[208]));
		statsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[60],
				TitledBorder.CENTER, TitledBorder.TOP, null, null));
		getContentPane().add(statsPanel, strings[223]);
		JPanel topPanel = new JPanel();
		statsPanel.add(topPanel, strings[287]);
		topPanel.setLayout(new MigLayout("", strings[6], strings[256]));
		topPanel.add(new JLabel(strings[24]), strings[4]);
		outputInfoField = new JTextField();
		topPanel.add(outputInfoField, strings[27]);
		outputInfoField.setFont(smallFont);
		outputInfoField.setColumns(10);
		outputInfoField.setEditable(false);
		cpuGauge = new Config();
		cpuGauge.getBar().setForeground(Colors.ACCENT);
		topPanel.add(cpuGauge, strings[185]);
		topPanel.add(new JLabel(strings[140]), strings[269]);
		secondaryInfoField = new JTextField();
		topPanel.add(secondaryInfoField, strings[200]);
		secondaryInfoField.setFont(smallFont);
		secondaryInfoField.setColumns(10);
		secondaryInfoField.setEditable(false);
		memoryGauge = new Config();
		memoryGauge.getBar().setForeground(Colors.ACCENT);
		topPanel.add(memoryGauge, strings[183]);
		cpuLabel = new JLabel(strings[290]);
		topPanel.add(cpuLabel, strings[209]);
		combinedGauge = new Config();
		combinedGauge.getBar().setForeground(Colors.ACCENT);
		topPanel.add(combinedGauge, strings[119]);
		memoryLabel = new JLabel(strings[100]);
		topPanel.add(memoryLabel, strings[22]);
		diskGauge = new Config();
		topPanel.add(diskGauge, strings[169]);
		diskLabel = new JLabel(strings[254]);
		topPanel.add(diskLabel, strings[239]);
		totalGauge = new Config();
		topPanel.add(totalGauge, strings[8]);
		totalGauge.getBar().setForeground(Colors.ACCENT);
		diskGauge.getBar().setForeground(Colors.ACCENT);
		JPanel statsPanel2 = new JPanel();
		statsPanel.add(statsPanel2, strings[54]);
		JLabel label1 = new JLabel(strings[110]);
		label1.setFont(new Font(strings[46], Font.PLAIN, 12));
		statsPanel2.add(label1, strings[213]);
		statsPanel2.setLayout(new MigLayout("", strings[64], strings[11]));
		// The left bar shows elapsed seconds and the right bar the projected remaining seconds,
		// both set by updateGauges.
		leftStat = new StatsBar(this);
		statsPanel2.add(leftStat, strings[71]);
		JLabel label2 = new JLabel(strings[163]);
		label2.setFont(new Font(strings[46], Font.PLAIN, 12));
		statsPanel2.add(label2, strings[164]);
		rightStat = new StatsBar(this);
		statsPanel2.add(rightStat, strings[122]);
	}

	/**
	 * Builds the input folder row, the source format badges and the status label.
	 */
	private void buildInputPanel(String inputValue) {
		// starts the JavaFX toolkit used by the folder chooser
		new JFXPanel();
		inputPanel = new JPanel();
		String title = strings[43];
		TitledBorder titledBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), title,
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
		titledBorder.setTitleFont(titledBorder.getTitleFont().deriveFont(Font.BOLD | Font.ITALIC));
		inputPanel.setBorder(titledBorder);
		getContentPane().add(inputPanel, strings[179]);
		inputPanel.setLayout(new MigLayout("", strings[87], strings[10]));
		// Files dropped on the panel or on the text field both go through setInputFromFiles.
		new DropSupport(inputPanel, ComponentStyler.createHighlight(Color.BLUE, title), true,
				files -> setInputFromFiles(files));
		JLabel sourceLabel = new JLabel(strings[111]);
		inputPanel.add(sourceLabel, strings[288]);
		fileListStatus = new Config();
		inputPanel.add(fileListStatus, strings[190]);
		inputPathField = new JTextField(inputValue);
		inputPanel.add(inputPathField, strings[252]);
		inputPathField.setFont(smallFont);
		inputPathField.setColumns(10);
		new DropSupport(inputPathField, files -> setInputFromFiles(files));
		browseInputButton = new JButton(strings[188]);
		inputPanel.add(browseInputButton, strings[238]);
		browseInputButton.addActionListener(e -> chooseFolder(inputPathField, null, strings[236], null));
		// Edits to the field are handled by InputDocListener.
		inputPathField.getDocument().addDocumentListener(new InputDocListener(this));
		sourceOptionsPanel = new JPanel();
		inputPanel.add(sourceOptionsPanel, strings[73]);
		sourceOptionsPanel.setLayout(new MigLayout("", strings[266], strings[120]));
		// Hidden here, and hidden again by validateInput and updateSourceSummary.
		sourceOptionsPanel.setVisible(false);
		formatPanel = new JPanel();
		sourceOptionsPanel.add(formatPanel, strings[158]);
		formatPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
		formatOptionA = new FormatBadge(strings[12]);
		formatPanel.add(formatOptionA, strings[133]);
		formatOptionG = new FormatBadge(strings[124]);
		formatPanel.add(formatOptionG, strings[148]);
		formatOptionH = new FormatBadge(strings[221]);
		formatPanel.add(formatOptionH, strings[148]);
		formatOptionB = new FormatBadge(strings[21]);
		formatPanel.add(formatOptionB, strings[148]);
		formatOptionC = new FormatBadge(strings[230]);
		formatPanel.add(formatOptionC, strings[148]);
		formatOptionD = new FormatBadge(strings[45]);
		formatPanel.add(formatOptionD, strings[148]);
		formatOptionE = new FormatBadge(strings[113]);
		formatPanel.add(formatOptionE, strings[148]);
		formatOptionF = new FormatBadge(strings[186]);
		formatPanel.add(formatOptionF, strings[148]);
		formatPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		multiSourceCheck = new JCheckBox(strings[94]);
		sourceOptionsPanel.add(multiSourceCheck, strings[249]);
		reverseCheck = new JCheckBox(strings[5]);
		sourceOptionsPanel.add(reverseCheck, strings[193]);
		// Starts disabled; toggling it only refreshes fonts and dependent states through
		// onOptionToggled.
		reverseCheck.setEnabled(false);
		reverseWarningLabel = new JLabel(strings[245]);
		sourceOptionsPanel.add(reverseWarningLabel, strings[250]);
		reverseWarningLabel.setFont(new Font(strings[46], Font.BOLD | Font.ITALIC, 12));
		reverseWarningLabel.setForeground(Color.RED);
		reverseWarningLabel.setVisible(false);
		reverseCheck.addActionListener(e -> onOptionToggled(reverseCheck));
		multiSourceCheck.addActionListener(e -> onOptionToggled(multiSourceCheck));
		statusLabel = new JLabel(strings[72]);
		inputPanel.add(statusLabel, strings[109]);
		statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
	}

	public MainFrame2() {
		this(null);
	}

	/**
	 * Selected buttons get the accent background and unselected ones the captured default. With a
	 * non-null flags array the default is applied in both cases.
	 */
	protected void updateButtonColor(AbstractButton button) {
		final int[] flags = ArrayHelper.getFlags();
		if (button.isSelected()) {
			button.setBackground(Colors.ACCENT);
			if (flags == null) {
				return;
			}
		}
		button.setBackground(defaultButtonColor);
	}

	/**
	 * Checks the output drive for inputFreeSpace bytes and, when the secondary copy is ticked, the
	 * secondary drive as well. Then it refreshes the Start button and the secondary controls.
	 */
	protected void validateOutput() {
		final int[] flags = ArrayHelper.getFlags();
		outputValid = validatePath(strings[301], outputPathField.getText(), inputFreeSpace, 0L, inputSizeLabel,
				outputSizeLabel);
		if (secondaryEnabledCheck.isSelected()) {
			// Only the roots are compared, so two folders on the same drive count as one disk; for
			// example C:\a and C:\b share C:\.
			Path resultRoot = new File(outputPathField.getText()).toPath().getRoot();
			Path secondaryRoot = new File(outputFieldSecondary.getText()).toPath().getRoot();
			long needed = 0L;
			// On a shared drive the secondary check subtracts the output's requirement first,
			// because both copies use the same free space.
			if (resultRoot != null && resultRoot.equals(secondaryRoot)) {
				needed = inputFreeSpace;
			}
			secondaryValid = validatePath(strings[88], outputFieldSecondary.getText(), secondaryFreeSpace, needed,
					secondaryLabel, secondarySizeLabel);
			if (flags != null) {
				secondaryValid = true;
			}
		} else {
			secondaryValid = true;
		}
		startButton.setEnabled(canStart());
		updateSecondaryState();
	}

	/**
	 * Enables the secondary row and its gauge and label to match the checkbox, re-checks the
	 * secondary space, and updates Start.
	 */
	protected void updateSecondaryState() {
		final int[] flags = ArrayHelper.getFlags();
		if (secondaryEnabled) {
			secondaryLabel.setEnabled(secondaryEnabledCheck.isSelected());
			secondarySizeLabel.setEnabled(secondaryEnabledCheck.isSelected());
			outputFieldSecondary.setEnabled(secondaryEnabledCheck.isSelected());
			browseSecondaryButton.setEnabled(secondaryEnabledCheck.isSelected());
			diskGauge.setEnabled(secondaryEnabledCheck.isSelected());
			memoryLabel.setEnabled(secondaryEnabledCheck.isSelected());
		}
		if (secondaryEnabled && secondaryEnabledCheck.isSelected()) {
			// Same same-root rule as validateOutput, but the paths come from AppPaths.get.
			Path resultRoot = AppPaths.get(outputPathField.getText(), new String[0]).getRoot();
			Path secondaryRoot = AppPaths.get(outputFieldSecondary.getText(), new String[0]).getRoot();
			long needed = 0L;
			if (resultRoot != null && resultRoot.equals(secondaryRoot)) {
				needed = inputFreeSpace;
			}
			secondaryValid = validatePath(strings[155], outputFieldSecondary.getText(), secondaryFreeSpace, needed,
					secondaryLabel, secondarySizeLabel);
			if (flags != null) {
				secondaryValid = true;
			}
		} else {
			secondaryValid = true;
		}
		startButton.setEnabled(canStart());
	}

	/**
	 * After a run has started the user must confirm, and answering no keeps the app open.
	 * Otherwise the process exits with status 2.
	 */
	final void exitApp() {
		final int[] flags = ArrayHelper.getFlags();
		if (finished) {
			String question = strings[234];
			if (JOptionPane.showConfirmDialog(instance, question, strings[227],
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			System.exit(2);
			if (flags == null) {
				return;
			}
		}
		System.exit(2);
	}

	/**
	 * Applies the look and feel, parses the arguments into ParameterKey values, then builds,
	 * packs, centres and shows the frame.
	 */
	public static void main(String[] args) {
		final Properties properties = new Properties();
		properties.put(strings[242], "");
		properties.put(strings[41], strings[63]);
		properties.put(strings[40], strings[144]);
		properties.put(strings[173], strings[144]);
		properties.put(strings[101], strings[214]);
		properties.put(strings[47], strings[217]);
		properties.put(strings[293], strings[142]);
		try {
			UIManager.setLookAndFeel(strings[116]);
		} catch (Exception e) {
			AppLog.log.debug(AppLog.format(e));
		}
		Map<ParameterKey, String> argumentMap = ParameterKey.parse(args);
		instance = new MainFrame2(argumentMap);
		instance.pack();
		instance.setLocationRelativeTo(null);
		instance.setVisible(true);
	}

	/**
	 * Re-derives all option-dependent states; setPanelEnabled calls it with null, which
	 * updateButtonFont tolerates and which skips the secondary branch.
	 */
	private void onOptionToggled(AbstractButton button) {
		updateButtonFont(button);
		blurSpinner.setEnabled(!running && blurEnabledCheck.isSelected() && inputValid);
		if (!blurEnabledCheck.isSelected()) {
			// Unticking blur resets the spinner to 3, so readTask then yields 0.003.
			blurSpinner.setValue(3.0F);
		}
		blurLabel.setEnabled(!running && blurEnabledCheck.isSelected() && inputValid);
		fileSizeSpinner.setVisible(threadsEnabledCheck.isSelected());
		fileSizeValueLabel.setVisible(threadsEnabledCheck.isSelected());
		reverseWarningLabel.setVisible(multiSourceCheck.isSelected());
		limitField.setEnabled(limitCheck.isSelected());
		if (button == secondaryEnabledCheck) {
			updateSecondaryState();
		}
	}

	/**
	 * Recursively applies the selected or normal font to every button inside the container. Each
	 * container level resets the gauges to zero once its children are done.
	 */
	public void applyFonts(Container panel) {
		final int[] flags = ArrayHelper.getFlags();
		Component[] components = panel.getComponents();
		int index = 0;
		boolean checkBound = flags == null;
		while (true) {
			if (checkBound) {
				if (index >= components.length) {
					updateGauges(true, 0.0F, 0.0F, 0.0F);
					return;
				}
				checkBound = false;
				continue;
			}
			Component component = components[index];
			if (component instanceof AbstractButton) {
				updateButtonFont((AbstractButton) component);
			}
			if (component instanceof Container) {
				applyFonts((Container) component);
			}
			index++;
			checkBound = true;
		}
	}

	/**
	 * Selected buttons get the bold selected font, others the normal font; null is ignored. With a
	 * non-null flags array the normal font is applied in both cases.
	 */
	private void updateButtonFont(AbstractButton button) {
		final int[] flags = ArrayHelper.getFlags();
		if (button != null) {
			if (button.isSelected()) {
				button.setFont(FontStyles.selectedFont);
				if (flags == null) {
					return;
				}
			}
			button.setFont(FontStyles.normalFont);
		}
	}

	/**
	 * Resets the input flags and status, then for an existing path starts a scan and fills the
	 * default output and secondary paths. Options are enabled only when the path exists.
	 */
	final boolean validateInput() {
		hasGeometry = false;
		hasSources = false;
		inputValid = false;
		statusLabel.setText(strings[187]);
		sourceOptionsPanel.setVisible(false);
		statusLabel.setForeground(Color.black);
		Path path = AppPaths.get(inputPathField.getText(), new String[0]);
		// An unparsable path gives no file, so inputValid stays false.
		File file = CollectionUtils.isNull(path) ? null : path.toFile();
		if (file != null && file.exists()) {
			inputValid = true;
			scanner = new PointSourceScanner(this, file, statusLabel, fileListStatus);
			scanner.scan(file);
			// The main output defaults to the home folder plus defaultInputName; the secondary
			// default sits beside the input folder under defaultOutputName.
			Path resultDefault = AppPaths.home().resolve(strings[182]);
			outputPathField.setText(resultDefault.toString());
			Path secondaryDefault = path.getParent().resolve(strings[155]);
			if (secondaryEnabled) {
				outputFieldSecondary.setText(secondaryDefault.toString());
			}
		}
		setPanelEnabled(optionsPanel, inputValid);
		// Repacks because the status text and option panels may have changed size.
		pack();
		return inputValid;
	}

	/**
	 * Opens every file in inputFiles and starts ImageLoadThread, whose progress updates the status
	 * label; nothing happens while inputFiles is null.
	 */
	void loadGeometry(List<File> files) {
		if (inputFiles == null) {
			return;
		}
		imageFiles = inputFiles.parallelStream().map(file -> E57Reader.open(file, true)).collect(Collectors.toList());
		Consumer<Double> progressListener = value -> {
			// Progress is a fraction: 0.456 gives floor(45.6) = 45 percent.
			long percent = Double.valueOf(Math.floor(value.doubleValue() * 100.0)).longValue();
			if (getProgress() != percent && loaderThread != null) {
				setProgress(percent);
				statusLabel.setFont(headerFont);
				statusLabel.setForeground(Color.ORANGE);
				statusLabel.setText(strings[151] + percent + strings[218]);
			}
		};
		loaderThread = new ImageLoadThread(this, progressListener);
		loaderThread.start();
	}

	/**
	 * Writes the source count and geometry file count into the status label. When neither was
	 * found the label turns red and the input becomes invalid.
	 */
	final void updateSourceSummary() {
		final int[] flags = ArrayHelper.getFlags();
		StringBuilder builder = new StringBuilder();
		if (hasSources) {
			builder.append(scanner.getSources().size() + strings[132]);
		}
		if (hasGeometry) {
			if (hasSources) {
				builder.append(strings[176]);
			}
			builder.append(inputFiles.size() + strings[291]);
		}
		if (!hasSources && !hasGeometry) {
			statusLabel.setText(strings[277]);
			statusLabel.setFont(headerFont);
			statusLabel.setForeground(Color.RED);
			sourceOptionsPanel.setVisible(false);
			inputValid = false;
			if (flags == null) {
				return;
			}
		}
		statusLabel.setFont(headerFont);
		statusLabel.setForeground(FontStyles.textColor);
		statusLabel.setText(builder.toString());
	}

	/**
	 * Blank or unparsable text fails. Text ending in the given suffix, compared in upper case,
	 * names a file, so its parent folder is checked.
	 */
	final boolean validatePath(String suffix, String pathText, long required, long reserved, JLabel freeLabel,
			JLabel sizeLabel) {
		if (!CollectionUtils.isEmpty(pathText) && !pathText.isBlank()) {
			Path path = AppPaths.get(pathText, new String[0]);
			if (path == null) {
				return false;
			}
			if (pathText.toUpperCase().endsWith(suffix)) {
				path = path.getParent();
			}
			return checkSpace(path, required, reserved, freeLabel, sizeLabel);
		}
		return false;
	}

	/**
	 * The first two divisions are integer, so 5,368,709,120 bytes gives 5120 MB and then 5.0.
	 */
	private float toGigabytes(long bytes) {
		return bytes / 1024L / 1024L / 1024.0F;
	}

	/**
	 * Free space is the usable space of the path's root minus reserved, and both amounts are shown
	 * in gigabytes. A null path counts as 0 bytes available.
	 */
	private boolean checkSpace(@Nullable Path path, long required, long reserved, JLabel freeLabel, JLabel sizeLabel) {
		long available = 0L;
		if (path != null) {
			available = path.getRoot().toFile().getUsableSpace() - reserved;
		}
		float availableGb = toGigabytes(available);
		String availableText = String.format(strings[89], Float.valueOf(availableGb));
		freeLabel.setText(strings[26] + availableText + strings[108]);
		float requiredGb = toGigabytes(required);
		String requiredText = String.format(strings[127], Float.valueOf(requiredGb));
		sizeLabel.setText(strings[219] + requiredText + strings[203]);
		// A 0.1 percent tolerance: with 9,995 MB available, 10,000 MB required still passes
		// because 9,995 × 1.001 ≈ 10,005.
		if (required > available * 1.001) {
			freeLabel.setForeground(Color.RED);
			freeLabel.setFont(headerFont);
			sizeLabel.setForeground(Color.RED);
			sizeLabel.setFont(headerFont);
			return false;
		}
		freeLabel.setForeground(FontStyles.textColor);
		freeLabel.setFont(headerFont);
		sizeLabel.setForeground(FontStyles.textColor);
		sizeLabel.setFont(headerFont);
		return true;
	}

	public CacheSettings getSettings() {
		return settings;
	}

	public void setSettings(CacheSettings settings) {
		this.settings = settings;
	}

	/**
	 * Only the first dropped file is used, and only if it exists; the document listener then
	 * revalidates.
	 */
	private void setInputFromFiles(File[] files) {
		if (CollectionUtils.isEmpty(files)) {
			return;
		}
		File file = files[0];
		if (file.exists()) {
			inputPathField.setText(file.getAbsolutePath());
		}
	}

	/**
	 * Uses the dropped folder as the base of both default subfolders, matching the names used by
	 * validateInput.
	 */
	private void setOutputFromFiles(File[] files) {
		File file = files[0];
		if (file != null && file.exists()) {
			Path path = file.toPath().toAbsolutePath();
			outputPathField.setText(path.resolve(strings[182]).toString());
			if (secondaryEnabled) {
				outputFieldSecondary.setText(path.resolve(strings[155]).toString());
			}
		}
	}

	/**
	 * Shows the JavaFX folder chooser and writes the choice plus the optional subfolder into the
	 * field. Cancelling returns null and leaves the field unchanged.
	 */
	private Path chooseFolder(JTextField field, Path initialPath, String title, String subfolder) {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle(title == null ? "" : title);
		if (initialPath != null) {
			chooser.setInitialDirectory(initialPath.toFile());
		}
		File file = new FxChooser(chooser).show();
		if (file != null) {
			Path selected = file.toPath();
			if (!CollectionUtils.isEmpty(subfolder)) {
				selected = selected.resolve(subfolder);
			}
			field.setText(selected.toString());
			return selected;
		}
		return null;
	}

	/**
	 * Enables or disables the whole subtree, then re-applies the option rules. Start follows
	 * inputValid only, not canStart.
	 */
	public void setPanelEnabled(Container container, boolean enabled) {
		ComponentStyler.setEnabledDeep(container, enabled);
		onOptionToggled(null);
		startButton.setEnabled(inputValid);
	}

	/**
	 * Logs the folder before handing it to AppPaths.clear, whose boolean result is passed on.
	 */
	private boolean clearDirectory(Path path, boolean keep) {
		logArea.addLine(strings[79] + path.toString());
		return AppPaths.clear(path, keep);
	}

	protected boolean isSecondaryEnabled() {
		return secondaryEnabledCheck.isSelected();
	}

	protected boolean isOverride() {
		return overrideCheck.isSelected();
	}

	/**
	 * Reads the form, builds fresh CacheSettings for the geometry and/or source paths, then
	 * creates the processor, the gauge refresher and the stats window. Returns false when any
	 * check fails.
	 */
	public boolean startProcessing() {
		updateGauges(isSecondaryEnabled(), 0.0F, 0.0F, 0.0F);
		if (!readTask()) {
			return false;
		}
		pack();
		// New defaults every run, so nothing from an earlier attempt carries over.
		settings = CacheSettings.createDefault();
		if (hasGeometry) {
			configureSettings(inputPath, outputPath, blurAmount, gammaValue, pixelLimit);
			resultFile = outputPath.resolve(strings[96]).toFile();
			if (advancedToggleCheck.isSelected()) {
				// Starting from a box of zero size at the first corner and combining the second
				// makes it enclose both, whatever their order.
				Point3d first = new Point3d(((Double) rateSpinnerA.getValue()).doubleValue(),
						((Double) rateSpinnerB.getValue()).doubleValue(), ((Double) rateSpinnerC.getValue()).doubleValue());
				BoundingBox bounds = new BoundingBox(first, first);
				bounds.combine(new Point3d(((Double) rateSpinnerD.getValue()).doubleValue(),
						((Double) rateSpinnerE.getValue()).doubleValue(), ((Double) rateSpinnerF.getValue()).doubleValue()));
				settings.initialBounds = bounds;
			}
		}
		if (hasSources) {
			sources = scanner.getSources();
			TypeRegistry.register(3431, LocatorRecord.class);
			// Matches file names case-insensitively against a fixed lower-case suffix; a missing
			// folder makes listFiles return null, which readShapes accepts.
			FilenameFilter filter = (dir, name) -> name.toLowerCase().endsWith(strings[240]);
			List<Shape> shapes = readShapes(inputPath.resolve(strings[49]).toFile().listFiles(filter));
			resultFile = outputPath.resolve(strings[80]).toFile();
			StringBuilder builder = new StringBuilder();
			int count = SourceIndexWriter.write(sources, resultFile, multiSourceCheck.isSelected(), builder);
			logArea.addLine(builder.toString());
			// 32767 is the largest short, the type that stackSize stores.
			if (count > 32767) {
				String message = strings[97];
				messageConsumer.accept(message);
				JOptionPane.showMessageDialog(this, message, strings[93], JOptionPane.WARNING_MESSAGE);
				return false;
			}
			stackSize = (short) count;
			// Default block size when the size option is off; otherwise the spinner value is used.
			blockSize = 130;
			if (threadsEnabledCheck.isSelected()) {
				blockSize = Integer.parseInt(fileSizeSpinner.getValue().toString());
			}
			suffix = "";
			if (limitCheck.isSelected()) {
				suffix = limitField.getText();
			}
			logSettings();
			// Runtime caches are reset before the new settings are applied.
			core.runtime.Caches.reset();
			configureRun(inputPath, outputPath, blockSize, suffix, blurAmount, gammaValue, pixelLimit, isOverride(),
					Integer.parseInt((String) fileTypeCombo.getSelectedItem()), false, autoCropCheck.isSelected(),
					jpegCheck.isSelected(), stackSize, getFormatCode());
			if (!installShapeFilter(shapes)) {
				return false;
			}
		}
		// With both kinds of input the later index type replaces the one set by configureSettings
		// or configureRun.
		if (hasGeometry && hasSources) {
			settings.indexType = IndexType.MULTI_SOURCE;
		}
		// Marks the run started, which locks the panels and makes further Start clicks do nothing.
		setRunning(true);
		IndexLoader<OctreeIndex> loader = new IndexLoader<>(OctreeIndex.class, null, settings);
		if (hasSources) {
			loader.setSources(scanner.getSources());
		}
		processor = new PointCacheBuilder(loader);
		startStatsMonitor();
		statsWindow = new TimerSettingsWindow(this);
		setStatsVisible(true);
		return true;
	}

	/**
	 * Refreshes the gauges, stats window and path fields from the processor until the monitor
	 * reports inactive.
	 */
	private ScanListener startStatsMonitor() {
		statsMonitor = new ScanListener();
		Runnable refresh = () -> {
			try {
				if (!statsMonitor.isActive()) {
					return;
				}
				boolean secondary = isSecondaryEnabled();
				float readProgress = processor.getProgressPercent();
				float writeProgress = processor.getSpeedPercent();
				float secondaryProgress = secondaryProcessor != null ? secondaryProcessor.getProgress() : 0.0F;
				updateGauges(secondary, readProgress, writeProgress, secondaryProgress);
				updateStatsWindow();
				updatePathInfo(statsMonitor);
			} catch (Exception e) {
				AppLog.log.error(e.getMessage());
				// The trace of a new Throwable records where the task was called from; frames 1
				// and 2 are logged.
				StackTraceElement[] stackTrace = new Throwable().getStackTrace();
				AppLog.log.error(stackTrace[1].toString());
				AppLog.log.error(stackTrace[2].toString());
				e.printStackTrace();
			}
		};
		// Runs on its own single-thread scheduler: the first refresh comes after 10 s, then one
		// every 100 ms.
		statsTask = Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(refresh, 10000L, 100L,
				TimeUnit.MILLISECONDS);
		return statsMonitor;
	}

	/**
	 * Writes the effective run parameters to the log area; the pixel limit is shown back in
	 * megabytes, for example 2,147,483,648 / 1,048,576 = 2048.
	 */
	private void logSettings() {
		String secondaryText = isSecondaryEnabled() ? secondaryPath.toString() : strings[152];
		logArea.addLine(strings[70]);
		logArea.addLine(strings[253]);
		logArea.addLine(strings[62] + String.valueOf(outputPath));
		logArea.addLine(strings[25] + secondaryText);
		logArea.addLine(strings[121] + sources.size());
		logArea.addLine(strings[29] + stackSize);
		logArea.addLine(strings[283] + blockSize + strings[202]);
		logArea.addLine(strings[107] + blurAmount + strings[37]);
		logArea.addLine(strings[51] + gammaValue + strings[37]);
		long pixelMegabytes = pixelLimit / 1048576L;
		logArea.addLine(strings[280] + pixelMegabytes + strings[211]);
		logArea.addLine(strings[150] + isOverride());
		logArea.addLine(strings[194]);
	}

	/**
	 * Reads paths and numeric options into fields and prepares the consumers. It clears the
	 * secondary folder and settles an existing output folder before parsing the numbers, so a
	 * failure can still leave those folders changed.
	 */
	private boolean readTask() {
		inputPath = Paths.get(inputPathField.getText());
		final int[] flags = ArrayHelper.getFlags();
		outputPath = Paths.get(outputPathField.getText());
		secondaryPath = Paths.get(outputFieldSecondary.getText());
		progressConsumer = new ProgressConsumer(this);
		// Every message is echoed to standard output with a carriage return; the log toggles
		// decide whether and how it reaches the log area.
		messageConsumer = message -> {
			if (showLogToggle.isSelected() || !message.startsWith("")) {
				logArea.addLine(message + "\r", !logToggle.isSelected());
			}
			System.out.print(message + "\r");
		};
		if (secondaryEnabledCheck.isSelected() && !clearDirectory(secondaryPath, true)) {
			JOptionPane.showMessageDialog(this, strings[226] + String.valueOf(secondaryPath), "",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!onConfirmMove()) {
			return false;
		}
		// The run log goes into the secondary folder when it is ticked, otherwise into the output
		// folder.
		AppLog.addLogFile((secondaryEnabledCheck.isSelected() ? secondaryPath : outputPath).resolve(strings[251]));
		if (blurEnabledCheck.isSelected()) {
			// Spinner value 3 becomes 0.003, the same value used when blur is off.
			blurAmount = Float.parseFloat(blurSpinner.getValue().toString()) / 1000.0F;
			if (flags != null) {
				blurAmount = 0.003F;
			}
		} else {
			blurAmount = 0.003F;
		}
		double invalid = Double.NaN;
		double gamma = NumberParser.parse(gammaSpinner.getValue().toString(), Double.valueOf(invalid)).doubleValue();
		if (gamma == invalid) {
			String message = strings[129];
			messageConsumer.accept(message);
			JOptionPane.showMessageDialog(this, message, strings[99], JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Spinner value 1 becomes 0.001.
		gammaValue = (float) gamma / 1000.0F;
		double pixels = NumberParser.parse(pixelSpinner.getValue().toString(), Double.valueOf(invalid)).doubleValue();
		if (pixels == invalid) {
			String message = strings[262];
			messageConsumer.accept(message);
			JOptionPane.showMessageDialog(this, message, strings[272], JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Megabytes to bytes: 2048 × 1,048,576 = 2,147,483,648.
		pixelLimit = (long) (pixels * 1048576.0);
		return true;
	}

	/**
	 * Collects the shapes of every model file into one list; a null array yields an empty list.
	 */
	private List<Shape> readShapes(File[] files) {
		final int[] flags = ArrayHelper.getFlags();
		List<Shape> shapes = new ArrayList<>();
		if (files != null) {
			int index = 0;
			boolean checkBound = flags == null;
			while (true) {
				if (checkBound) {
					if (index >= files.length) {
						return shapes;
					}
					checkBound = false;
				} else {
					ShapeGroup group = ModelReader.read(files[index].toPath()).getShapes();
					if (group != null || flags != null) {
						group.forEach(shape -> shapes.add(shape));
					}
					index++;
					checkBound = true;
				}
			}
		}
		return shapes;
	}

	/**
	 * Installs a point filter only when shapes exist; without shapes nothing is installed. Either
	 * way the run continues.
	 */
	private boolean installShapeFilter(List<Shape> shapes) {
		ShapeIndex index = !CollectionUtils.isEmpty(shapes) ? new ShapeIndex(shapes, 1.0, null) : null;
		if (index == null) {
			return true;
		}
		// Looks up the index cells near a segment's start point; a segment with no nearby cell is
		// kept.
		settings.pointFilter = segment -> {
			final int[] flags = ArrayHelper.getFlags();
			List<?> candidates = index.query(segment.x1(), segment.y1(), segment.z1());
			if (CollectionUtils.isEmpty(candidates)) {
				return true;
			}
			// Remembers volumes already tested, since one volume can appear in several cells. open
			// is cleared when a volume contains the segment's end point, which stops any further
			// tests.
			HashSet<Volume> checked = new HashSet<>();
			AtomicBoolean open = new AtomicBoolean();
			open.set(true);
			Iterator<?> iterator = candidates.iterator();
			boolean checkBound = flags == null;
			while (true) {
				if (checkBound) {
					if (!iterator.hasNext()) {
						return true;
					}
					checkBound = false;
					continue;
				}
				((ShapeCell) iterator.next()).forEachShape(shape -> {
					final int[] innerFlags = ArrayHelper.getFlags();
					if (shape instanceof Volume volume && (!checked.contains(volume) && open.get())) {
						if (volume.contains(segment.x2(), segment.y2(), segment.z2())) {
							open.set(false);
							if (innerFlags == null) {
								return;
							}
						}
						checked.add(volume);
					}
				});
				checkBound = true;
			}
		};
		return true;
	}

	/**
	 * Shows processed, queued and pending counts as whole percents of the budget. Integer division
	 * by a zero budget throws, which the refresh task's catch logs.
	 */
	private void updateStatsWindow() {
		if (statsWindow != null && processor != null) {
			ArrayList<?> processed = processor.getBuffers();
			int total = processor.getBudget();
			int processedPercent = processed.size() * 100 / total;
			statsWindow.setProcessed(processed.size(), processedPercent);
			Queue<?> queued = processor.getQueue();
			int queuedPercent = queued.size() * 100 / total;
			statsWindow.setQueued(queued.size(), queuedPercent);
			Queue<?> pending = processor.getPendingItems();
			int pendingPercent = pending.size() * 100 / total;
			statsWindow.setPending(pending.size(), pendingPercent);
			long maxMemory = Runtime.getRuntime().maxMemory();
			Runtime runtime = Runtime.getRuntime();
			// Simplifies to totalMemory minus freeMemory; for example 8 GB total with 3 GB free is
			// 5 GB used, shown with a decimal divisor of 10^9.
			long usedMemory = maxMemory - (runtime.freeMemory() + maxMemory - runtime.totalMemory());
			long memoryPercent = usedMemory * 100L / maxMemory;
			statsWindow.setMemory(usedMemory / 1000000000L, (int) memoryPercent);
			statsWindow.setTotal(total);
			float minutes = (float) processor.getTimer().elapsedMillis() / 60000.0F;
			statsWindow.setElapsedMinutes(minutes);
		}
	}

	/**
	 * Shows the monitor's current input and output with a fixed prefix removed; a null value
	 * leaves the field empty.
	 */
	private void updatePathInfo(ScanListener monitor) {
		String input = monitor.getCurrentInput();
		if (input != null) {
			input = input.replace(strings[86], "");
		}
		outputInfoField.setText(input);
		String output = monitor.getCurrentOutput();
		if (output != null) {
			output = output.replace(strings[210], "");
		}
		secondaryInfoField.setText(output);
	}

	/**
	 * An empty or missing output folder is created and accepted. Otherwise the user chooses
	 * between clearing it and copying the existing cache to the secondary folder, in which case
	 * processing does not start.
	 */
	@SneakyThrows
	private boolean onConfirmMove() {
		if (!outputPath.toFile().exists() || AppPaths.isEmptyDirectory(outputPath)) {
			outputPath.toFile().mkdirs();
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(null, strings[229] + String.valueOf(outputPath) + strings[16],
				strings[34], JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			messageConsumer.accept(strings[39] + String.valueOf(outputPath));
			if (!clearDirectory(outputPath, false)) {
				messageConsumer.accept(strings[199] + String.valueOf(outputPath));
				JOptionPane.showMessageDialog(this, strings[264] + String.valueOf(outputPath), "",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			return true;
		}
		// The "no" answer starts an asynchronous copy of the existing index to the secondary
		// folder and returns false, so startProcessing stops.
		setRunning(true);
		try {
			IndexLoader<OctreeIndex> loader = new IndexLoader<>(OctreeIndex.class, outputPath);
			loader.prepare();
			CacheCopyTask task = new CacheCopyTask(loader, secondaryPath);
			CompletableFuture.supplyAsync(() -> {
				task.run(progressConsumer, messageConsumer);
				return true;
			}).exceptionally(e -> {
				AppLog.log.error(AppLog.format(e));
				return false;
			});
		} catch (IOException e) {
			AppLog.log.error(AppLog.format(e));
		}
		setRunning(false);
		return false;
	}

	/**
	 * finished follows the argument and the stats toggle is enabled only when it is true. Start
	 * and both panels are disabled in either case.
	 */
	private void setRunning(boolean done) {
		running = true;
		finished = done;
		statsToggle.setEnabled(done);
		startButton.setEnabled(false);
		setPanelEnabled(inputPanel, false);
		setPanelEnabled(optionsPanel, false);
	}

	/**
	 * Fills the geometry settings. The blur amount lands in minNodeSize and the gamma value in
	 * minY, and the file size is capped at 2 GiB.
	 */
	private void configureSettings(Path source, Path target, float offsetH, float offsetV, long maxSize) {
		settings.geometry = imageFiles;
		settings.storagePath = target;
		settings.minNodeSize = offsetH;
		settings.minY = offsetV;
		String selectedItem = (String) fileTypeCombo.getSelectedItem();
		settings.format = Integer.parseInt(selectedItem);
		settings.setThreads(OptionFactory.create(autoCropCheck.isSelected(), stackSize, jpegCheck.isSelected(),
				getFormatCode()));
		settings.indexType = IndexType.E57;
		// 2,147,483,648 bytes is 2 GiB, the cap shared with configureRun.
		settings.maxFileSize = Math.min(maxSize, 2147483648L);
	}

	/**
	 * Fills the source settings with the same mapping of blur and gamma as configureSettings, plus
	 * block size, text suffix, stack count and the limited flags.
	 */
	public void configureRun(Path source, Path target, int threads, String suffix, float offsetH, float offsetV,
			long maxSize, boolean isLimited, int format, boolean flag, boolean crop, boolean jpeg, short stack,
			byte formatCode) {
		settings.storagePath = target;
		settings.sourcePath = source;
		settings.setBlockSize(threads);
		// The second argument is twice the block size, for example 40 gives 80.
		settings.setText(suffix, threads * 2);
		settings.minNodeSize = offsetH;
		settings.minY = offsetV;
		settings.format = format;
		// startProcessing always passes false here, so this error line is not logged on that path.
		if (flag) {
			AppLog.log.error(strings[286]);
		}
		settings.setThreads(OptionFactory.create(crop, stack, jpeg, flag, formatCode));
		settings.stack = stack;
		settings.indexType = IndexType.LOCATORS;
		// The single limited option sets both flags.
		settings.flagA = isLimited;
		settings.flagB = isLimited;
		settings.maxFileSize = Math.min(maxSize, 2147483648L);
	}

	/**
	 * Starts the build asynchronously; finishRun runs on the common pool after it completes.
	 */
	private void runAndExport(Path finalTarget, Path finalSecondary, File moveResult, boolean isSecondary,
			ScanListener scan, Consumer<String> writeline, Consumer<Float> progress, ScheduledFuture<?> statsUpdater) {
		CountDownLatch statusSync = new CountDownLatch(1);
		processor.executeAsync(scan, writeline).thenAcceptAsync(ignored -> finishRun(finalTarget, statusSync, isSecondary,
				writeline, finalSecondary, moveResult, progress, statsUpdater));
	}

	/**
	 * Saves the index, logs timings, copies to the secondary folder if chosen, stops the refresher
	 * and resets the UI. It then offers to delete the folder shown in the output field.
	 */
	@SneakyThrows
	private void finishRun(Path finalTarget, CountDownLatch statusSync, boolean isSecondary,
			Consumer<String> writeline, Path finalSecondary, File moveResult, Consumer<Float> progress,
			ScheduledFuture<?> statsUpdater) {
		IndexLoader<?> loader = processor.getLoader();
		// Saving happens before the latch is released and before the final gauge update, so both
		// reflect a finished index.
		loader.save(finalTarget, false);
		statusSync.countDown();
		float readProgress = processor.getProgressPercent();
		float writeProgress = processor.getSpeedPercent();
		float secondaryProgress = secondaryProcessor != null ? secondaryProcessor.getProgress() : 0.0F;
		updateGauges(isSecondary, readProgress, writeProgress, secondaryProgress);
		String result = TimeUtils.formatElapsed(processor.getStartTime());
		String targetLog = loader.output.directory.toString();
		PointCacheBuilder.appendLog(targetLog, strings[294], strings[268] + result + "\n");
		if (isSecondary) {
			writeline.accept(strings[184] + String.valueOf(finalSecondary));
			Path targetPath = finalSecondary.resolve(strings[13]);
			try {
				// The result file is copied under a fixed name and overwrites any existing file; a
				// failure is logged and the secondary copy still proceeds.
				Files.copy(moveResult.toPath(), targetPath, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				AppLog.log.error(e.getMessage());
				logArea.addLine(e.getMessage());
			}
			try {
				loader.timing = processor.getTimer().snapshot();
				// The loader is prepared again with the builder's timing snapshot before
				// CacheCopyTask writes it to the secondary folder.
				loader.prepare();
				secondaryProcessor = new CacheCopyTask(loader, finalSecondary);
				secondaryProcessor.run(progress, writeline);
				updateGauges(isSecondary, processor.getProgressPercent(), processor.getSpeedPercent(),
						secondaryProcessor.getProgress());
				String secondaryTime = TimeUtils.formatElapsed(secondaryProcessor.getStartTime());
				String secLogPath = loader.output.directory.toString();
				PointCacheBuilder.appendLog(secLogPath, strings[251], strings[136] + secondaryTime + "\n");
			} catch (Exception e) {
				AppLog.log.error(AppLog.format(e));
			}
		}
		// Cancelling with false lets a refresh that is already running finish.
		statsUpdater.cancel(false);
		writeline.accept(strings[284]);
		String strTime = TimeUtils.formatElapsed(processor.getStartTime());
		PointCacheBuilder.appendLog(loader.output.directory.toString(), strings[251], strings[125] + strTime + "\n");
		logArea.addLine("");
		logArea.addLine(strings[112]);
		setRunning(false);
		JOptionPane.showMessageDialog(this, strings[295], strings[143], JOptionPane.INFORMATION_MESSAGE);
		// Uses the current text of the output field rather than the outputPath captured at start.
		Path resultFolder = Paths.get(outputPathField.getText());
		if (JOptionPane.showConfirmDialog(instance, strings[82] + resultFolder.toString(), strings[77],
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			AppPaths.remove(resultFolder, true);
			logArea.addLine(strings[279]);
		}
		logArea.addLine(strings[1]);
	}

	/**
	 * Maps the radio group to a byte: A is 1, C is 3, B is 4, and 0 if none is selected.
	 */
	private byte getFormatCode() {
		if (formatRadioA.isSelected()) {
			return 1;
		}
		if (formatRadioC.isSelected()) {
			return 3;
		}
		if (formatRadioB.isSelected()) {
			return 4;
		}
		return 0;
	}

	/**
	 * Places the window 10 px to the right of the frame with the bottom edges aligned: a frame at
	 * (100, 50) sized 800×600 and a 200 px high window give (910, 450).
	 */
	public void setStatsVisible(boolean visible) {
		statsToggle.setSelected(visible);
		if (statsWindow != null) {
			if (visible) {
				Point location = getLocationOnScreen();
				Dimension size = getSize();
				int x = (int) (location.x + size.getWidth() + 10.0);
				int y = (int) (location.y + size.getHeight() - statsWindow.getHeight());
				statsWindow.setLocation(x, y);
			}
			statsWindow.setVisible(visible);
		}
		updateButtonColor(statsToggle);
	}

	/**
	 * Read counts 60 percent and write 40 percent: 50 and 25 give 40. With the secondary copy the
	 * total is 88 percent of that plus 12 percent of the copy, so a copy at 0 gives 35.2.
	 */
	private void updateGauges(boolean secondary, float readProgress, float writeProgress, float secondaryProgress) {
		final int[] flags = ArrayHelper.getFlags();
		long elapsed = 0L;
		long elapsedTotal = 0L;
		cpuGauge.setValue(readProgress);
		memoryGauge.setValue(writeProgress);
		float combined = readProgress * 0.6F + writeProgress * 0.4F;
		combinedGauge.setValue(combined);
		float total;
		if (secondary) {
			total = combined * 0.88F + secondaryProgress * 0.12F;
			if (flags != null) {
				total = combined;
			}
		} else {
			total = combined;
		}
		diskGauge.setValue(secondaryProgress);
		totalGauge.setValue(total);
		if (processor != null) {
			elapsed = TimeUtils.elapsedSeconds(processor.getStartTime());
			elapsedTotal = TimeUtils.elapsedSeconds(processor.getStartTime());
		}
		leftStat.setValue(elapsed);
		// projected remaining time from the overall progress
		rightStat.setValue((long) (elapsedTotal * 100L / total) - elapsed);
	}

	/**
	 * Returns 0 before a processor exists.
	 */
	public int getTotalCount() {
		return processor != null ? processor.getBudget() : 0;
	}
}
