/*
 * A Swing window that loads an index file, shows a printed summary of it, and writes its records
 * as text lines, either into one output file or into one file per level. main sets the theme and
 * look and feel, then hands window creation to WindowLauncher on the event thread. The constructor
 * builds the panels. A path that is typed, browsed or dropped is checked by validateInput, and
 * loadFile then fills scanResult and enables the run button. The run button starts exportResults
 * on its own thread, which walks the root Collection2 and turns each Entry into a line through
 * formatRecord. Labels, layout constraints, font names and file-name pieces all come from the
 * strings table filled by the static initializer.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ExportFrame2 extends JFrame {
	private static final String storedText;
	private static final String storedNote;
	private static final boolean debugEnabled = false;
	private static final String separator = " ";
	
	/**
	 * Used as the parent of the file chooser and warning dialog, and as the window whose cursor
	 * shows the busy state during export, so it must be assigned before browseFile or
	 * exportResults runs.
	 */
	static JFrame mainFrame;
	@SuppressWarnings("rawtypes")
	SampleIndex scanResult;
	private JButton browseInputButton;
	private JButton runButton;
	private JButton exitButton;
	private JProgressBar progressBar;
	JTextField inputField;
	private FileChooser fileChooser;
	private JPanel optionsPanel;
	JLabel inputStatusLabel;
	private JPanel panel_6;
	private JLabel progressLabel;
	private JPanel settingsPanel;
	private JCheckBox rangeCheckBox;
	private JSpinner startSpinner;
	private JSpinner endSpinner;
	private JSpinner stepSpinner;
	private JSpinner offsetSpinner;
	private JSpinner countSpinner;
	private JSpinner limitSpinner;
	private JLabel firstUnitLabel;
	private JLabel lastUnitLabel;
	private JPanel rangePanel;
	private JPanel formatPanel;
	private JRadioButton unitFormatRadio;
	private JRadioButton alternateFormatRadio;
	private JPanel filterPanel;
	private JCheckBox filterCheckBox;
	private JRadioButton filterAllRadio;
	private JSpinner maxResultsSpinner;
	private JRadioButton filterNoneRadio;
	private JRadioButton disabledFormatRadio;
	private JPanel inputPanel;
	private JPanel outputPanel;
	JTextArea outputArea;
	private JToggleButton widthToggle;
	/**
	 * Captured right after pack in the constructor; the width toggle restores the window to this
	 * size.
	 */
	private Dimension originalSize;
	private JCheckBox optionCheckBox;
	private JScrollPane outputScrollPane;
	private JPanel actionPanel;
	private JButton startButton;
	private static final Font plainFont;
	private static final Font boldFont;
	/**
	 * One builder reused by formatRecord for every record, so each line must be printed before the
	 * next record is formatted; the run button stays disabled during an export, which keeps a
	 * second export thread from sharing it.
	 */
	private StringBuilder line = new StringBuilder(100);
	/**
	 * Table of 125 texts filled once by the static initializer and then indexed everywhere in the
	 * class.
	 */
	private static final String[] strings;

	static {
		// The text table is stored as two packed parts; every chunk is followed by the length of the next one.
		String[] decoded = new String[125];
		// Next free slot in decoded; it advances by one per chunk.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the current chunk; it starts as char 8, and after each chunk it is read from
		// the packed text itself.
		char chunkLength = '\b';
		// Starts at -1 because the loop increments position before each read; later that same
		// increment steps past the length char just consumed.
		int position = -1;
		// XOR key for the first part; the second part switches it at the reset below.
		int key = 99;
		boolean secondPart = false;
		while (true) {
			position++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven positions, and each char is XORed with key ^ mask
				// for its position; for example, index 8 gives 8 % 7 = 1, so mask 14 is used.
				switch (index % 7) {
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 117;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal texts in the table share one canonical instance.
			decoded[count++] = new String(chars).intern();
			// After skipping the chunk, any remaining text begins with the next chunk's length
			// char, so the loop continues from there.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// When the first part ends, the state is reset with a new key for the second part;
			// when the second part ends, decoding stops.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\b';
			position = -1;
			key = 78;
			secondPart = true;
		}
		strings = decoded;
		storedText = decoded[12];
		storedNote = decoded[76];
		// Both fonts are size 12; refreshOptions switches a checkbox between them to mark whether
		// it is selected.
		plainFont = new Font(decoded[23], Font.PLAIN, 12);
		boldFont = new Font(decoded[59], Font.BOLD, 12);
	}

	public static void main(String[] args) {
		// The theme properties are set as key/value pairs from the table before the look and feel
		// is installed, because setTheme must come first for the theme to apply.
		Properties props = new Properties();
		String[] text = strings;
		
		props.put(text[43], "");
		props.put(text[28], text[85]);
		props.put(text[33], text[116]);
		props.put(text[44], text[116]);
		props.put(text[88], text[101]);
		props.put(text[30], text[100]);
		props.put(text[37], text[116]);

		try {
			AluminiumLookAndFeel.setTheme(props);
			UIManager.setLookAndFeel(text[80]);
		} catch (Exception ex) {
			AppLog.logger.debug(AppLog.stackTraceOf(ex));
		}

		EventQueue.invokeLater(new WindowLauncher());
	}

	/**
	 * The window is built top to bottom: the input panel, then the options panel (action, format,
	 * settings with range spinners, filter), then the output text area, then the button bar. Both
	 * the input and options panels accept file drops.
	 */
	public ExportFrame2() {
		setIconImage(ImageUtils.loadImage(ExportFrame2.class, strings[4]));
		setTitle(strings[68]);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		getContentPane().setLayout(new MigLayout("", strings[45], strings[115]));
		this.inputPanel = new JPanel();
		new DropSupport(this.inputPanel, new WindowDropListener(this));
		getContentPane().add(this.inputPanel, strings[83]);
		this.inputPanel.setLayout(new MigLayout("", strings[32], strings[93]));
		JLabel inputLabel = new JLabel(strings[22]);
		this.inputPanel.add(inputLabel, strings[46]);
		this.inputStatusLabel = new JLabel(strings[50]);
		this.inputPanel.add(this.inputStatusLabel, strings[113]);
		this.inputField = new JTextField();
		this.inputPanel.add(this.inputField, strings[81]);
		this.inputField.addKeyListener(new InputKeyListener(this));
		this.inputField.setColumns(10);
		this.browseInputButton = new JButton(strings[98]);
		this.inputPanel.add(this.browseInputButton, strings[102]);
		// The browse dialog is followed at once by validation, so choosing a folder immediately
		// loads it and updates the status label.
		this.browseInputButton.addActionListener((e) -> {
			this.browseFile(this.inputField, strings[19]);
			this.validateInput(this.inputField, this.inputStatusLabel);
		});
		this.optionsPanel = new JPanel();
		getContentPane().add(this.optionsPanel, strings[6]);
		this.optionsPanel.setLayout(new MigLayout("", strings[9], strings[74]));
		new DropSupport(this.optionsPanel, new WindowDropListener(this));
		this.actionPanel = new JPanel();
		this.optionsPanel.add(this.actionPanel, strings[66]);
		this.actionPanel.setLayout(new MigLayout("", strings[65], strings[71]));
		this.startButton = new JButton(strings[121]);
		// printSummary does nothing until an index is loaded, so pressing this button early has no
		// effect.
		this.startButton.addActionListener((e) -> {
			this.printSummary();
		});
		this.actionPanel.add(this.startButton, strings[123]);
		this.formatPanel = new JPanel();
		this.formatPanel.setBorder(new EtchedBorder(1, null, null));
		this.optionsPanel.add(this.formatPanel, strings[1]);
		this.formatPanel.setLayout(new MigLayout("", strings[31], strings[120]));
		this.unitFormatRadio = new JRadioButton(strings[108]);
		// The unit format is preselected, so exportResults writes a single file unless the
		// alternate format is chosen; the disabled radio is in the group but cannot be picked.
		this.unitFormatRadio.setSelected(true);
		ButtonGroup formatGroup = new ButtonGroup();
		formatGroup.add(this.unitFormatRadio);
		this.formatPanel.add(this.unitFormatRadio, strings[123]);
		this.disabledFormatRadio = new JRadioButton(strings[15]);
		this.disabledFormatRadio.setEnabled(false);
		formatGroup.add(this.disabledFormatRadio);
		this.formatPanel.add(this.disabledFormatRadio, strings[82]);
		this.alternateFormatRadio = new JRadioButton(strings[63]);
		formatGroup.add(this.alternateFormatRadio);
		this.formatPanel.add(this.alternateFormatRadio, strings[103]);
		this.optionCheckBox = new JCheckBox(strings[14]);
		this.optionCheckBox.setEnabled(false);
		this.formatPanel.add(this.optionCheckBox, strings[3]);
		this.settingsPanel = new JPanel();
		int[] startFlags = ArrayHelper.currentFlags();
		this.optionsPanel.add(this.settingsPanel, strings[104]);
		this.settingsPanel.setBorder(new EtchedBorder(1, null, null));
		this.settingsPanel.setLayout(new MigLayout("", strings[72], strings[96]));
		this.rangeCheckBox = new JCheckBox(strings[51]);
		// The range checkbox starts disabled and unselected, so refreshOptions keeps rangePanel
		// disabled.
		this.rangeCheckBox.setEnabled(false);
		this.rangeCheckBox.addActionListener((evt) -> {
			this.refreshOptions(this.rangeCheckBox);
		});
		this.settingsPanel.add(this.rangeCheckBox, strings[124]);
		this.rangePanel = new JPanel();
		this.rangePanel.setBorder(null);
		this.settingsPanel.add(this.rangePanel, strings[66]);
		this.rangePanel.setLayout(new MigLayout("", strings[107], strings[120]));
		JLabel label = new JLabel(strings[86]);
		this.rangePanel.add(label, strings[123]);
		this.startSpinner = new JSpinner();
		this.rangePanel.add(this.startSpinner, strings[20]);
		// Each spinner gets a 50x20 minimum so the layout cannot squeeze it below that size.
		this.startSpinner.setMinimumSize(new Dimension(50, 20));
		label = new JLabel(strings[36]);
		this.rangePanel.add(label, strings[38]);
		label = new JLabel(strings[99]);
		this.rangePanel.add(label, strings[0]);
		this.endSpinner = new JSpinner();
		this.endSpinner.setMinimumSize(new Dimension(50, 20));
		this.rangePanel.add(this.endSpinner, strings[57]);
		label = new JLabel(strings[117]);
		this.rangePanel.add(label, strings[89]);
		label = new JLabel(strings[48]);
		this.rangePanel.add(label, strings[53]);
		label = new JLabel(strings[94]);
		this.rangePanel.add(label, strings[69]);
		label = new JLabel(strings[106]);
		this.rangePanel.add(label, strings[122]);
		this.countSpinner = new JSpinner();
		this.countSpinner.setMinimumSize(new Dimension(50, 20));
		this.rangePanel.add(this.countSpinner, strings[13]);
		this.firstUnitLabel = new JLabel(strings[117]);
		this.rangePanel.add(this.firstUnitLabel, strings[7]);
		this.offsetSpinner = new JSpinner();
		this.offsetSpinner.setMinimumSize(new Dimension(50, 20));
		this.rangePanel.add(this.offsetSpinner, strings[90]);
		label = new JLabel(strings[117]);
		int[] savedFlags = startFlags;
		this.rangePanel.add(label, strings[75]);
		this.stepSpinner = new JSpinner();
		this.stepSpinner.setMinimumSize(new Dimension(50, 20));
		this.rangePanel.add(this.stepSpinner, strings[18]);
		label = new JLabel(strings[117]);
		this.rangePanel.add(label, strings[64]);
		label = new JLabel(strings[111]);
		this.rangePanel.add(label, strings[40]);
		this.limitSpinner = new JSpinner();
		this.limitSpinner.setMinimumSize(new Dimension(50, 20));
		this.rangePanel.add(this.limitSpinner, strings[79]);
		this.lastUnitLabel = new JLabel(strings[117]);
		this.rangePanel.add(this.lastUnitLabel, strings[70]);
		this.filterPanel = new JPanel();
		this.filterPanel.setBorder(new EtchedBorder(1, null, null));
		this.optionsPanel.add(this.filterPanel, strings[91]);
		this.filterPanel.setLayout(new MigLayout("", strings[24], strings[56]));
		this.filterCheckBox = new JCheckBox(strings[52]);
		this.filterCheckBox.addActionListener((evt) -> {
			this.refreshOptions(this.filterCheckBox);
		});
		this.filterPanel.add(this.filterCheckBox, strings[62]);
		this.filterAllRadio = new JRadioButton(strings[17]);
		this.filterAllRadio.setSelected(true);
		ButtonGroup filterGroup = new ButtonGroup();
		filterGroup.add(this.filterAllRadio);
		this.filterPanel.add(this.filterAllRadio, strings[2]);
		this.filterNoneRadio = new JRadioButton(strings[67]);
		filterGroup.add(this.filterNoneRadio);
		this.filterPanel.add(this.filterNoneRadio, strings[69]);
		this.maxResultsSpinner = new JSpinner();
		// Starts at 2000 with a minimum of 1, no maximum and a step of 1000; for example, one
		// click up gives 3000.
		this.maxResultsSpinner.setModel(new SpinnerNumberModel(new Integer(2000), new Integer(1), null, new Integer(1000)));
		this.maxResultsSpinner.setMinimumSize(new Dimension(50, 20));
		this.filterPanel.add(this.maxResultsSpinner, strings[39]);
		this.outputPanel = new JPanel();
		getContentPane().add(this.outputPanel, strings[58]);
		this.outputPanel.setLayout(new MigLayout(strings[29], strings[41], strings[54]));
		this.outputScrollPane = new JScrollPane();
		this.outputPanel.add(this.outputScrollPane, strings[78]);
		this.outputArea = new JTextArea();
		this.outputScrollPane.setViewportView(this.outputArea);
		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, strings[119]);
		buttonPanel.setLayout(new MigLayout(strings[110], strings[26], strings[11]));
		this.exitButton = new JButton(strings[16]);
		this.exitButton.addActionListener((e) -> {
			System.exit(0);
		});
		this.runButton = new JButton(strings[92]);
		// The run button starts disabled, and loadFile enables it once an index has loaded.
		this.runButton.setEnabled(false);
		// The export runs off the event thread, which stays free to repaint the progress bar while
		// records are written.
		this.runButton.addActionListener((e) -> {
			(new Thread(this::exportResults)).start();
		});
		this.panel_6 = new JPanel();
		buttonPanel.add(this.panel_6, strings[27]);
		this.panel_6.setLayout(new MigLayout(strings[110], strings[118], strings[105]));
		this.progressLabel = new JLabel(strings[42]);
		this.panel_6.add(this.progressLabel, strings[34]);
		this.progressBar = new JProgressBar();
		this.panel_6.add(this.progressBar, strings[87]);
		this.progressBar.setStringPainted(true);
		buttonPanel.add(this.runButton, strings[112]);
		buttonPanel.add(this.exitButton, strings[60]);
		this.widthToggle = new JToggleButton("");
		// When selected, the window widens to 800 while keeping its height, and the handler
		// returns when currentFlags() gives null; otherwise the size captured after pack is
		// restored.
		this.widthToggle.addActionListener((e) -> {
			int[] flags = ArrayHelper.currentFlags();
			Dimension wide;
			if(this.widthToggle.isSelected()) {
				wide = new Dimension(800, this.getHeight());
				this.setSize(wide);
				if(flags == null) {
					return;
				}
			}

			this.setSize(this.originalSize);
		});
		buttonPanel.add(this.widthToggle, strings[95]);
		// A null source skips the font change and only syncs the panels' enabled state to their
		// checkboxes.
		this.refreshOptions((JCheckBox)null);
		// The minimum size is set before pack, so the packed window is at least 500x450, and
		// originalSize records the result.
		this.setMinimumSize(new Dimension(500, 450));
		this.pack();
		this.originalSize = this.getSize();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		// browseFile depends on this chooser, so it must exist before the browse button is used.
		this.fileChooser = new FileChooser();
		if(savedFlags != null) {
			Diagnostics.record(new int[4]);
		}
	}

	/**
	 * The source checkbox is shown bold when selected and plain otherwise (also plain when flags
	 * are non-null). Each option panel's enabled state is then matched to its checkbox, and the
	 * call ends by disabling filterCheckBox.
	 */
	private void refreshOptions(JCheckBox src) {
		int[] flags = ArrayHelper.currentFlags();
		if (src != null) {
			if (src.isSelected()) {
				src.setFont(boldFont);
				if(flags != null) {
					src.setFont(plainFont);
				}
			} else {
				src.setFont(plainFont);
			}
		}

		ComponentStyler.setEnabled(this.rangePanel, this.rangeCheckBox.isSelected());
		ComponentStyler.setEnabled(this.filterPanel, this.filterCheckBox.isSelected());
		this.filterCheckBox.setEnabled(false);
	}

	/**
	 * Only the first dropped file is used, and only if it exists; an empty array or a missing file
	 * leaves the field unchanged.
	 */
	void applyDroppedFile(File[] files, JTextField target) {
		if (files.length > 0) {
			File selected = files[0];
			if (selected.exists()) {
				target.setText(selected.getAbsolutePath());
			}
		}

	}

	/**
	 * The chooser opens in the folder named by the field and allows only directories. On approve
	 * (0), the path goes into the field, and a chosen entry that does not exist is replaced by its
	 * parent; for example, a missing /data/new becomes /data. The method returns null on cancel or
	 * when nothing is selected.
	 */
	private File browseFile(JTextField target, String dialogTitle) {
		File current = new File(target.getText());
		int[] flags = ArrayHelper.currentFlags();
		this.fileChooser.setCurrentDirectory(current);
		this.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		this.fileChooser.setDialogTitle(dialogTitle);
		File selected = null;
		int choice = this.fileChooser.showOpenDialog(mainFrame);

		// Focus goes back to the main window after the modal dialog closes.
		mainFrame.requestFocus();
		switch (choice) {
			case 0:
				if (this.fileChooser.getSelectedFile() != null) {
					if (this.fileChooser.getSelectedFile().exists()) {
						selected = this.fileChooser.getSelectedFile();
					} else {
						selected = new File(this.fileChooser.getSelectedFile().getParent());
					}

					target.setText(selected.getAbsolutePath());
				}
		}

		return selected;
	}

	/**
	 * The status shows an interim text first. An existing path is loaded; otherwise a not-found
	 * text is shown. The method returns true whenever the path exists, even if loading then fails,
	 * and loadFile writes to status without a null check, so a null status is only usable for
	 * paths that do not exist.
	 */
	boolean validateInput(JTextField target, JLabel status) {
		File file = new File(target.getText());
		if (status != null) {
			status.setText(strings[114]);
		}

		boolean success = false;
		if (file.exists()) {
			success = true;
			this.loadFile(target, status);
		} else if (status != null) {
			status.setText(strings[109]);
		}

		return success;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void loadFile(JTextField target, JLabel status) {
		File file = new File(target.getText());
		int[] flags = ArrayHelper.currentFlags();
		IndexLoader<SampleIndex> loader = new IndexLoader<>(SampleIndex.class, file.toPath());
		this.scanResult = loader.load();

		if (this.isLoaded()) {
			this.runButton.setEnabled(true);
			long count = this.scanResult.recordCount();
			// For example, a count of 1500 gives strings[8] + "1500" + strings[73].
			status.setText(strings[8] + count + strings[73]);
			StringWriter buffer = new StringWriter();
			PrintWriter pw = new PrintWriter(buffer);
			boolean printed = loader.printTo(pw, 0);

			if (printed) {
				this.outputArea.setText(buffer.toString());
				if (flags == null) {
					return;
				}
			}
			this.outputArea.setText(strings[5]);
			if (flags == null) {
				return;
			}
		}
		this.runButton.setEnabled(false);
		status.setText(strings[35]);

	}
	
	private boolean isLoaded() {
		return this.scanResult != null;
	}

	@SuppressWarnings("rawtypes")
	private void exportResults() {
		String outputSuffix = ExportFrame2.strings[10];
		// Without a loaded index, only a warning is shown and nothing is written.
		if(!this.isLoaded()) {
			JOptionPane.showMessageDialog(mainFrame, ExportFrame2.strings[47], ExportFrame2.strings[25], JOptionPane.WARNING_MESSAGE);
		} else {
			// Options, input and the buttons stay locked until the end of the method, so settings
			// cannot change mid-export and no second export can start.
			mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			ComponentStyler.setEnabled(this.optionsPanel, false);
			this.browseInputButton.setEnabled(false);
			this.exitButton.setEnabled(false);
			this.runButton.setEnabled(false);
			this.runButton.setText(ExportFrame2.strings[84]);
			String exportPathRoot = this.inputField.getText();
			// One trailing separator is stripped so the suffix attaches to the name; for example,
			// "/data/scan/" becomes "/data/scan".
			if(exportPathRoot.endsWith(File.separator)) {
				exportPathRoot = exportPathRoot.substring(0, exportPathRoot.length() - 1);
			}

			AppLog.note(exportPathRoot + ExportFrame2.strings[97]);
			Date startTime = new Date();
			this.progressBar.setValue(0);
			this.progressBar.revalidate();
			this.progressBar.repaint();
			Calendar.getInstance().getTimeInMillis();
			Calendar.getInstance().getTimeInMillis();
			String filePathPrefix = "";
			String filePathRoot = exportPathRoot;
			Calendar.getInstance().getTimeInMillis();
			OutputStream entryOut = null;
			boolean rootNodeExportByUnit = this.unitFormatRadio.isSelected();
			Collection2 cg = this.scanResult.getRoot();
			// The root's record count is the denominator for progress in both branches.
			long unitSizeInit = cg.getRecordCount();
			// Mutable counters are held in AtomicLong because the lambdas below can capture only
			// effectively final locals.
			AtomicLong unitSizeCurrent = new AtomicLong(unitSizeInit);
			AtomicLong completeCount = new AtomicLong();
			if(rootNodeExportByUnit) {
				try {
					filePathPrefix = filePathRoot + "" + outputSuffix;
					PrintWriter writer;
					entryOut = new BufferedOutputStream(new FileOutputStream(new File(filePathPrefix)));
					writer = new PrintWriter(entryOut);
					AtomicLong recordCount = new AtomicLong();
					// For each node, a header line with the node's record count is written,
					// followed by one line per record; the node is then released and counted as
					// complete.
					cg.visit((tNode) -> {
						Collection2 p = (Collection2)tNode;
						long unitKey = p.getRecordCount();
						int[] flags = ArrayHelper.currentFlags();
						AtomicLong l = new AtomicLong(unitKey);
						writer.println(l.toString());
						Iterator records = p.iterator();
						// with flags set, the first record is read without a hasNext() check
						boolean skipCheck = flags != null;

						while (skipCheck || records.hasNext()) {
							skipCheck = false;
							Entry record = (Entry)records.next();
							this.line = this.formatRecord(record);
							writer.println(this.line);
							long recordNumber = recordCount.getAndIncrement();
							// pcnt is in tenths of a percent, and the bar moves only at nonzero
							// multiples of 10; for example, with a root count of 2000, record 20
							// gives pcnt 10 and the bar is set to 1.
							int pcnt = (int)(1000.0F * (float)recordNumber / (float)unitSizeCurrent.get());
							if (pcnt % 10 == 0 && pcnt != 0) {
								this.progressBar.setValue((int)(100.0F * (float)recordNumber / (float)unitSizeCurrent.get()));
							}
						}

						writer.flush();
						p.release();
						completeCount.incrementAndGet();
						return true;
					});
					// Closing the writer also closes entryOut. The finally block closes it again,
					// ignoring errors, so the stream is released even when an IOException was
					// logged.
					writer.close();
					entryOut.close();
				} catch (IOException ex) {
					AppLog.logger.error(AppLog.stackTraceOf(ex));
				} finally {
					if (entryOut != null) {
						try {
							entryOut.close();
						} catch (IOException ignored) {
						}
					}

				}
			} else {
				AtomicLong recordCount = new AtomicLong();
				Set<Integer> startedLevels = new HashSet<>();
				// Nodes are written level by level, each into a file named from the root,
				// strings[49], the node's unit number and the suffix.
				cg.traverse(SortMode.LEVEL_BY_LEVEL, (tNode) -> {
					int[] flags = ArrayHelper.currentFlags();
					Collection2 unit = (Collection2)tNode;
					int unitCur = unit.getUnitNames();
					String unitFilePath = filePathRoot + strings[49] + unitCur + "" + outputSuffix;

					// Set.add returns false for a level already seen in this run, which turns on
					// append: for unit numbers 1, 1, 2, the first 1 creates its file, the second 1
					// appends to it, and 2 creates a new one.
					try (OutputStream unitOut = new BufferedOutputStream(new FileOutputStream(new File(unitFilePath), !startedLevels.add(unitCur)))) {
						PrintWriter writer = new PrintWriter(unitOut);
						// In this branch the header line is the node's key value, whereas the
						// other branch writes the record count.
						long unitNameAsLong = unit.getKeyValue();
						AtomicLong l = new AtomicLong(unitNameAsLong);

						writer.println(l.toString());
						Iterator records = unit.iterator();
						// with flags set, the first record is read without a hasNext() check
						boolean skipCheck = flags != null;

						while (skipCheck || records.hasNext()) {
							skipCheck = false;
							Entry record = (Entry)records.next();
							this.line = this.formatRecord(record);
							writer.println(this.line);
							long recordNumber = recordCount.getAndIncrement();
							int pcnt = (int)(1000.0F * (float)recordNumber / (float)unitSizeCurrent.get());
							if (pcnt % 10 == 0 && pcnt != 0) {
								this.progressBar.setValue((int)(100.0F * (float)recordNumber / (float)unitSizeCurrent.get()));
							}
						}

						writer.flush();
					} catch (IOException ex) {
						AppLog.logger.error(AppLog.stackTraceOf(ex));
					}

					unit.release();
					completeCount.incrementAndGet();
					return true;
				});
			}

			// The bar is reset and then set to 100 to show completion, and every control locked at
			// the start is re-enabled.
			this.progressBar.setValue(0);
			this.progressBar.repaint();
			mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			this.progressBar.setValue(100);
			this.progressBar.revalidate();
			this.progressBar.repaint();
			this.browseInputButton.setEnabled(true);
			this.exitButton.setEnabled(true);
			this.runButton.setEnabled(true);
			this.runButton.setText(ExportFrame2.strings[77]);
			ComponentStyler.setEnabled(this.optionsPanel, true);
			this.progressBar.setIndeterminate(false);
		}
	}

	@SuppressWarnings("boxing")
	private StringBuilder formatRecord(Entry rec) {
		int raw = rec.getColor();
		int flags = rec.getFlags();
		int col0 = ImageUtils.channelValue(raw, ColorChannel.RED);
		int col1 = ImageUtils.channelValue(raw, ColorChannel.GREEN);
		int col2 = ImageUtils.channelValue(raw, ColorChannel.BLUE);
		this.line.setLength(0);
		CollectionUtils.appendPadded(-rec.getX(), 5, this.line, false);
		this.line.append(" ");
		CollectionUtils.appendPadded(rec.getZ(), 5, this.line, false);
		this.line.append(" ");
		CollectionUtils.appendPadded(rec.getY(), 5, this.line, false);
		this.line.append(" ");
		this.line.append(flags);
		this.line.append(" ");
		this.line.append(col0);
		this.line.append(" ");
		this.line.append(col1);
		this.line.append(" ");
		this.line.append(col2);
		return this.line;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void printSummary() {
		if(this.scanResult != null) {
			HashMap summary = new HashMap<>();
			
			String suffix = strings[61];
			this.outputArea.append(strings[55] + suffix);
			this.outputArea.append(strings[21] + suffix);
			EventQueue.invokeLater(new CountReporter(this, summary, suffix));
		}
	}

	private static IOException unwrapE(final IOException ex) {
		return ex;
	}
}
