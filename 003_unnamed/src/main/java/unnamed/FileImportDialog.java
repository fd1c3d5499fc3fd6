/*
 * Provides a Swing dialog that lets the user pick files, choose an input unit, a format and
 * several import options, and then queues each chosen file for import into the current project.
 * showDialog builds the dialog and calls reopen, which runs the file choice in showAgain; when the
 * inherited isReady check passes, layoutComponents and refreshOptions fill the path field and set
 * each control from the chosen files. The import button calls startImport, which splits the path
 * field back into paths, builds one ImportItem per path through createItem and hands them to an
 * ImportWorker behind a modal progress dialog. On the worker's cancel callback, showSummary
 * reports the items kept in importedItems. The last chosen file and filter live in static fields,
 * so every instance of the dialog shares them.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.dialog.ConvertMode;
import app.dialog.UnitConverterDialog;

import geometry.Matrix4;
import geometry.Vec3;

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
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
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
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.Logger;

/**
 * Relies on BaseFileDialog for the chosen file list (files and getFiles), isReady and
 * resolveSelection, and supplies the chooser hooks at the end of the class.
 */
public class FileImportDialog extends BaseFileDialog implements KeyHandler {

	/**
	 * Used across the class in place of the false literal, as enabledFlag is used in place of
	 * true.
	 */
	private static final boolean disabledFlag = false;
	private static final boolean enabledFlag = true;
	/**
	 * Built once in the static initializer, and placed first in the format combo only when
	 * refreshOptions finds that every file accepts values.
	 */
	public static final Settings userDefinedFormat;
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true in the static initializer; it sets whether the apply-offset box starts enabled
	 * and gates the offset-applied marking of OBJ items in addItemByFormat.
	 */
	private static boolean extendedOptionsAllowed;

	/**
	 * Created anew by each startImport call; the progress callback checks it for null before using
	 * it.
	 */
	@Nullable
	public ProgressDialog3 progressDialog = null;

	/**
	 * Stays null until startImport runs, and while it is null getProgressHandle returns null.
	 */
	@Nullable
	ImportWorker importWorker = null;
	private JButton importButton;
	private JButton cancelButton;
	private JTextField pathField;
	private JLabel statusLabel;

	private JCheckBox copyCheckBox;
	private JCheckBox applyCheckBox;
	private JCheckBox relativePathsCheckBox;
	/**
	 * refreshOptions checks it for null, but startImport reads it directly, so startImport needs
	 * initOptionsPanel to have run first.
	 */
	@Nullable
	private JCheckBox saveDefaultCheckBox;
	private JComboBox<Unit> unitComboBox;
	private JComboBox<FormatOption> formatComboBox;
	private JCheckBox fixedCheckBox;

	/**
	 * Passed to BaseFileDialog.resolveSelection when the user picks files again.
	 */
	private AppContext settings;
	/**
	 * Used for listener registration, the main frame, new import items and the final report.
	 */
	private AppContext3 project;

	/**
	 * Also marks the unit panel as built, so initUnitPanel returns early on later layout passes.
	 */
	private JPanel optionsPanel = null;
	private JPanel checkPanel = null;

	private static ImportCache sharedCache;

	/**
	 * Bound to Escape in the constructor; it goes through dispose, so closing also unregisters the
	 * dialog from the project.
	 */
	ActionListener escapeListener = (e) -> {
		dispose();
	};
	/**
	 * originVector and offsetVector both start at zero and only change when editOffsets gets any
	 * result other than status 2 from the converter dialog.
	 */
	private Vec3 originVector;
	private Vec3 offsetVector;

	/**
	 * Static, so the file chosen in one dialog is the starting point for the next one.
	 */
	@Nullable
	protected static File selectedFile;
	@Nullable
	protected static FileChooser.ExtensionFilter selectedFilter;
	/**
	 * Replaced with an empty list on each import; only RVM items are added to it, through
	 * addItemByFormat, and showSummary reads it.
	 */
	private List<ImportItem> importedItems;
	private static final String[] strings;

	static {
		// Fills the table of 77 entries that every label, key, layout constraint and icon lookup
		// in this class indexes into.
		String[] decoded = new String[77];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 19;
		int pos = -1;
		int seed = 123;
		boolean secondPart = false;
		while (true) {
			pos++;
			// Every chunk after the first is preceded by its length
			if (encoded.isEmpty()) break;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				// Each char is XORed with the seed and with a key that cycles through seven values
				// by position within the chunk.
				chars[j] ^= seed ^ (j % 7 == 0 ? 0x69 :
						j % 7 == 1 ? 0x48 :
						j % 7 == 2 ? 0x71 :
						j % 7 == 3 ? 0x08 :
						j % 7 == 4 ? 0x3B :
						j % 7 == 5 ? 0x46 :
								0x5B);
				j++;
			} while (j < chars.length);
			decoded[index++] = new String(chars).intern();
			pos += chunkLength;
			// The char right after a chunk gives the length of the next chunk; once the block is
			// used up, the second block is read with its own start length and seed.
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Continue with the second encoded block
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 24;
			pos = -1;
			seed = 90;
		}
		strings = decoded;
		// Once the table is filled, the static defaults are set, including the user-defined format
		// built from entry 41.
		userDefinedFormat = new Settings(null, null, FormatSource.USER_DEFINED, strings[41], null);
		extendedOptionsAllowed = enabledFlag;
		sharedCache = null;
		selectedFile = null;
		selectedFilter = null;
	}

	/**
	 * Clears the path field and runs the file choice at once; the dialog only becomes visible if
	 * the inherited isReady check passes.
	 */
	public static void showDialog(OwnerWindow parent, AppContext3 appContext, AppContext appSettings) {
		FileImportDialog fileImportDialog = new FileImportDialog(parent, appContext, appSettings);
		fileImportDialog.reopen(enabledFlag, enabledFlag);
	}

	/**
	 * Builds every control before registering with the project, so pathField exists by the time
	 * reopen clears it.
	 */
	public FileImportDialog(Window parent, AppContext3 appContext, AppContext appSettings) {
		super(parent, appContext);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(enabledFlag);
		Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
		setIconImage(defaultToolkit.getImage(ResourceLocator.resolveUrl(strings[64])));
		String translation = Messages2.translate(strings[46]);
		setTitle(translation);
		settings = appSettings;
		project = appContext;
		originVector = new Vec3(0.0, 0.0, 0.0);
		offsetVector = new Vec3(0.0, 0.0, 0.0);
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		JRootPane dialogRootPane = rootPane;
		// WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever child control has focus.
		dialogRootPane.registerKeyboardAction(escapeListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		getContentPane().setLayout(new MigLayout(strings[7], strings[26], strings[8]));
		layoutComponents();
		project.register(this);
	}

	/**
	 * The path, unit and button panels each return early once built, but initOptionsPanel makes
	 * new check boxes on every call, so refreshOptions must run after this to give the new boxes
	 * their state.
	 */
	public void layoutComponents() {
		initPathPanel();
		initUnitPanel();
		initOptionsPanel();
		initButtonPanel();
		pack();
	}

	/**
	 * Replaces the inherited file list and shows the dialog centred on itself without running the
	 * file chooser.
	 */
	public void setFiles(List<File> selectedFiles) {
		files = selectedFiles;
		layoutComponents();
		refreshOptions();
		setLocationRelativeTo(this);
		setVisible(true);
	}

	/**
	 * Collects each FileFormat whose matches call accepts at least one chosen file; a file can add
	 * more than one format, and duplicates merge in the set, so two OBJ files give the set {OBJ}.
	 */
	protected Set<FileFormat> detectFormats() {
		String HighFlag = RuntimeInfo.getValue();
		Set<FileFormat> formats = new HashSet<>();
		Iterator<File> iterator = getFiles().iterator();
		// With a runtime value present, the first check of each loop is skipped
		boolean skipCheck = HighFlag != null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			File file = iterator.next();
			FileFormat[] values = FileFormat.values();
			boolean skipBound = HighFlag != null;
			for (int index = 0; skipBound || index < values.length; index++) {
				skipBound = false;
				FileFormat format = values[index];
				if (format.matches(file)) {
					formats.add(format);
				}
			}
		}
		return formats;
	}

	/**
	 * The path field is read-only, so its text only comes from refreshOptions; the browse button
	 * runs showAgain with this dialog as parent.
	 */
	private void initPathPanel() {
		if (statusLabel != null) {
			return;
		}
		JPanel pathPanel = new JPanel();
		pathPanel.setBorder(null);
		getContentPane().add(pathPanel, strings[6]);
		pathPanel.setLayout(new MigLayout("", strings[28], strings[16]));
		statusLabel = new JLabel();
		pathPanel.add(statusLabel, strings[68]);
		pathField = new JTextField();
		pathField.addKeyListener(new PathFieldKeyAdapter(this));
		pathPanel.add(pathField, strings[11]);
		// Keeps the user from typing paths; startImport splits this text, so it must keep the
		// format refreshOptions writes.
		pathField.setEditable(disabledFlag);
		JButton browseButton = new JButton();
		browseButton.addActionListener((e) -> {
			showAgain(this, disabledFlag);
		});
		String iconPath = strings[72];
		String iconName = strings[1];
		Icon icon = IconLoader.load(iconPath, iconName, 16);
		browseButton.setIcon(icon);
		browseButton.setMaximumSize(new Dimension(30, 30));
		browseButton.setFocusPainted(disabledFlag);
		pathPanel.add(browseButton, strings[33]);
		pathPanel.revalidate();
	}

	/**
	 * Builds the unit combo from every Unit value with METRE selected, then the format combo next
	 * to it.
	 */
	private void initUnitPanel() {
		JLabel unitLabel;
		if (optionsPanel != null) {
			return;
		}
		optionsPanel = new JPanel();
		getContentPane().add(optionsPanel, strings[34]);
		optionsPanel.setLayout(new MigLayout("", strings[3], strings[30]));
		String inputUnitString = strings[39];
		JLabel unitLabel2 = new JLabel(Messages2.translate(inputUnitString));
		optionsPanel.add(unitLabel2, strings[10]);
		unitComboBox = new JComboBox<>();
		unitComboBox.setModel(new DefaultComboBoxModel<>(Unit.values()));
		unitComboBox.setSelectedItem(Unit.METRE);
		optionsPanel.add(unitComboBox, strings[29]);
		String inputUnitString2 = strings[22];
		unitLabel = new JLabel(Messages.format(inputUnitString2));
		optionsPanel.add(unitLabel, strings[76]);
		String tooltipString = strings[51];
		unitLabel.setToolTipText(Messages.format(tooltipString));
		// With no combo yet and a null argument, this makes an empty combo; it must run before the
		// next line, which adds formatComboBox to the panel.
		refreshFormats(null);
		optionsPanel.add(formatComboBox, strings[38]);
	}

	/**
	 * A TRUE argument puts userDefinedFormat first; false or null leaves only the formats from
	 * resolveFormats. The user-defined format is selected when present, and otherwise the app's
	 * default format; refreshOptions passing true therefore shows and selects the user-defined
	 * entry.
	 */
	private void refreshFormats(Boolean bool) {
		String HighFlag = RuntimeInfo.getValue();
		FormatOption[] formatOptionArr = {userDefinedFormat};
		if (!Boolean.TRUE.equals(bool)) {
			formatOptionArr = new FormatOption[0];
		}
		if (formatComboBox == null) {
			if (bool == null) {
				formatComboBox = new JComboBox<>();
			} else {
				formatComboBox = createFormatCombo(formatOptionArr);
			}
			if (HighFlag != null) {
				fillFormatCombo(formatComboBox, formatOptionArr);
			}
		} else {
			// Replacing the model drops the old items and selection, which is why a selection is
			// set again below.
			fillFormatCombo(formatComboBox, formatOptionArr);
		}
		Object selectedItem;
		if (formatOptionArr.length != 0) {
			selectedItem = formatOptionArr[0];
		} else {
			selectedItem = AppContext2.getInstance().getDefaultFormat();
		}
		formatComboBox.setSelectedItem(selectedItem);
	}

	/**
	 * Tests whether the given format is the only format detected among the
	 * selected files.
	 *
	 * @param format - the format to test
	 * @return {@code true} if exactly the given format was detected,
	 *  {@code false} otherwise
	 */
	protected boolean isOnlyFormat(FileFormat format) {
		Set<FileFormat> formats = detectFormats();
		boolean contains;
		// An empty set and a set of two or more formats both give false; only a set of exactly one
		// format is tested for membership.
		boolean notSingle = formats.size() != 1;
		if (notSingle) {
			contains = disabledFlag;
		} else {
			contains = formats.contains(format);
		}
		return contains;
	}

	/**
	 * Opens the unit converter in IMPORT mode, seeded with the current vectors, the selected
	 * format and the selected unit.
	 */
	private void editOffsets() {
		JFrame frame = Application.getInstance().getFrame();
		CalculatorModel activeContext = AppContext2.current();
		UnitConverterDialog converterDialog = new UnitConverterDialog(frame, null,
				activeContext, ConvertMode.IMPORT);
		converterDialog.showPosition(originVector);
		converterDialog.showOffset(offsetVector);
		converterDialog.setFromUnit((FormatOption) formatComboBox.getSelectedItem());
		converterDialog.setScaleFrom((Unit) unitComboBox.getSelectedItem());
		converterDialog.setVisible(enabledFlag);
		// Status 2 keeps the current vectors and selections; any other status copies the
		// converter's position, offset, format and unit back into this dialog.
		if (converterDialog.getStatus() == 2) {
			return;
		}
		originVector = converterDialog.readPosition();
		offsetVector = converterDialog.readOffset();
		formatComboBox.setSelectedItem(converterDialog.getFromUnit());
		unitComboBox.setSelectedItem(converterDialog.getScaleFrom());
	}

	public Vec3 getOriginVector() {
		return originVector;
	}

	public Vec3 getOffsetVector() {
		return offsetVector;
	}

	/**
	 * Passes an empty array rather than null, so the app formats still go through
	 * CollectionUtil.merge.
	 */
	public static JComboBox<FormatOption> createDefaultFormatCombo() {
		return createFormatCombo(new FormatOption[0]);
	}

	public static JComboBox<FormatOption> createFormatCombo(FormatOption[] formats) {
		JComboBox<FormatOption> formatCombo = new JComboBox<>();
		FormatOption[] formatOptionArr = formats;
		fillFormatCombo(formatCombo, formatOptionArr);
		return formatCombo;
	}

	/**
	 * With null extras the app's format list is returned as it is; otherwise the extras are merged
	 * with it.
	 */
	public static FormatOption[] resolveFormats(FormatOption[] extraFormats) {
		FormatOption[] formatOptionArr3;
		FormatOption[] formatOptionArr2 = AppContext2.getFormats(true);
		if (extraFormats == null) {
			formatOptionArr3 = formatOptionArr2;
		} else {
			formatOptionArr3 = CollectionUtil.merge(extraFormats, formatOptionArr2);
		}
		return formatOptionArr3;
	}

	/**
	 * Installs the format renderer and a new model, replacing whatever the combo held.
	 */
	public static void fillFormatCombo(JComboBox<FormatOption> formatCombo, FormatOption[] extraFormats) {
		formatCombo.setRenderer(new FormatCellRenderer());
		formatCombo.setModel(new DefaultComboBoxModel<>(resolveFormats(extraFormats)));
	}

	/**
	 * Runs on every layout pass: it empties the check panel and makes fresh check boxes, so all
	 * earlier box references and states are dropped.
	 */
	private void initOptionsPanel() {
		String HighFlag = RuntimeInfo.getValue();
		if (checkPanel == null) {
			checkPanel = new JPanel();
			if (HighFlag != null) {
				checkPanel.removeAll();
			}
		} else {
			checkPanel.removeAll();
		}
		getContentPane().add(checkPanel, strings[60]);
		checkPanel.setLayout(new MigLayout(strings[53], strings[58], ""));
		String copyFilesString = strings[32];
		String string = Messages2.translate(copyFilesString);
		copyCheckBox = new JCheckBox(string);
		checkPanel.add(copyCheckBox);
		String lockPositionsString = strings[43];
		String string4 = Messages2.translate(lockPositionsString);
		fixedCheckBox = new JCheckBox(string4);
		// The fixed-position box is always checked and never enabled, so the user can see it but
		// not change it.
		fixedCheckBox.setSelected(enabledFlag);
		fixedCheckBox.setEnabled(disabledFlag);
		checkPanel.add(fixedCheckBox);
		String applyOffsetString = strings[2];
		String string5 = Messages2.translate(applyOffsetString);
		applyCheckBox = new JCheckBox(string5);
		checkPanel.add(applyCheckBox);
		applyCheckBox.setSelected(enabledFlag);
		applyCheckBox.setEnabled(extendedOptionsAllowed);
		String relativePathsString = strings[24];
		String string6 = Messages2.translate(relativePathsString);
		relativePathsCheckBox = new JCheckBox(string6);
		relativePathsCheckBox.setSelected(enabledFlag);
		checkPanel.add(relativePathsCheckBox);
		ObjectSelector selector = ObjectSelector.getInstance();
		boolean selectedByDefault = selector.isSelectedByDefault();
		// Starts from the selector's stored default, which startImport writes back when an import
		// begins.
		saveDefaultCheckBox = new JCheckBox((Icon) null, selectedByDefault);
		String defaultKey = strings[42];
		saveDefaultCheckBox.setText(Messages.format(defaultKey));
		String saveDefaultString = strings[48];
		saveDefaultCheckBox.setToolTipText(Messages.format(saveDefaultString));
		checkPanel.add(saveDefaultCheckBox);
	}

	/**
	 * Sets the import button as the root pane default, so Enter starts an import like a click
	 * does.
	 */
	private void initButtonPanel() {
		if (cancelButton != null) {
			return;
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		getContentPane().add(buttonPanel, strings[44]);
		buttonPanel.setLayout(new MigLayout("", strings[56], strings[14]));
		String cancelString = strings[75];
		cancelButton = new JButton(Messages2.translate(cancelString));
		Icon cancelIcon = IconLoader.load(strings[66], strings[20], 12);
		cancelButton.setIcon(cancelIcon);
		buttonPanel.add(cancelButton, strings[54]);
		cancelButton.addActionListener((e) -> {
			dispose();
		});
		String actionCommand = strings[23];
		cancelButton.setActionCommand(actionCommand);
		String importButtonString = strings[12];
		importButton = new JButton(Messages2.translate(importButtonString));
		String importIconPath = strings[31];
		String importIconName = strings[36];
		Icon importIcon = IconLoader.load(importIconPath, importIconName, 16);
		importButton.setIcon(importIcon);
		buttonPanel.add(importButton, strings[71]);
		importButton.addActionListener((e) -> {
			startImport();
		});
		String importButtonName = strings[15];
		importButton.setActionCommand(importButtonName);
		getRootPane().setDefaultButton(importButton);
	}

	/**
	 * Updates the enabled state of the import button with respect to
	 * whether there is text in the path field that corresponds to a
	 * file on the file system. It will take the first filename if
	 * there are multiple files in the path field.
	 */
	final void updateImportButton() {
		boolean exists = false;
		String path = pathField.getText().trim();
		// Uses the same separator that refreshOptions writes between paths.
		String[] split = pathField.getText().trim().split(Pattern.quote(strings[19]));
		// split never returns null and gives at least one element; for text "a.obj", then the
		// separator, then "b.obj", only "a.obj" is checked for existence.
		if (split != null && split.length > 0) {
			path = split[0];
		}
		if (new File(path).exists()) {
			exists = true;
		}
		importButton.setEnabled(exists);
	}

	/**
	 * Optionally clears the path field and optionally lets the user pick
	 * files again before showing the dialog.
	 *
	 * @param show - whether to choose files and show the dialog
	 * @param clearPath - whether to clear the path field first
	 */
	public void reopen(boolean show, boolean clearPath) {
		if (clearPath) {
			pathField.setText("");
		}
		if (show) {
			// Uses the dialog's parent window and marks this as the first choice of files.
			showAgain(getParent(), true);
		}
	}

	/**
	 * Lets the user choose the files, then lays out the components and
	 * shows the dialog; disposes it instead when it is not ready.
	 */
	private void showAgain(Component parent, boolean initial) {
		Calculator calculator = AppContext4.getInstance().getCalculator();
		JFrame frame = project.getWindowManager().getFrame();
		// Resets the main frame's cursor before the file chooser runs.
		frame.setCursor(Cursor.getDefaultCursor());
		// Without a parent the main frame is used, both for the choice and to place the dialog.
		if (parent == null) {
			parent = frame;
		}
		// The result is stored in the static field, so the next dialog starts from this choice.
		selectedFile = BaseFileDialog.resolveSelection(selectedFile, settings, calculator);
		if (!isReady()) {
			dispose();
			return;
		}
		layoutComponents();
		refreshOptions();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * Updates this dialog to the state of the selected file(s).
	 */
	public void refreshOptions() {
		// The three boxes are disabled first and enabled again below from the chosen files.
		applyCheckBox.setEnabled(disabledFlag);
		String HighFlag = RuntimeInfo.getValue();
		relativePathsCheckBox.setEnabled(disabledFlag);
		copyCheckBox.setEnabled(disabledFlag);
		StringBuilder text = new StringBuilder();
		boolean optionsEnabled = enabledFlag;
		boolean copyAllowed = enabledFlag;
		boolean relativeEnabled = enabledFlag;
		boolean applyVisible = enabledFlag;
		boolean acceptsValue = enabledFlag;
		Iterator<File> iterator = getFiles().iterator();
		// With a runtime value present, the first check of each loop is skipped
		boolean skipCheck = HighFlag != null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			File file = iterator.next();
			ImportFile importFile = new ImportFile(file);
			// copyAllowed, optionsEnabled and applyVisible end up with the values of the last file
			// that has item data, while acceptsValue stays true only if every such file is
			// supported; after files A supported and B unsupported it is false, so refreshFormats
			// leaves out the user-defined format.
			if (FileGroups.GROUP.findItem(importFile) instanceof ItemData itemData) {
				copyAllowed = itemData.isCopyAllowed();
				if (acceptsValue) {
					acceptsValue = itemData.isSupported(file);
				}
				optionsEnabled = itemData.isOptionsEnabled();
				applyVisible = itemData.isApplyVisible();
			}
			// Each path is followed by the separator, leaving one at the end; String.split drops
			// the trailing empty piece when the text is split again.
			text.append(file.getPath());
			String filepathSeparator = strings[19];
			text.append(filepathSeparator);
		}
		copyCheckBox.setEnabled(copyAllowed);
		applyCheckBox.setVisible(applyVisible);
		applyCheckBox.setEnabled(applyVisible);
		relativePathsCheckBox.setEnabled(relativeEnabled);
		String outputText = text.toString();
		pathField.setText(outputText);
		refreshFormats(Boolean.valueOf(acceptsValue));
		int size = getFiles().size();
		// The status text and the import button label use one key for a single file and another
		// for several; the button key is a format pattern filled with the file count.
		String statusTextValue = size == 1 ? strings[21] : strings[47];
		String statusText = Messages2.translate(statusTextValue);
		statusLabel.setText(statusText);
		String importButtonTextKey = size == 1 ? strings[37] : strings[63];
		String importButtonText = Messages2.translate(importButtonTextKey);
		String formattedText = String.format(importButtonText, Integer.valueOf(size));
		importButton.setText(formattedText);
		boolean canImport = enabledFlag;
		Iterator<File> checkIterator = getFiles().iterator();
		boolean skipNext = HighFlag != null;
		// The relative-paths box ends up enabled only if ImportItem.canImport accepts every file;
		// the loop stops at the first file it rejects.
		while (skipNext || checkIterator.hasNext()) {
			skipNext = false;
			if (!ImportItem.canImport(checkIterator.next())) {
				canImport = false;
				if (HighFlag == null) {
					break;
				}
			}
		}
		relativePathsCheckBox.setEnabled(canImport);
		relativePathsCheckBox.setSelected(enabledFlag);
		// Enables or disables the whole unit and format panel from the last file's item data.
		ComponentUtil.setEnabledRecursive(optionsPanel, optionsEnabled);
		if (saveDefaultCheckBox != null) {
			ObjectSelector selector = ObjectSelector.getInstance();
			saveDefaultCheckBox.setSelected(selector.isSelectedByDefault());
		}
		importButton.requestFocus();
		// The import button ends up enabled whatever the file checks above found.
		importButton.setEnabled(true);
	}

	private boolean hasValidFiles() {
		String HighFlag = RuntimeInfo.getValue();
		// Counts paths that are both a supported report format and loadable; an IOException is
		// logged with the path and message, and that path is not counted, so the result is true
		// when at least one path counts.
		String[] split = pathField.getText().trim().split(Pattern.quote(strings[19]));
		int fileCount = 0;
		// With a runtime value present, the first bounds check is skipped
		boolean skipCheck = HighFlag != null;
		for (int index = 0; skipCheck || index < split.length; index++) {
			skipCheck = false;
			String path = split[index].trim();
			if (ReportFormat.isSupported(new ImportFile(path))) {
				try {
					if (ImportFileLoader.canLoad(path)) {
						fileCount++;
					}
				} catch (IOException e2) {
					Logger logger = Log.logger;
					String exceptionMessage = e2.getMessage();
					String errorText = strings[40];
					String errorMessage = errorText + path + strings[69] + exceptionMessage;
					logger.error(errorMessage);
				}
			}
		}
		if (fileCount > 0) {
			return enabledFlag;
		}
		return disabledFlag;
	}

	/**
	 * Given to the ImportWorker as its cancel callback; it hides the progress dialog, logs and
	 * then shows the summary of imported items.
	 */
	public void onWorkerCancelled() {
		progressDialog.setVisible(disabledFlag);
		String message = strings[61];
		Log.logger.info(message);
		showSummary();
	}

	/**
	 * Starts importing the files listed in the path field into the
	 * current project.
	 */
	private void startImport() {
		String HighFlag = RuntimeInfo.getValue();
		ObjectSelector selector = ObjectSelector.getInstance();
		// Stores the save-default box as the selector's new default before any item is built.
		selector.setSaveDefault(saveDefaultCheckBox.isSelected());
		project.register((Object) this);
		Thread.yield();
		importButton.setEnabled(disabledFlag);
		cancelButton.setEnabled(disabledFlag);
		// The label change is queued on the event thread after the two buttons are disabled.
		SwingUtilities.invokeLater(() -> importButton.setText(strings[0]));
		Thread.yield();
		String[] fileList = pathField.getText().trim().split(Pattern.quote(strings[19]));
		Calculator currentCalculator = AppContext2.current();
		Item3 item = currentCalculator.getRootItem();
		// With relative paths checked, items get the document of the ImportedFiles child;
		// otherwise they get the document of the root.
		Balance parentBalance = item.findChild(ElementType.ImportedFiles);
		Balance balance = item.getRoot();
		importedItems = new ArrayList<>();
		int fileListLength = fileList.length;
		Dialog.ModalityType modalType = Dialog.ModalityType.APPLICATION_MODAL;
		String progressKey = strings[52];
		progressDialog = new ProgressDialog3(this, modalType, Messages.format(progressKey, Integer.valueOf(fileListLength)),
				enabledFlag, enabledFlag, strings[67]);
		int objectCount = 0;
		// The worker reports progress in percent, which is scaled to a fraction, so 25 becomes
		// 0.25; a null percent or status leaves that part of the dialog as it is.
		BiConsumer<Float, String> updateProgress = (result, status) -> {
			if (progressDialog == null) {
				return;
			}
			if (result != null) {
				progressDialog.setProgressValue(result.floatValue() / 100.0f);
			}
			if (status != null) {
				progressDialog.getMessageLabel().setText(status);
			}
		};
		importWorker = new ImportWorker(null, progressDialog, updateProgress, this::onWorkerCancelled);
		String progressTaskTypeKey = strings[55];
		String progressTaskNameKey = strings[70];
		ProgressTask progressTask = ((ProgressTask) Notifier2.create(progressTaskTypeKey, progressTaskNameKey,
				Float.valueOf(0.0f))).withListener(updateProgress);
		importWorker.setProgress(progressTask);
		List resultList = importWorker.getResults();
		boolean absolute = !relativePathsCheckBox.isSelected();
		Balance currentBalance = absolute ? balance : parentBalance;
		DocumentRef documentRef = currentBalance.getDocumentRef();
		// With a runtime value present, the first bounds check is skipped
		boolean skipCheck = HighFlag != null;
		// Each trimmed path becomes one ImportItem added to the worker's results, while createItem
		// itself only adds RVM items to importedItems.
		for (int index = 0; skipCheck || index < fileList.length; index++) {
			skipCheck = false;
			String trimmedPath = fileList[index].trim();
			objectCount++;
			resultList.add(createItem(currentCalculator, importedItems, absolute, documentRef, trimmedPath));
		}
		// The import dialog is disposed before the worker runs, which also unregisters it from the
		// project.
		dispose();
		// With nothing queued and nothing imported, an error is logged and the worker is never
		// started.
		if (importedItems.isEmpty() && resultList.isEmpty()) {
			Log.logger.error(strings[57]);
			if (HighFlag == null) {
				return;
			}
		}
		// The progress text carries the number of queued items; the worker starts before the
		// application-modal progress dialog is shown.
		if (!importWorker.getResults().isEmpty()) {
			progressTask.setText(Messages.format(strings[13], Integer.valueOf(importWorker.getResults().size())));
			importWorker.execute();
			progressDialog.setVisible(true);
		}
	}

	/**
	 * Sets fixed flags on a new ImportItem, takes the apply-offset choice from its box, runs the
	 * format-specific step, then sets a transform built from the item data, the path, the selected
	 * format and the selected unit factor.
	 */
	public ImportItem createItem(Calculator currentCalculator, List<ImportItem> items, boolean absolute,
			DocumentRef documentRef, String trimmedPath) {
		String fileName = new File(trimmedPath).getName();
		ImportItem importItem = new ImportItem(project, new File(trimmedPath));
		importItem.setAbsolute(absolute);
		importItem.setCopied(disabledFlag);
		importItem.setFlags(disabledFlag, disabledFlag, disabledFlag);
		importItem.setSaved(disabledFlag);
		importItem.setNeedsCopy(enabledFlag);
		importItem.setOffsetsEnabled(enabledFlag);
		importItem.setRelative(!absolute);
		importItem.setApplyToAll(enabledFlag);
		importItem.setDocumentRef(documentRef);
		importItem.setSkipped(disabledFlag);
		importItem.setReadOnly(disabledFlag);
		boolean applyOffset = applyCheckBox.isSelected();
		importItem.setApplyOffset(applyOffset);
		ItemData itemData = (ItemData) importItem.getItemData();
		// Needs importWorker to hold a progress task, as startImport sets up before building
		// items.
		ProgressTask progressHandler = getProgressHandle();
		String formatName = itemData.getFormatInfo().getName();
		String subtitle = strings[49] + formatName;
		progressHandler.setSubtitle(subtitle);
		// Only item data that is a FileFormat gets the MSZ, OBJ or RVM handling.
		if (itemData instanceof FileFormat) {
			addItemByFormat(items, fileName, importItem, (FileFormat) itemData);
		}
		double inputUnitValue = getSelectedUnitFactor();
		File inputFile = importItem.getFile();
		Path inputPath = inputFile.toPath();
		FormatOption selectedFormat = (FormatOption) formatComboBox.getSelectedItem();
		Matrix4 createdItem = ItemBuilder.build(itemData, inputPath,
				selectedFormat, inputUnitValue, currentCalculator);
		boolean isSpecialFormat = ReportFormat.isSpecial(itemData);
		boolean copyItemsChecked = copyCheckBox.isSelected();
		// The default transform is combined in when the special-format test and the copy box
		// agree: a special format with copy checked, or a non-special format with copy unchecked.
		if (isSpecialFormat == copyItemsChecked) {
			createdItem = MatrixUtils.combine(new Matrix4[] {createdItem, PointUtils.defaultTransform});
		}
		importItem.setTransform(createdItem);
		return importItem;
	}

	/**
	 * Returns null until startImport has created the worker.
	 */
	@Nullable
	public ProgressTask getProgressHandle() {
		return importWorker == null ? null : importWorker.getProgressTask();
	}

	/**
	 * MSZ items only get the name-case check; RVM items have their details set up and are added to
	 * the results list; OBJ items are marked offset-applied when the apply box is checked and
	 * extended options are allowed; every other format is left alone.
	 */
	private void addItemByFormat(List<ImportItem> results, String filename, ImportItem tempItem, FileFormat format) {
		String HighFlag = RuntimeInfo.getValue();
		switch (format) {
			case MSZ:
				checkNameCase(tempItem);
				return;
			case OBJ:
				break;
			case RVM:
				logItemDetails(filename, tempItem);
				results.add(tempItem);
				if (HighFlag != null) {
					break;
				}
				return;
			default:
				return;
		}
		if (!applyCheckBox.isSelected() || !extendedOptionsAllowed) {
			return;
		}
		tempItem.setOffsetApplied(Boolean.TRUE);
		if (HighFlag == null) {
			return;
		}
		checkNameCase(tempItem);
	}

	/**
	 * Compares the name mapped for this path under ImportedFiles with the file name, ignoring
	 * case; with no mapping the lowercased file name is used, which always matches, so nameChanged
	 * is then false. A mapping of Pump.rvm for file pump.RVM also gives false.
	 */
	private void checkNameCase(ImportItem item) {
		File file = item.getFile();
		String fileName = file.getName();
		File itemFile = item.getFile();
		Path path = itemFile.toPath();
		ElementType modelFileKey = ElementType.ImportedFiles;
		NameMapping modelFile = NameMapping.lookup(path, modelFileKey);
		String modelName = (modelFile != null ? modelFile.getName() : fileName.toLowerCase());
		boolean nameMatches = modelName.equalsIgnoreCase(fileName);
		boolean nameChanged = !nameMatches;
		item.setNameChanged(nameChanged);
	}

	private void logItemDetails(String filename, ImportItem item) {
		// The traversal is built here but never run
		Consumer<Balance> traverser = balance -> {
			// A one-element array lets the inner lambda increment the count.
			int[] numProperties = new int[1];
			numProperties[0] = 0;
			balance.forEachItem(node -> {
				if (node instanceof ItemNode && node instanceof EditableItem) {
					numProperties[0]++;
				}
			});
			Logger logger = Log.logger;
			logger.debug(String.format(strings[59], Integer.valueOf(numProperties[0]), filename, numProperties));
			String details = String.format(strings[73], strings[50], strings[74]);
			ResultDialog dialog = new ResultDialog(this, strings[35], details, item.getReport().getText());
			dialog.setVisible(true);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the dialog on screen; a 400-pixel-wide dialog on a 1920-pixel screen gets x
			// = 960 - 200 = 760.
			dialog.setLocation(screenSize.width / 2 - dialog.getSize().width / 2,
					screenSize.height / 2 - dialog.getSize().height / 2);
		};
	}

	/**
	 * Builds one report section per imported item from its absolute path and report text, sums
	 * entry and data counts, and counts report entries at error level as failures.
	 */
	private void showSummary() {
		String HighFlag = RuntimeInfo.getValue();
		int originalSize = importedItems.size();
		// With no imported items there is no summary, so nothing is shown.
		if (originalSize <= 0) {
			return;
		}
		String summary = "";
		int numEntries = 0;
		int numData = 0;
		int numFailed = 0;
		Iterator<ImportItem> iterator = importedItems.iterator();
		// With a runtime value present, the first check of the loop is skipped
		boolean skipCheck = HighFlag != null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			ImportItem obj = iterator.next();
			numEntries += obj.getEntryCount();
			numData += obj.getDataCount();
			String entryMessage = summary + "\n" + Messages2.translate(strings[25]) + obj.getFile().getAbsolutePath()
					+ strings[65];
			String summaryWithText = entryMessage + obj.getReport().getText() + strings[18];
			summary = summaryWithText + strings[5];
			List filteredReport = obj.getReport().filterByLevel(ErrorLevel.ERROR.getLevel());
			if (!CollectionUtil.isEmpty((Collection) filteredReport)) {
				numFailed += filteredReport.size();
			}
		}
		Messages fileMessage;
		// A single item is named by its file name; several items get a generic message.
		if (originalSize == 1) {
			String name = importedItems.get(0).getFile().getName();
			fileMessage = new Messages(strings[17], name);
		} else {
			fileMessage = new Messages(strings[62]);
		}
		// The result key switches when at least one error-level entry was found.
		String resultKey = numFailed > 0 ? strings[4] : strings[9];
		Messages resultMessage = new Messages(resultKey, Integer.valueOf(originalSize), fileMessage,
				Integer.valueOf(numEntries), Integer.valueOf(numData), Integer.valueOf(numFailed));
		Messages titleMessage = new Messages(strings[27]);
		project.showReport(this, titleMessage, resultMessage, summary);
	}

	/**
	 * Returns the factor of the currently selected unit.
	 *
	 * @return the currently selected unit factor
	 */
	private double getSelectedUnitFactor() {
		// This factor is passed to ItemBuilder as the input unit value for every item.
		double factor = ((Unit) unitComboBox.getSelectedItem()).getFactor();
		return factor;
	}

	/**
	 * Disposes the listeners and the dialog.
	 */
	@Override
	public void dispose() {
		// Both unregister overloads are called, matching the register calls in the constructor and
		// in startImport.
		project.unregister((Object) this);
		project.unregister(this);
		super.dispose();
	}

	@Override
	public boolean acceptKeyEvent(KeyEvent e) {
		return enabledFlag;
	}

	/**
	 * Returns whether any of the selected files is accepted by the given
	 * filter.
	 *
	 * @param filter - the filter to check the files with
	 * @return {@code true} if at least one file is accepted
	 */
	protected boolean hasAcceptedFile(@NotNull FileFilter2 filter) {
		String HighFlag = RuntimeInfo.getValue();
		Iterator<File> iterator = getFiles().iterator();
		// With a runtime value present, the first check of the loop is skipped
		boolean skipCheck = HighFlag != null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			if (filter.accepts(iterator.next())) {
				return enabledFlag;
			}
		}
		return disabledFlag;
	}

	@Override
	public List<FileChooser.ExtensionFilter> getExtensionFilters() {
		// Takes the chooser filters from the same file group that refreshOptions uses to look up
		// item data.
		List<FileChooser.ExtensionFilter> extensionFilters = FileGroups.GROUP.getFilters(disabledFlag, disabledFlag);
		return extensionFilters;
	}

	@Override
	public ChooserMode getChooserMode() {
		// Lets the chooser return several files at once.
		return ChooserMode.OPEN_MULTIPLE;
	}

	@Override
	public File getSelectedFile() {
		// Reads the static field, so every instance returns the same file.
		File file = selectedFile;
		return file;
	}

	@Override
	public boolean setSelectedFile(File file) {
		// Writes the static field shared by all instances and always reports success.
		selectedFile = file;
		return enabledFlag;
	}

	@Override
	public FileChooser.ExtensionFilter getSelectedFilter() {
		FileChooser.ExtensionFilter extensionFilter = selectedFilter;
		return extensionFilter;
	}

	@Override
	protected boolean setSelectedFilter(FileChooser.ExtensionFilter filter) {
		// Like the selected file, the filter is static and the setter always reports success.
		selectedFilter = filter;
		return enabledFlag;
	}

	@Override
	protected Messages getDialogTitle() {
		Messages messages = new Messages(strings[45]);
		return messages;
	}
}
