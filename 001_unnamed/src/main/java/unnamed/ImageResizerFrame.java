package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import annotations.NotNull;

import imaging.ColorSpace;
import imaging.ImageOps;
import imaging.ImageWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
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
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class ImageResizerFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static ImageResizerFrame instance;

	private List<ImageItem> images = null;
	private List<ImageItem> filteredImages = null;

	private final static String appDirName;

	File currentDir = null;

	static String outputSuffix;

	int totalCount = 0;

	private JButton browseInputButton;
	private JButton browseOutputButton;
	private JButton clearLogButton;
	JButton startButton;
	private JButton exitButton;

	JProgressBar progressBar;

	private JTextField inputPathField;
	JTextField outputPathField;
	JTextField suffixField;

	private static FileChooser fileChooser;

	private JLabel resultLabel;
	private JLabel formatHintLabel;
	JLabel statusLabel;

	private JPanel optionsPanel;
	JRadioButton scaleRadio;
	JRadioButton customOutputRadio;
	JRadioButton thumbnailRadio;
	JLabel headerLabel;

	private JLabel widthLabel;
	private JLabel heightLabel;

	JSpinner scaleSpinner;

	JCheckBox keepRatioCheck;
	JCheckBox filterCheck;
	JCheckBox overwriteCheck;

	private JScrollPane logScroll;
	private JTextArea logArea;

	private JPanel sizePanel;
	private JPanel modePanel;

	private JPanel customOutputPanel;
	private JPanel thumbnailPanel;
	private final ButtonGroup modeGroup = new ButtonGroup();
	private JPanel logPanel;

	private JPanel inputPanel;
	private JCheckBox searchEnabledCheck;
	private JTextField searchField;
	JButton searchButton;
	JLabel matchCountLabel;
	private JLabel searchLabel;
	private JLabel sizeHintLabel;
	private JLabel customOutputLabel;
	private JLabel suffixLabel;

	JSpinner heightSpinner;
	JSpinner widthSpinner;
	JSpinner factorSpinner;

	private JLabel qualityLabel;

	boolean busy = false;

	private static final FileFilter imageFilter;

	final static ExecutorService executor;

	Consumer<String> logger = m -> log(m);

	private JPanel extraOptionsPanel;

	JCheckBox grayscaleCheck;
	JSpinner minLevelSpinner;
	private JLabel minLevelLabel;
	private JLabel maxLevelLabel;
	JSpinner maxLevelSpinner;
	private JPanel levelPanel;
	JCheckBox sizeCheck;
	private JPanel colorOptionsPanel;
	JRadioButton colorRadio;
	private JLabel colorLabel;
	private JTextField threadCountField;
	JComboBox formatCombo;
	private JLabel formatLabel;

	final void clearLog() {
		logArea.setText(null);
	}

	private void setOptionsEnabled(boolean enabled) {

		ComponentStyler.setEnabled(modePanel, scaleRadio.isSelected() && enabled, JRadioButton.class);
		ComponentStyler.setEnabled(customOutputPanel, customOutputRadio.isSelected() && enabled, JRadioButton.class);
	}

	private void setPanelEnabled(boolean enabled) {

		ComponentStyler.setEnabled(optionsPanel, enabled, null);

		if (enabled)
			setOptionsEnabled(enabled);

	}

	boolean loadImages(ArrayList<ImageItem> images, File directory) {

		this.images = images;
		this.currentDir = directory;

		// input panel is always ready
		ComponentStyler.setEnabled(inputPanel, true, null);

		startButton.setEnabled(!this.images.isEmpty());

		if (this.images.isEmpty())
			return false;

		// images found - we can start options panel
		ComponentStyler.setEnabled(optionsPanel, true, null);
		setOptionsEnabled(true);

		if (searchEnabledCheck.isSelected() && !searchButton.isEnabled())
			this.filteredImages = ImageResizerFrame.filterByName(this.images,
					searchField.getText().toUpperCase());

		return true;
	}

	private boolean startConversion() {

		String path = inputPathField.getText();
		File directory = new File(path);

		ResizeMode resizeMode = (ResizeMode) formatCombo.getSelectedItem();
		ArrayList<File> directories = new ArrayList<>();

		headerLabel.setText(stringTable[9]);
		headerLabel.setFont(new Font(stringTable[4], Font.BOLD, 12));
		headerLabel.setForeground(Color.ORANGE);

		// disable input panel during scan
		ComponentStyler.setEnabled(inputPanel, false, null);

		busy = true;

		ConversionTask conversionTask = new ConversionTask(this, directory, directories,
				resizeMode);

		new Thread(conversionTask).start();

		return true;
	}

	private int renameMatchedFiles() {

		String licenseInfo = Config2.getValue();

		if (images == null)
			return 0;

		int count = 0;

		String destPath = outputPathField.getText();

		ArrayList<File> foundFiles = new ArrayList<>();
		File destPathDir = new File(destPath);

		log(stringTable[138] + String.valueOf(destPathDir) + stringTable[137]
				+ inputPathField.getText());

		collectFiles(destPathDir, foundFiles);

		List<ImageItem> matches = new ArrayList<>(images);

		for (ImageItem img : images) {

			for (File file : foundFiles) {

				String newName = img.getName() + suffixField.getText();
				String baseName = FilenameUtils.getBaseName(file.getName());

				if (baseName.equals(newName)) {

					log(stringTable[26] + file.getAbsolutePath()
							+ stringTable[131] + String.valueOf(img.getPath()));

					count++;

					matches.remove(img);
					foundFiles.remove(file);

					if (licenseInfo == null)
						break;
				}
			}
		}

		int total = images.size();

		log(stringTable[104] + count + "" + total + stringTable[62]);

		for (ImageItem matchItem : matches) {

			String baseName = matchItem.getName();

			log(stringTable[91] + baseName + "");
		}

		return count;
	}

	public static int rotateImage(@NotNull ImageItem img, int angle) {

		try {
			img.setRotation(angle);

			Path imageFilePath = img.getPath();
			boolean ok = ImageRotator.rotate(imageFilePath, angle);

			if (!ok) {

				String message = stringTable[148] + imageFilePath;
				AppLog.logger.error(message);
			}
		}
		catch (Exception e) {

			String message = e.getMessage();
			AppLog.logger.error(stringTable[25] + message);

			return angle;
		}

		return ++angle;

	}

	public ImageResizerFrame() {

		String licenseName = Config2.getValue();

		try {
			setIconImage(ImageUtils.loadIcon(ImageResizerFrame.class,
					stringTable[107]));

			Properties props = new Properties();
			props.put(stringTable[83], "");
			props.put(stringTable[150], stringTable[113]);
			props.put(stringTable[59], stringTable[42]);
			props.put(stringTable[95], stringTable[42]);

			props.put(stringTable[70], stringTable[100]);

			props.put(stringTable[74], stringTable[28]);

			props.put(stringTable[89], stringTable[90]);

			try {
				AluminiumLookAndFeel.setTheme(props);
				UIManager.setLookAndFeel(stringTable[60]);
			}
			catch (Exception e) {
				AppLog.logger.debug(AppLog.stackTraceOf(e));
			}

			setTitle(stringTable[54]);
			setDefaultCloseOperation(EXIT_ON_CLOSE);

			getContentPane().setLayout(new MigLayout("",
					stringTable[119], stringTable[135]));

			inputPanel = new JPanel();
			inputPanel.setLayout(new MigLayout("", stringTable[64],
					stringTable[161]));

			new DropSupport(inputPanel, new DirectoryDropCallback(this));

			getContentPane().add(inputPanel, stringTable[149]);

			JLabel lblInputdir = new JLabel(stringTable[72]);
			inputPanel.add(lblInputdir, stringTable[117]);

			headerLabel = new JLabel(stringTable[133]);

			inputPanel.add(headerLabel, stringTable[13]);
			headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
			headerLabel.setFont(new Font(stringTable[154], Font.BOLD,
					12));
			headerLabel.setForeground(Color.DARK_GRAY);

			inputPathField = new JTextField();
			inputPanel.add(inputPathField, stringTable[151]);
			inputPathField.setFont(new Font(stringTable[154], Font.PLAIN, 10));
			inputPathField.addKeyListener(new InputKeyListener(this));
			inputPathField.setColumns(10);

			new DropSupport(inputPathField, new PathDropCallback(this));

			browseInputButton = new JButton(stringTable[0]);
			browseInputButton.addActionListener(ev -> {
				chooseInputFolder();
			});

			inputPanel.add(browseInputButton, stringTable[3]);

			searchEnabledCheck = new JCheckBox(stringTable[82]);
			searchEnabledCheck.addActionListener(ev -> {
				searchField.setVisible(searchEnabledCheck.isSelected());
				searchButton.setVisible(searchEnabledCheck.isSelected());
				matchCountLabel.setVisible(searchEnabledCheck.isSelected());
				searchLabel.setVisible(searchEnabledCheck.isSelected());
			});

			inputPanel.add(searchEnabledCheck, stringTable[23]);

			formatLabel = new JLabel(stringTable[66]);
			inputPanel.add(formatLabel, stringTable[132]);

			formatCombo = new JComboBox();
			formatCombo.addItemListener(new FormatSelectionListener(this));
			formatCombo.setModel(
					new DefaultComboBoxModel<>(ResizeMode.values()));
			formatCombo.setSelectedIndex(2);

			inputPanel.add(formatCombo, stringTable[109]);

			searchLabel = new JLabel(stringTable[106]);
			inputPanel.add(searchLabel, stringTable[56]);
			keepRatioCheck = new JCheckBox(stringTable[84]);
			inputPanel.add(keepRatioCheck, stringTable[69]);
			keepRatioCheck.setSelected(true);

			keepRatioCheck.addActionListener(ev -> {
				filterCheck.setEnabled(keepRatioCheck.isSelected());
				filterCheck.setSelected(false);
			});

			filterCheck = new JCheckBox(stringTable[160]);
			inputPanel.add(filterCheck, stringTable[16]);
			filterCheck.setEnabled(true);
			filterCheck.setSelected(false);

			searchField = new JTextField();
			searchField.addKeyListener(new SearchKeyListener(this));
			searchField.setFont(new Font(stringTable[154], Font.BOLD, 12));
			searchField.setHorizontalAlignment(SwingConstants.CENTER);
			inputPanel.add(searchField, stringTable[17]);
			searchField.setColumns(10);

			matchCountLabel = new JLabel(stringTable[50]);
			matchCountLabel.setFont(new Font(stringTable[154], Font.PLAIN, 11));
			inputPanel.add(matchCountLabel, stringTable[10]);

			searchButton = new JButton(stringTable[41]);
			searchButton.addActionListener(ev -> {

				filteredImages = ImageResizerFrame.filterByName(images,
						searchField.getText().toUpperCase());

				searchButton.setEnabled(false);
				matchCountLabel
						.setText(stringTable[38] + filteredImages.size());

				matchCountLabel
						.setFont(new Font(stringTable[154], Font.BOLD, 11));

			});
			inputPanel.add(searchButton, stringTable[73]);
			searchButton.setVisible(searchEnabledCheck.isSelected());
			matchCountLabel.setVisible(searchEnabledCheck.isSelected());

			searchField.setVisible(searchEnabledCheck.isSelected());
			searchLabel.setVisible(searchEnabledCheck.isSelected());

			optionsPanel = new JPanel();
			getContentPane().add(optionsPanel, stringTable[30]);
			optionsPanel.setLayout(new MigLayout("", stringTable[63],
					stringTable[110]));

			// Integer width spinner
			SpinnerNumberModel spinnerWidthModel = new SpinnerNumberModel(1, 1,
					50, 1);

			// Integer height spinner
			SpinnerNumberModel spinnerHeightModel = new SpinnerNumberModel(4, 1,
					50, 1);

			// Decimal scale spinner
			SpinnerNumberModel spinnerScaleModel = new SpinnerNumberModel(1.1f,
					0.1, 2.0f, 0.1f);

			modePanel = new JPanel();
			modePanel.setBorder(
					new EtchedBorder(EtchedBorder.LOWERED, null, null));
			optionsPanel.add(modePanel, stringTable[40]);
			modePanel.setLayout(new MigLayout(stringTable[111],
					stringTable[162], stringTable[112]));

			scaleRadio = new JRadioButton(stringTable[99]);
			scaleRadio.addActionListener(ev -> {
				setOptionsEnabled(true);
				refreshState(0);
			});

			modeGroup.add(scaleRadio);
			modePanel.add(scaleRadio, stringTable[45]);

			sizePanel = new JPanel();
			modePanel.add(sizePanel, stringTable[141]);
			sizePanel.setLayout(new MigLayout("", stringTable[22],
					stringTable[76]));

			sizeCheck = new JCheckBox(stringTable[146]);
			sizeCheck.setSelected(true);
			sizePanel.add(sizeCheck, stringTable[156]);

			widthLabel = new JLabel(stringTable[128]);
			sizePanel.add(widthLabel, stringTable[46]);

			widthSpinner = new JSpinner();
			widthSpinner.setModel(spinnerWidthModel);

			widthSpinner.setToolTipText(stringTable[147]);
			sizePanel.add(widthSpinner, stringTable[145]);

			resultLabel = new JLabel("");
			sizePanel.add(resultLabel, stringTable[27]);

			sizeHintLabel = new JLabel(
					stringTable[125]);
			sizePanel.add(sizeHintLabel, stringTable[122]);

			heightSpinner = new JSpinner();
			heightSpinner.setToolTipText(stringTable[55]);
			heightSpinner.setModel(spinnerHeightModel);

			sizePanel.add(heightSpinner, stringTable[81]);

			qualityLabel = new JLabel(stringTable[108]);
			sizePanel.add(qualityLabel, stringTable[139]);

			heightLabel = new JLabel(stringTable[159]);
			sizePanel.add(heightLabel, stringTable[51]);

			scaleSpinner = new JSpinner();
			sizePanel.add(scaleSpinner, stringTable[53]);
			scaleSpinner.setModel(spinnerScaleModel);

			customOutputPanel = new JPanel();
			customOutputPanel.setBorder(
					new EtchedBorder(EtchedBorder.LOWERED, null, null));
			optionsPanel.add(customOutputPanel, stringTable[2]);

			customOutputRadio = new JRadioButton(stringTable[11]);
			customOutputRadio.addActionListener(ev -> {
				setOptionsEnabled(true);
				refreshState(0);
			});

			customOutputPanel.setLayout(new MigLayout(stringTable[78],
					stringTable[124], stringTable[152]));
			modeGroup.add(customOutputRadio);

			customOutputPanel.add(customOutputRadio, stringTable[37]);

			customOutputLabel = new JLabel(stringTable[120]);
			customOutputPanel.add(customOutputLabel, stringTable[6]);

			outputPathField = new JTextField("");
			customOutputPanel.add(outputPathField, stringTable[33]);

			browseOutputButton = new JButton(stringTable[68]);
			browseOutputButton.addActionListener(ev -> {
				chooseOutputFolder();
			});
			outputPathField.setFont(new Font(stringTable[154], Font.PLAIN, 10));
			outputPathField.addKeyListener(new OutputKeyListener(this));
			customOutputPanel.add(browseOutputButton, stringTable[21]);

			suffixLabel = new JLabel(stringTable[129]);
			customOutputPanel.add(suffixLabel, stringTable[20]);

			JLabel prefixLabel = new JLabel(stringTable[92]);
			customOutputPanel.add(prefixLabel, stringTable[142]);

			suffixField = new JTextField(stringTable[36]);
			customOutputPanel.add(suffixField, stringTable[114]);
			suffixField.setFont(new Font(stringTable[154], Font.PLAIN, 10));

			overwriteCheck = new JCheckBox(stringTable[101]);
			customOutputPanel.add(overwriteCheck, stringTable[85]);
			overwriteCheck.setSelected(true);

			factorSpinner = new JSpinner();
			factorSpinner.setModel(
					new SpinnerNumberModel(1.0, 0.0,
							20.0, 1.0));
			factorSpinner.setToolTipText(stringTable[43]);

			customOutputPanel.add(factorSpinner, stringTable[86]);

			formatHintLabel = new JLabel(stringTable[8]);

			customOutputPanel.add(formatHintLabel, stringTable[136]);

			thumbnailPanel = new JPanel();
			thumbnailPanel.setBorder(
					new EtchedBorder(EtchedBorder.LOWERED, null, null));
			optionsPanel.add(thumbnailPanel, stringTable[48]);

			thumbnailRadio = new JRadioButton(stringTable[80]);
			thumbnailRadio.addActionListener(ev -> {
				setOptionsEnabled(true);
				refreshState(0);
			});
			thumbnailPanel.setLayout(new MigLayout(stringTable[78],
					stringTable[116], stringTable[115]));
			modeGroup.add(thumbnailRadio);
			thumbnailPanel.add(thumbnailRadio, stringTable[121]);

			JPanel startPanel = new JPanel();
			getContentPane().add(startPanel, stringTable[44]);
			startPanel.setLayout(new MigLayout("", stringTable[105],
					stringTable[19]));

			statusLabel = new JLabel("");
			startPanel.add(statusLabel, stringTable[57]);

			progressBar = new JProgressBar();
			startPanel.add(progressBar, stringTable[2]);

			logPanel = new JPanel();
			getContentPane().add(logPanel, stringTable[144]);
			logPanel.setLayout(
					new MigLayout(stringTable[78], stringTable[158],
							stringTable[35]));

			logArea = new JTextArea();
			logArea.setFont(new Font(stringTable[14], Font.PLAIN, 11));
			logArea.setLineWrap(true);

			DefaultCaret caret = (DefaultCaret) logArea.getCaret();
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

			logScroll = new JScrollPane(logArea);
			logPanel.add(logScroll, stringTable[40]);

			JPanel bottomPanel = new JPanel();
			getContentPane().add(bottomPanel, stringTable[96]);
			bottomPanel.setLayout(new MigLayout(stringTable[78],
					stringTable[105], stringTable[163]));

			clearLogButton = new JButton(stringTable[67]);
			clearLogButton.addActionListener(ev -> {
				clearLog();
			});

			bottomPanel.add(clearLogButton, stringTable[15]);

			startButton = new JButton(stringTable[134]);
			startButton.addActionListener(ev -> {

				String licence = Config2.getValue();

				if (searchEnabledCheck.isSelected() && !searchButton.isEnabled()) {

					startBatch(filteredImages);

					if (licence == null)
						return;
				}

				startBatch(images);
			});
			bottomPanel.add(startButton, stringTable[87]);

			exitButton = new JButton(stringTable[34]);
			exitButton.addActionListener(ev -> {

				instance.setVisible(false);
				instance.dispose();

				System.exit(0);
			});
			bottomPanel.add(exitButton, stringTable[155]);

			pack();

			setLocationRelativeTo(null);
			ComponentStyler.setEnabled(optionsPanel, false, null);
			scaleRadio.setSelected(true);

			extraOptionsPanel = new JPanel();

			modePanel.add(extraOptionsPanel, stringTable[32]);
			extraOptionsPanel.setLayout(new MigLayout("", stringTable[105],
					stringTable[1]));

			grayscaleCheck = new JCheckBox(stringTable[71]);
			extraOptionsPanel.add(grayscaleCheck, stringTable[57]);

			levelPanel = new JPanel();
			extraOptionsPanel.add(levelPanel, stringTable[2]);
			levelPanel.setLayout(new MigLayout("", stringTable[12],
					stringTable[58]));

			minLevelLabel = new JLabel(stringTable[77]);
			levelPanel.add(minLevelLabel, stringTable[57]);

			minLevelSpinner = new JSpinner();
			levelPanel.add(minLevelSpinner, stringTable[29]);
			minLevelSpinner.setModel(new SpinnerNumberModel(0, 0, 255, 1));

			maxLevelLabel = new JLabel(stringTable[143]);
			levelPanel.add(maxLevelLabel, stringTable[49]);

			maxLevelSpinner = new JSpinner();
			levelPanel.add(maxLevelSpinner, stringTable[93]);
			maxLevelSpinner.setModel(new SpinnerNumberModel(245, 0, 255, 1));

			colorOptionsPanel = new JPanel();
			colorOptionsPanel.setBorder(
					new EtchedBorder(EtchedBorder.LOWERED, null, null));

			optionsPanel.add(colorOptionsPanel, stringTable[31]);
			colorOptionsPanel.setLayout(new MigLayout(stringTable[78],
					stringTable[94], stringTable[58]));

			colorRadio = new JRadioButton(stringTable[164]);
			modeGroup.add(colorRadio);

			colorRadio.addActionListener(ev -> {
				refreshState(0);
			});

			colorOptionsPanel.add(colorRadio, stringTable[40]);

			colorLabel = new JLabel(stringTable[79]);
			colorOptionsPanel.add(colorLabel, stringTable[140]);

			threadCountField = new JTextField("");
			threadCountField.setFont(new Font(stringTable[154], Font.PLAIN, 10));
			colorOptionsPanel.add(threadCountField, stringTable[75]);

			setVisible(true);

			refreshState(1);

		}
		catch (Exception e) {
			throw rethrowUnchecked(wrapException(e));
		}

		if (licenseName != null) {
			int[] ints = new int[5];
			Diagnostics.check(ints);
		}
	}

	void refreshState(int source) {

		boolean enabled = false;
		String licenseInfo = Config2.getValue();

		if (scaleRadio == null)
			return;

		update: {
			if (source == 0) {

				if (scaleRadio.isSelected()) {
					enabled = startConversion();

					if (licenseInfo == null)
						break update;
				}

				if (customOutputRadio.isSelected()) {
					enabled = (renameMatchedFiles() > 0);

					if (licenseInfo == null)
						break update;
				}

				if (thumbnailRadio.isSelected()) {
					enabled = true;

					if (licenseInfo == null)
						break update;
				}

				if (colorRadio.isSelected()) {
					enabled = true;

					if (licenseInfo == null)
						break update;
				}

				ComponentStyler.setEnabled(optionsPanel, false, null);

				if (licenseInfo == null)
					break update;
			}

			enabled = true;
			startConversion();

			ComponentStyler.setEnabled(optionsPanel, enabled, null);
			setOptionsEnabled(enabled);
		}

		startButton.setEnabled(enabled);
	}

	private void chooseInputFolder() {

		File startFolder;

		if (currentDir != null)
			startFolder = currentDir;
		else
			startFolder = null;

		if (startFolder != null)
			fileChooser.setCurrentDirectory(startFolder);

		fileChooser.setDialogTitle(stringTable[157]);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		File dir = chooseFile(fileChooser);

		if (dir != null) {
			inputPathField.setText(dir.getAbsolutePath());
			outputPathField.setText(dir.getAbsolutePath());
		}

		refreshState(1);
	}

	private void chooseOutputFolder() {

		File startFolder = null;

		fileChooser.setDialogTitle(stringTable[7]);

		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		startFolder = new File(inputPathField.getText());

		FileChooser.setStartDirectory(startFolder);

		File dir = chooseFile(fileChooser);

		if (dir == null)
			return;

		outputPathField.setText(dir.getAbsolutePath());
	}

	private File chooseFile(FileChooser chooser) {

		File dir = null;

		int val = chooser.showOpenDialog(instance);
		instance.requestFocus();

		// dialog choice
		switch (val) {

			case JFileChooser.APPROVE_OPTION: {

				if (chooser.getSelectedFile() != null) {

					if (fileChooser.getSelectedFile().exists())
						dir = chooser.getSelectedFile();
					else
						dir = new File(chooser.getSelectedFile().getParent());

				}
			}
			break;

			default:
			case JFileChooser.CANCEL_OPTION: {

			}
			break;

		}

		return dir;

	}

	void onFilesDropped(File[] files) {

		if (files.length > 0) {
			File file = files[0];

			if (file.exists()) {
				inputPathField.setText(file.getAbsolutePath());
				outputPathField.setText(file.getAbsolutePath());

				setPanelEnabled(true);
			}

			refreshState(1);
		}
	}

	void collectFiles(File directory, ArrayList<File> files) {

		String licenseType = Config2.getValue();

		File[] children = directory.listFiles(imageFilter);

		if (children == null)
			return;

		for (File child : children)
			if (child.isDirectory()) {

				String invalidName = stringTable[24];

				if (!child.getName().contains(invalidName)) {

					this.collectFiles(child, files);

					if (licenseType != null)
						files.add(child);
				}
			}
			else
				files.add(child);

	}

	private void startBatch(List<ImageItem> images) {

		startButton.setEnabled(false);

		// get threads count
		int threads = 1;

		String threadNum = threadCountField.getText();

		if (!threadNum.isEmpty())
			try {
				threads = Integer.parseInt(threadCountField.getText());
			}
			catch (NumberFormatException e) {
				// keep one thread when the field holds no number
			}

		// run background batch process
		BatchTask2 batchRunner = new BatchTask2(this, threads,
				images);

		new Thread(batchRunner).start();

	}

	void waitForTasks(List<Future<Boolean>> futures) {

		int processed;
		int progress;

		do {

			futures.removeIf(future -> future.isDone());
			processed = totalCount - futures.size();
			progress = (int) (((processed) * 100.0f) / totalCount);

			String info = String.format(stringTable[97],
					processed, totalCount);

			statusLabel.setText(info);
			progressBar.setValue(progress);

			if (progress >= 100)
				log(stringTable[52]);

			try {
				Thread.sleep(500);
			}
			catch (InterruptedException e) {

				AppLog.logger.error(e.getMessage() + "\n" + AppLog.stackTraceOf(e));
				Thread.currentThread().interrupt();

				log(stringTable[98]);
			}

		} while (!futures.isEmpty());

		progressBar.setValue(100);
		busy = false;
	}

	void log(String s) {

		String licenseId = Config2.getValue();

		if (logArea == null)
			AppLog.logger.info(s);
		else {
			logArea.append(s + "\n");
			logArea.repaint();

			if (licenseId == null)
				return;

			AppLog.logger.info(s);
		}
	}

	private static List<ImageItem> filterByName(List<ImageItem> images,
			String text) {

		Config2.getValue();
		List<ImageItem> filtered = new ArrayList<>();

		if (images == null)
			return filtered;

		for (ImageItem imageItem : images) {

			if (imageItem.getName().toUpperCase().startsWith(text))
				filtered.add(imageItem);
		}

		return filtered;
	}

	public static boolean processImage(@NotNull ImageItem imageItem,
			Consumer<String> logger) {

		boolean ok = true;
		String licenseInfo = Config2.getValue();

		long startTime = Calendar.getInstance().getTimeInMillis();

		ImageDescriptor info = imageItem.getDescriptor();
		ImageStorage storage = imageItem.getStorage();

		if (storage == null) {

			String message = stringTable[103] + imageItem.getName();
			AppLog.logger.error(message);

			return false;
		}

		String folderName = info.getFolderName();

		Path imageDirectory = imageItem.getPath();
		Path parentDir = imageDirectory.getParent();
		Path destDirectory = parentDir.resolve(folderName);

		String suffix = info.getOutputName();
		String fileName = imageItem.getName();

		try {
			ColorSpace colorMode = info.getColorSpace();

			if (colorMode == null)
				colorMode = ColorSpace.UNDEFINED;

			String originalImageFileName = info.getFileName(ImageSlot.ORIGINAL, stringTable[153],
					ImageFormat.PNG);

			Path storageDirPath = storage.getDirectory();

			Path originalRenamedImagePath = storageDirPath.resolve(originalImageFileName);
			File originalRenamedImageFile = originalRenamedImagePath.toFile();

			File originalImageFile = storage.getSlotPath(ImageSlot.ORIGINAL).toFile();

			if (originalRenamedImageFile.exists()) {

				// replace an existing target before renaming
				if (originalImageFile.exists())
					Files.delete(originalImageFile.toPath());

				originalRenamedImageFile.renameTo(originalImageFile);

				String srcPngFileName = info.getFileName(ImageSlot.SOURCE, stringTable[61],
						ImageFormat.PNG);

				Path originalPngPath = storageDirPath.resolve(srcPngFileName);
				File originalPngFile = originalPngPath.toFile();
				File srcPngFile = storage.getSlotPath(ImageSlot.SOURCE).toFile();

				if (originalPngFile.exists() && srcPngFile.exists())
					Files.delete(srcPngFile.toPath());

				if (originalPngFile.exists()) {

					originalPngFile.renameTo(srcPngFile);

					String ei2Name = info.getFileName(ImageSlot.SOURCE_EXTRA, stringTable[61],
							ImageFormat.PNG);

					Path ei2Path = storageDirPath.resolve(ei2Name);
					File renamedEi2Png = ei2Path.toFile();
					File ei2Png = storage.getSlotPath(ImageSlot.SOURCE_EXTRA).toFile();

					if (renamedEi2Png.exists() && ei2Png.exists())
						Files.delete(ei2Png.toPath());

					if (renamedEi2Png.exists()) {
						renamedEi2Png.renameTo(ei2Png);

						if (licenseInfo != null) {

							BufferedImage image = ImageIO
									.read(originalImageFile);
							image = ImageOps.convert(image, colorMode);

							ImageWriter.write(image, storage.resolveOutput(null,
									ColorDepth.DEPTH, ImageOrigin.ORIG));
						}
					}
				}
				else {

					BufferedImage image = ImageIO
							.read(originalImageFile);

					image = ImageOps.convert(image, colorMode);

					ImageWriter.write(image, storage.resolveOutput(null,
							ColorDepth.DEPTH, ImageOrigin.ORIG));
				}

				String jpgOutputFileName = info.getFileName(ImageSlot.OUTPUT, stringTable[61],
						ImageFormat.JPG);

				Path originalRenamedJpgFile = storageDirPath
						.resolve(jpgOutputFileName);
				File originalJpgFile = originalRenamedJpgFile.toFile();
				File renamedJpgFile = storage.getSlotPath(ImageSlot.OUTPUT).toFile();

				if (originalJpgFile.exists() && renamedJpgFile.exists())
					Files.delete(renamedJpgFile.toPath());

				if (originalJpgFile.exists()) {

					originalJpgFile.renameTo(renamedJpgFile);

					String oldJpgFileName = info.getFileName(ImageSlot.OUTPUT_EXTRA, stringTable[61],
							ImageFormat.JPG);

					Path renamedEi2JpgPath = storageDirPath
							.resolve(oldJpgFileName);
					File renamedEi2JpgFile = renamedEi2JpgPath.toFile();
					File jpgToEi2File = storage.getSlotPath(ImageSlot.OUTPUT_EXTRA).toFile();

					if (renamedEi2JpgFile.exists() && jpgToEi2File.exists())
						Files.delete(jpgToEi2File.toPath());

					if (renamedEi2JpgFile.exists()) {
						renamedEi2JpgFile.renameTo(jpgToEi2File);

						if (licenseInfo != null)
							ImageWriter.write(ImageIO.read(renamedJpgFile),
									destDirectory.resolve(suffix + stringTable[39] + ImageFormat.JPG.getExtension()));
					}
					else
						ImageWriter.write(ImageIO.read(renamedJpgFile),
									destDirectory.resolve(suffix + stringTable[39] + ImageFormat.JPG.getExtension()));
				}

				String resultJpgName = info.getFileName(ImageSlot.THUMBNAIL, stringTable[61],
						ImageFormat.JPG);

				Path renamedThumbOldPath = storageDirPath
						.resolve(resultJpgName);
				File originalThumbFile = renamedThumbOldPath.toFile();
				File destThumbFile = storage.getSlotPath(ImageSlot.THUMBNAIL).toFile();

				if (originalThumbFile.exists() && destThumbFile.exists())
					Files.delete(destThumbFile.toPath());

				if (originalThumbFile.exists()) {

					originalThumbFile.renameTo(destThumbFile);

					String ei2JpgName = info.getFileName(ImageSlot.THUMBNAIL_EXTRA, stringTable[61],
							ImageFormat.JPG);

					Path jpgEi2OldPath = storageDirPath.resolve(ei2JpgName);
					File ei2ThumbFile = jpgEi2OldPath.toFile();
					File ei2ThumbDestFile = storage.getSlotPath(ImageSlot.THUMBNAIL_EXTRA).toFile();

					if (ei2ThumbFile.exists() && ei2ThumbDestFile.exists())
						Files.delete(ei2ThumbDestFile.toPath());

					if (ei2ThumbFile.exists()) {
						ei2ThumbFile.renameTo(ei2ThumbDestFile);

						if (licenseInfo != null)
							ImageWriter.write(ImageIO.read(destThumbFile),
									destDirectory.resolve(suffix + stringTable[123] + ImageFormat.JPG.getExtension()));
					}
					else
						ImageWriter.write(ImageIO.read(destThumbFile),
									destDirectory.resolve(suffix + stringTable[123] + ImageFormat.JPG.getExtension()));
				}

				String descriptorKey = stringTable[88];

				imageItem.setAttribute(descriptorKey, info.getCanvasParams().toString(), false);

				String colorSpaceKey = stringTable[118];
				imageItem.setAttribute(colorSpaceKey, colorMode.toString(), false);

				String markerKey = stringTable[18];
				String markerValue = stringTable[47];
				imageItem.setAttribute(markerKey, markerValue, false);

				String date = DateFormatter.format(startTime);

				String msg = fileName + stringTable[65] + date + " ";

				AppLog.logger.debug(msg);

				if (logger == null)
					return ok;

				logger.accept(msg);

				if (licenseInfo == null)
					return ok;

			}

			String msg = fileName + stringTable[127];

			AppLog.logger.debug(msg);

			if (logger != null)
				logger.accept(msg);

		}
		catch (Exception e) {

			AppLog.logger.error(stringTable[130]
					+ fileName + stringTable[102]);
			AppLog.logger.error(e.getStackTrace());

			ok = false;
		}

		return ok;
	}

	private static Exception wrapException(Exception exc) {

		return exc;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {

		throw (T) thrown;
	}

	public static void main(String[] Arguments) {

		instance = new ImageResizerFrame();
		instance.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		instance.setVisible(true);

		fileChooser = new FileChooser();

	}

	static JCheckBox getSizeCheck(ImageResizerFrame imageResizerFrame) {

		return imageResizerFrame.sizeCheck;
	}

	static JTextField getSuffixField(ImageResizerFrame imageResizerFrame) {

		return imageResizerFrame.suffixField;
	}

	private static final String[] stringTable;

	// decodes the string table, then sets up the static fields that use it
	static {

		String[] table = new String[165];
		int count = 0;

		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int position = -1;

		while (true) {
			position++;
			if (data.isEmpty()) break;
			String chunk = data.substring(position, position + chunkLength);
			table[count++] = decrypt(chunk, 55);

			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}

		data = "";
		dataLength = "".length();
		chunkLength = '\u0007';
		position = -1;

		while (true) {
			position++;
			if (data.isEmpty()) break;
			String chunk = data.substring(position, position + chunkLength);
			table[count++] = decrypt(chunk, 7);

			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}

		stringTable = table;
		appDirName = stringTable[126];
		outputSuffix = stringTable[5];
		imageFilter = new CaseInsensitiveExtensionFilter();
		executor = Executors.newFixedThreadPool(1);
	}

	private static String decrypt(String chunk, int seed) {

		char[] chars = chunk.toCharArray();
		int length = chars.length;
		int index = 0;

		do {
			int key;

			switch (index % 7) {
				case 0:
					key = 127;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 43;
					break;
				case 3:
					key = 126;
					break;
				case 4:
					key = 111;
					break;
				case 5:
					key = 10;
					break;
				default:
					key = 7;
					break;
			}

			chars[index] = (char) (chars[index] ^ (seed ^ key));
			index++;
		} while (index < length);

		return new String(chars).intern();
	}

}
