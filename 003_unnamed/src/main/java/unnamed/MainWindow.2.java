/*
 * Builds a Swing frame where the user picks a path by typing, browsing or dropping files, loads it
 * into a DirectoryTree through DatabaseLoader, and exports its contents as lines of text. main
 * installs the Aluminium theme and look and feel, then hands startup to StartupTask on the event
 * dispatch thread. The constructor lays out path, options, output and command panels with
 * MigLayout and wires the buttons to chooseDirectory and loadFile, startAnalysis and runExport.
 * The model field is the shared state: loadSelected sets it, isLoaded tests it, and startAnalysis
 * and runExport read it, so a load must succeed before either does any work. All labels, layout
 * constraints and font names are entries of the strings table, which the static initializer fills
 * during class initialization.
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
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * pathField, statusLabel, outputArea and model are package-private, so other classes in the
 * package can reach them; the listeners below are all constructed with this window.
 */
public class MainWindow extends JFrame {

	// UI elements:

	private JButton browseButton, exportButton, exitButton;

	private JProgressBar progressBar;
	/**
	 * loadFile, loadSelected, chooseDirectory and runExport each read this field's text at the
	 * moment they are called, so its current content decides what is loaded and where exported
	 * files go.
	 */
	JTextField pathField;

	private FileChooser fileChooser;

	private JPanel inputPanel;

	JLabel statusLabel;

	private JPanel progressPanel;
	private JLabel progressLabel;

	private JPanel optionsPanel;

	private JCheckBox filterCheckBox;

	private JSpinner firstSpinner, secondSpinner, thirdSpinner, fourthSpinner
			, fifthSpinner, sixthSpinner;

	private JLabel suffixLabel, suffixLabel2;

	private JPanel filterPanel;

	private JPanel formatPanel;

	private JRadioButton textFormatRadio, binaryFormatRadio;

	private JPanel rangePanel;

	private JCheckBox rangeCheckBox;

	private JRadioButton allLevelsRadio;

	private JSpinner limitSpinner;

	private JRadioButton levelRadio;
	private JRadioButton csvRadio;

	private JPanel pathPanel;

	private JPanel outputPanel;

	JTextArea outputArea;

	private JToggleButton widthToggle;

	/**
	 * Captured right after pack in the constructor; the width toggle restores this size, not any
	 * size the user dragged to later.
	 */
	private Dimension normalSize;
	private JCheckBox compressCheckBox;
	private JScrollPane outputScroll;
	private JPanel buttonPanel;
	private JButton runButton;

	// Fields:

	private static final Font plainFont
			, boldFont;

	/**
	 * formatSample reuses this one builder for every output line and clears it with setLength(0)
	 * each time, so each returned line must be printed before formatSample is called again.
	 */
	private StringBuilder lineBuffer = new StringBuilder(100);

	private static final boolean verbose = false;

	/**
	 * space separates the fields in formatSample; fileExtension and tempDirName have no
	 * initializer here because, as static finals, they are assigned exactly once at the end of the
	 * static block.
	 */
	private static final String space = " "
			, fileExtension
			, tempDirName
	;


	// Classes:

	DirectoryTree model;

	/**
	 * chooseDirectory and runExport use this as dialog parent, focus target and cursor holder
	 * without a null check, so it must be set before browsing or exporting.
	 */
	static JFrame frame;

	/**
	 * Launch the application.
	 */


	public static void main(String[] args) {

		// The theme properties go to AluminiumLookAndFeel.setTheme first; the look and feel named
		// by strings[40] is installed afterwards.
		Properties p = new Properties();

		p.put(MainWindow.strings[86], "");
		p.put(MainWindow.strings[11], MainWindow.strings[36]);
		p.put(MainWindow.strings[87], MainWindow.strings[67]);
		p.put(MainWindow.strings[104], MainWindow.strings[67]);
		p.put(MainWindow.strings[93], MainWindow.strings[69]);
		p.put(MainWindow.strings[112], MainWindow.strings[6]);
		p.put(MainWindow.strings[41], MainWindow.strings[67]);

		// A failure in either step is only logged, and startup continues with whatever look and
		// feel is active.
		try {

			AluminiumLookAndFeel.setTheme(p);
			UIManager.setLookAndFeel(MainWindow.strings[40]);

		} catch (Exception e) {
			Log.v.debug(Log.a(e));
		}

		// The rest of startup runs as StartupTask on the event dispatch thread rather than on the
		// main thread.
		EventQueue.invokeLater(new StartupTask());

	} // main method


	/**
	 * Create the frame.
	 */
	public MainWindow() {

		Class windowClass = MainWindow.class;

		this.setIconImage(ImageFiles.a(windowClass, MainWindow.strings[49]));

		this.setTitle(MainWindow.strings[18]);

		// Closing the window ends the JVM, the same as the exit button.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		this.getContentPane().setLayout(new MigLayout("", MainWindow.strings[82], MainWindow.strings[65]));

		this.pathPanel = new JPanel();

		FileDrop fdMainWindow = new FileDrop(this.pathPanel, new DropListener2(this));

		this.getContentPane().add(this.pathPanel, MainWindow.strings[68]);
		this.pathPanel.setLayout(new MigLayout("", MainWindow.strings[78], MainWindow.strings[29]));

		JLabel pathLabel = new JLabel(MainWindow.strings[14]);
		this.pathPanel.add(pathLabel, MainWindow.strings[110]);

		this.statusLabel = new JLabel(MainWindow.strings[1]);
		this.pathPanel.add(this.statusLabel, MainWindow.strings[123]);

		this.pathField = new JTextField();
		this.pathPanel.add(this.pathField, MainWindow.strings[51]);
		this.pathField.addKeyListener(new KeyHandler2(this));
		this.pathField.setColumns(10);

		this.browseButton = new JButton(MainWindow.strings[98]);
		this.pathPanel.add(this.browseButton, MainWindow.strings[106]);

		// chooseDirectory writes an approved choice into pathField, then loadFile reads the field
		// again; on cancel the field is unchanged, so the path already shown is reloaded.
		this.browseButton.addActionListener(e -> {

			File directory = chooseDirectory(this.pathField, MainWindow.strings[96]);
			loadFile(this.pathField, this.statusLabel);
		} /* actionPerformed() */ );

		this.inputPanel = new JPanel();
		this.getContentPane().add(this.inputPanel, MainWindow.strings[99]);
		this.inputPanel.setLayout(new MigLayout("", MainWindow.strings[94], MainWindow.strings[118]));

		FileDrop fdInputPanel = new FileDrop(this.inputPanel, new DropListener22(this));

		this.buttonPanel = new JPanel();
		this.inputPanel.add(this.buttonPanel, MainWindow.strings[13]);
		this.buttonPanel.setLayout(new MigLayout("", MainWindow.strings[59], MainWindow.strings[35]));

		// MainWindow.runButton:

		this.runButton = new JButton(MainWindow.strings[90]);

		// startAnalysis does nothing until a model has been loaded.
		this.runButton.addActionListener(e -> {

			startAnalysis();

		});

		this.buttonPanel.add(this.runButton, MainWindow.strings[62]);

		this.formatPanel = new JPanel();
		this.formatPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.inputPanel.add(this.formatPanel, MainWindow.strings[71]);
		this.formatPanel.setLayout(new MigLayout("", MainWindow.strings[16], MainWindow.strings[101]));

		this.textFormatRadio = new JRadioButton(MainWindow.strings[76]);
		// runExport checks only textFormatRadio; with any other selection it takes the
		// level-by-level branch.
		this.textFormatRadio.setSelected(true);

		ButtonGroup formatGroup = new ButtonGroup();
		formatGroup.add(this.textFormatRadio);

		this.formatPanel.add(this.textFormatRadio, MainWindow.strings[62]);

		this.csvRadio = new JRadioButton(MainWindow.strings[30]);
		// csvRadio and compressCheckBox are created disabled and are not enabled anywhere in this
		// class.
		this.csvRadio.setEnabled(false);
		formatGroup.add(this.csvRadio);
		this.formatPanel.add(this.csvRadio, MainWindow.strings[89]);

		this.binaryFormatRadio = new JRadioButton(MainWindow.strings[53]);
		formatGroup.add(this.binaryFormatRadio);

		this.formatPanel.add(this.binaryFormatRadio, MainWindow.strings[60]);

		this.compressCheckBox = new JCheckBox(MainWindow.strings[19]);
		this.compressCheckBox.setEnabled(false);

		this.formatPanel.add(this.compressCheckBox, MainWindow.strings[73]);

		this.optionsPanel = new JPanel();
		this.inputPanel.add(this.optionsPanel, MainWindow.strings[72]);

		this.optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.optionsPanel.setLayout(new MigLayout("", MainWindow.strings[91], MainWindow.strings[92]));

		this.filterCheckBox = new JCheckBox(MainWindow.strings[45]);
		// filterCheckBox starts disabled; when toggled, updateFilterState restyles it and passes
		// the filter panel's state on.
		this.filterCheckBox.setEnabled(false);

		this.filterCheckBox.addActionListener(e -> updateFilterState(this.filterCheckBox));

		this.optionsPanel.add(this.filterCheckBox, MainWindow.strings[54]);

		this.filterPanel = new JPanel();
		this.filterPanel.setBorder(null);
		this.optionsPanel.add(this.filterPanel, MainWindow.strings[13]);
		this.filterPanel.setLayout(new MigLayout("", MainWindow.strings[115], MainWindow.strings[101]));

		JLabel beatsLabel = new JLabel(MainWindow.strings[50]);
		this.filterPanel.add(beatsLabel, MainWindow.strings[62]);

		// MainWindow.this.firstSpinner:

		this.firstSpinner = new JSpinner();
		this.filterPanel.add(this.firstSpinner, MainWindow.strings[61]);
		// Each spinner gets a 50x20 minimum so that MigLayout cannot squeeze it below a usable
		// size.
		this.firstSpinner.setMinimumSize(new Dimension(50, 20));

		JLabel sPlusLabel = new JLabel(MainWindow.strings[9]);
		this.filterPanel.add(sPlusLabel, MainWindow.strings[25]);

		JLabel mLabel = new JLabel(MainWindow.strings[124]);
		this.filterPanel.add(mLabel, MainWindow.strings[37]);

		// MainWindow.this.secondSpinner:

		this.secondSpinner = new JSpinner();
		this.secondSpinner.setMinimumSize(new Dimension(50, 20));
		this.filterPanel.add(this.secondSpinner, MainWindow.strings[100]);

		JLabel numBeatsLabel1 = new JLabel(MainWindow.strings[84]);
		this.filterPanel.add(numBeatsLabel1, MainWindow.strings[44]);

		JLabel andLabel = new JLabel(MainWindow.strings[22]);
		this.filterPanel.add(andLabel, MainWindow.strings[3]);

		JLabel sMinusLabel = new JLabel(MainWindow.strings[20]);
		this.filterPanel.add(sMinusLabel, MainWindow.strings[103]);

		JLabel secondsLabel = new JLabel(MainWindow.strings[42]);
		this.filterPanel.add(secondsLabel, MainWindow.strings[58]);

		// MainWindow.this.fifthSpinner:

		this.fifthSpinner = new JSpinner();
		this.fifthSpinner.setMinimumSize(new Dimension(50, 20));
		this.filterPanel.add(this.fifthSpinner, MainWindow.strings[57]);

		this.suffixLabel = new JLabel(MainWindow.strings[84]);
		this.filterPanel.add(this.suffixLabel, MainWindow.strings[2]);

		// MainWindow.this.fourthSpinner:

		this.fourthSpinner = new JSpinner();
		this.fourthSpinner.setMinimumSize(new Dimension(50, 20));
		this.filterPanel.add(this.fourthSpinner, MainWindow.strings[4]);

		JLabel firstOfLabel = new JLabel(MainWindow.strings[84]);
		this.filterPanel.add(firstOfLabel, MainWindow.strings[39]);

		// MainWindow.this.thirdSpinner:

		this.thirdSpinner = new JSpinner();
		this.thirdSpinner.setMinimumSize(new Dimension(50, 20));
		this.filterPanel.add(this.thirdSpinner, MainWindow.strings[17]);

		JLabel mLabel2 = new JLabel(MainWindow.strings[84]);
		this.filterPanel.add(mLabel2, MainWindow.strings[108]);

		JLabel sampleLabel = new JLabel(MainWindow.strings[64]);
		this.filterPanel.add(sampleLabel, MainWindow.strings[15]);

		// MainWindow.this.sixthSpinner:

		this.sixthSpinner = new JSpinner();
		this.sixthSpinner.setMinimumSize(new Dimension(50, 20));
		this.filterPanel.add(this.sixthSpinner, MainWindow.strings[52]);

		this.suffixLabel2 = new JLabel(MainWindow.strings[84]);
		this.filterPanel.add(this.suffixLabel2, MainWindow.strings[27]);

		this.rangePanel = new JPanel();
		this.rangePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.inputPanel.add(this.rangePanel, MainWindow.strings[43]);

		this.rangePanel.setLayout(new MigLayout("", MainWindow.strings[117], MainWindow.strings[119]));

		this.rangeCheckBox = new JCheckBox(MainWindow.strings[80]);

		this.rangeCheckBox.addActionListener(e -> updateFilterState(this.rangeCheckBox));

		this.rangePanel.add(this.rangeCheckBox, MainWindow.strings[38]);

		this.allLevelsRadio = new JRadioButton(MainWindow.strings[114]);
		this.allLevelsRadio.setSelected(true);

		ButtonGroup levelGroup = new ButtonGroup();
		levelGroup.add(this.allLevelsRadio);

		this.rangePanel.add(this.allLevelsRadio, MainWindow.strings[79]);

		this.levelRadio = new JRadioButton(MainWindow.strings[105]);
		levelGroup.add(this.levelRadio);
		this.rangePanel.add(this.levelRadio, MainWindow.strings[103]);

		// MainWindow.limitSpinner:

		this.limitSpinner = new JSpinner();
		// Starts at 2000, minimum 1, no maximum, step 1000: the up arrow gives 3000 and the down
		// arrow 1000, and from 1000 a further step down would fall below 1, so SpinnerNumberModel
		// returns no previous value and the spinner stays put.
		this.limitSpinner.setModel(new SpinnerNumberModel(new Integer(2000), new Integer(1), null, new Integer(1000)));
		this.limitSpinner.setMinimumSize(new Dimension(50, 20));
		this.rangePanel.add(this.limitSpinner, MainWindow.strings[26]);

		this.outputPanel = new JPanel();
		this.getContentPane().add(this.outputPanel, MainWindow.strings[75]);

		this.outputPanel.setLayout(new MigLayout(MainWindow.strings[56], MainWindow.strings[0], MainWindow.strings[46]));

		// MainWindow.outputScroll:

		this.outputScroll = new JScrollPane();
		this.outputPanel.add(this.outputScroll, MainWindow.strings[107]);

		// MainWindow.outputArea:

		this.outputArea = new JTextArea();
		this.outputScroll.setViewportView(this.outputArea);

		JPanel commandsRow = new JPanel();
		this.getContentPane().add(commandsRow, MainWindow.strings[77]);
		commandsRow.setLayout(new MigLayout(MainWindow.strings[109], MainWindow.strings[111], MainWindow.strings[116]));

		// MainWindow.this.exportButton & others:

		this.exitButton = new JButton(MainWindow.strings[48]);
		this.exitButton.addActionListener(e -> System.exit(0));

		this.exportButton = new JButton(MainWindow.strings[85]);
		this.exportButton.setEnabled(false);

		// runExport runs on a new thread, leaving the event thread free to repaint while the
		// export runs; runExport updates Swing components from that worker thread.
		this.exportButton.addActionListener(e -> {

			new Thread(() -> runExport()).start();

		});

		this.progressPanel = new JPanel();
		commandsRow.add(this.progressPanel, MainWindow.strings[31]);
		this.progressPanel.setLayout(new MigLayout(MainWindow.strings[109], MainWindow.strings[55], MainWindow.strings[66]));

		this.progressLabel = new JLabel(MainWindow.strings[74]);
		this.progressPanel.add(this.progressLabel, MainWindow.strings[95]);

		this.progressBar = new JProgressBar();
		this.progressPanel.add(this.progressBar, MainWindow.strings[120]);
		this.progressBar.setStringPainted(true);

		commandsRow.add(this.exportButton, MainWindow.strings[5]);

		commandsRow.add(this.exitButton, MainWindow.strings[83]);

		this.widthToggle = new JToggleButton("");

		this.widthToggle.addActionListener(e -> {

			// Selected widens the frame to 800 while keeping its current height; unselected
			// restores normalSize.
			if (this.widthToggle.isSelected()) {
				this.setSize(new Dimension(800, MainWindow.this.getHeight()));
			} else {
				this.setSize(this.normalSize);
			}

		});

		commandsRow.add(this.widthToggle, MainWindow.strings[121]);

		// end of frame components

		updateFilterState((JCheckBox) null);

		this.setMinimumSize(new Dimension(500, 450));

		// pack sizes the frame to its preferred layout size, which Window keeps at or above the
		// 500x450 minimum set just before, and normalSize records that result.
		this.pack();

		this.normalSize = MainWindow.this.getSize();

		this.setLocationRelativeTo(null);

		this.setVisible(true);

		this.fileChooser = new FileChooser();

	} /* MainWindow constructor */


	/**
	 * The constructor calls this with null to sync the panels only; a checkbox passed in turns
	 * bold when selected and plain otherwise. Both panels are then passed to ComponentUtil.a with
	 * their checkbox states, and rangeCheckBox is disabled on every call, the first one included.
	 */
	private void updateFilterState(JCheckBox checkBox) {

		if (checkBox != null) {

			if (checkBox.isSelected()) {
				checkBox.setFont(MainWindow.boldFont);
			} else {
				checkBox.setFont(MainWindow.plainFont);
			}}

		ComponentUtil.a(this.filterPanel, this.filterCheckBox.isSelected());
		ComponentUtil.a(this.rangePanel, this.rangeCheckBox.isSelected());

		this.rangeCheckBox.setEnabled(false);

	}


	/**
	 * Set pathField as the file if only a single file was chosen.
	 *
	 */
	private void setFirstFile(File[] selectedFiles, JTextField textField) {

		// An empty array leaves the field unchanged; only the first file is used, and only when it
		// exists on disk.
		if (selectedFiles.length > 0) {

			File selectedFileName = selectedFiles[0];

			if (selectedFileName.exists()) {
				textField.setText(selectedFileName.getAbsolutePath());
			}

		} /* if length > 0 */

	} /* setFirstFile() */


	/**
	 * This chooses and returns only a directory name; if a file is selected, returns the containing directory.
	 *
	 * @return directory or null
	 */
	private File chooseDirectory(JTextField fileNameField, String title) {

		// The chooser opens at whatever path the field holds now, even if the user typed it by
		// hand.
		String s = fileNameField.getText();
		File fParent = new File(s);

		MainWindow.this.fileChooser.setCurrentDirectory(fParent);

		MainWindow.this.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		MainWindow.this.fileChooser.setDialogTitle(title);

		File returnedFile = null;

		int userChoice = MainWindow.this.fileChooser.showOpenDialog(MainWindow.frame);

		MainWindow.frame.requestFocus();

		switch (userChoice) {

			case JFileChooser.APPROVE_OPTION:

				// An existing selection is returned as is; otherwise its parent is used, e.g. a
				// typed name /data/new under /data yields /data. The field is updated before
				// returning, while cancel or any other choice returns null and leaves it
				// untouched.
				if (MainWindow.this.fileChooser.getSelectedFile() != null) {

					returnedFile = (MainWindow.this.fileChooser.getSelectedFile().exists()
							? MainWindow.this.fileChooser.getSelectedFile() : new File(MainWindow.this.fileChooser.getSelectedFile().getParent()));

					fileNameField.setText(returnedFile.getAbsolutePath());

					return returnedFile;

				}

				break;

			default:

				break;

		} /* switch on chooseDirectory dlg / userChoice */

		return returnedFile;

	} /* chooseDirectory() */


	/**
	 * Returns true only when the path in the field exists, as a file or a directory, after handing
	 * it to loadSelected. A null statusLabel is tolerated here, but loadSelected writes to it
	 * without a check, so a caller whose path exists must pass a real label.
	 */
	private boolean loadFile(JTextField pathField, final JLabel statusLabel) {

		File selectedPath = new File(pathField.getText());

		if (statusLabel != null) {
			statusLabel.setText(MainWindow.strings[97]);
		}

		if (selectedPath.exists()) {

			loadSelected(pathField, statusLabel);

			return true;

		} else {

			if (statusLabel != null) {
				statusLabel.setText(MainWindow.strings[12]);
			}

			return false;

		} /* if selectedDir exists */

	} /* loadFile() */


	/**
	 * model is replaced by loader.am() on every call, even when that returns null, so a failed
	 * load disables export and blocks analysis until a later load succeeds.
	 */
	private void loadSelected(JTextField pathField, final JLabel statusLabel) {

		File selectedDirectory = new File(pathField.getText());

		DatabaseLoader<DirectoryTree> loader = new DatabaseLoader<>(DirectoryTree.class, selectedDirectory.toPath());

		model = loader.am();

		if (isLoaded()) {

			this.exportButton.setEnabled(true);

			long numFiles = model.b();

			// The status text embeds the count returned by model.b() between two table entries.
			statusLabel.setText(MainWindow.strings[122] + numFiles + MainWindow.strings[28]);

			StringWriter stringWriter = new StringWriter();

			// loader.a writes into the StringWriter; its text is shown only when the call returns
			// true, and strings[21] is shown otherwise.
			if (loader.a(new PrintWriter(stringWriter), 0)) {

				outputArea.setText(stringWriter.toString());

			} else {

				outputArea.setText(MainWindow.strings[21]);
			}

		} else {

			this.exportButton.setEnabled(false);
			statusLabel.setText(MainWindow.strings[7]);

		} /* if model != null */

	} /* loadSelected() */


	private boolean isLoaded() {

		// True exactly when model is non-null.
		return(model != null ? true : false);

	} /* isLoaded() */


	/**
	 * Runs on the worker thread started by the export button. Without a model it shows a warning
	 * and returns before touching any control; otherwise it locks the inputs, writes the output,
	 * then unlocks them. Output names come from pathField with one trailing separator removed,
	 * e.g. /data/run/ becomes /data/run followed by the extension, so files land beside the
	 * directory, not inside it.
	 */
	private void runExport() {

		String extension = MainWindow.strings[33];

		// Tests whether the application properly loaded the file list.

		if (isLoaded() == false) {

			String msg = MainWindow.strings[70];

			JOptionPane.showMessageDialog(frame, msg, MainWindow.strings[88], JOptionPane.WARNING_MESSAGE);

			return;
		}

		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		ComponentUtil.a(this.inputPanel, false);

		this.browseButton.setEnabled(false);
		this.exitButton.setEnabled(false);
		this.exportButton.setEnabled(false);

		this.exportButton.setText(MainWindow.strings[34]);

		String rootDirectoryName = MainWindow.this.pathField.getText();

		if (rootDirectoryName.endsWith(File.separator)) {
			rootDirectoryName = rootDirectoryName.substring(0, rootDirectoryName.length() - 1);
		}

		Log.a(rootDirectoryName + MainWindow.strings[81]);

		long startTimeMillis;

		String filePrefix = "";
		Date today;
		Calendar calendar;
		long startTimeMillis2;
		long endTimeMillis;
		OutputStream out = null;

		today = new Date();

		// Ensures that the progress bars get drawn:

		this.progressBar.setValue(0);

		this.progressBar.revalidate();
		this.progressBar.repaint();

		calendar = Calendar.getInstance();
		startTimeMillis = calendar.getTimeInMillis();

		String baseDirectoryName = rootDirectoryName;

		calendar = Calendar.getInstance();
		startTimeMillis2 = calendar.getTimeInMillis();

		calendar = Calendar.getInstance();
		endTimeMillis = calendar.getTimeInMillis();

		//--------------

		final String baseDirectoryNameF = baseDirectoryName;

		boolean textFormatSelected = textFormatRadio.isSelected();

		Branch branch = model.bq();

		// abSize is the denominator for every progress calculation in both export branches.
		final long abSize = branch.cH();

		final AtomicLong fileOffset = new AtomicLong(abSize);

		final AtomicLong filesWrittenCnt = new AtomicLong();

		// Text format writes a single file: each branch visited through branch.b contributes a
		// header line holding its cH() value, followed by one formatSample line per PageUtil.
		if (textFormatSelected) {

			try {
				String outFileName = baseDirectoryNameF + filePrefix + "" + extension;

				File outFile = new File(outFileName);

				out = new BufferedOutputStream (new FileOutputStream(outFile));

				PrintWriter writer = new PrintWriter(out);

				final AtomicLong linesWrittenCnt = new AtomicLong();

				branch.b(obj -> {

					Branch b = (Branch) obj;

					long sz2 = ((Branch) b).cH();

					final AtomicLong fileOffset2 = new AtomicLong(sz2);

					writer.println(fileOffset2.toString());

					for (PageUtil puB : b) {

						lineBuffer = formatSample(puB);

						writer.println(lineBuffer);

						long numProcessed = linesWrittenCnt.getAndIncrement();

						int percentDone = (int) (1e3f * numProcessed / abSize);

						if ((percentDone % 10 == 0) && percentDone != 0) {

							int proportionalValue = (int) (1e2f * numProcessed / abSize);

							MainWindow.this.progressBar.setValue(proportionalValue);
						}

					} /* for each PU */

					writer.flush();

					// c6() is called on each branch only after its lines have been written and
					// flushed.
					b.c6();

					filesWrittenCnt.incrementAndGet();

					return true;
				});

				writer.close();
				out.close();

			} catch (IOException ex) {
				// An IOException from opening or writing is logged; the finally block closes the
				// stream again on every path and ignores errors from that close.
				Log.v.error(Log.a(ex));
			} finally {

				if (out != null) {

					try {
						out.close();
					} catch (IOException ex) {
						; // ignore
					}
				}
			}

		} /* if MainWindow.textFormatRadio */

		else {

			// write the model level by level, one file per level

			final AtomicLong linesWrittenCnt = new AtomicLong();
			// startedLevels.add returns true only the first time a level appears, so the first
			// branch at a level truncates its file and later ones append. For levels visited 0, 1,
			// 1, the level-1 file is created by the first of those branches and extended by the
			// second.
			final Set<Integer> startedLevels = new HashSet<>();

			branch.a(TraversalOrder.LEVEL_BY_LEVEL, obj -> {

				Branch b = (Branch) obj;

				int level = b.bz();

				// There is one file per level, named from the base path, strings[32], the level
				// number and the extension.
				String outFileName = baseDirectoryNameF + MainWindow.strings[32] + level + "" + extension;

				File outFile = new File(outFileName);

				// try-with-resources closes each level's stream after its branch is written, and
				// writer2 is flushed before that close.
				try (OutputStream out2 = new BufferedOutputStream(new FileOutputStream(outFile, !startedLevels.add(level)))) {

					PrintWriter writer2 = new PrintWriter(out2);

					long sz2 =  b.cF();

					// The header line here holds cF(), where the text branch writes cH().
					writer2.println(new AtomicLong(sz2));

					for (PageUtil puB : b) {

						lineBuffer = formatSample(puB);

						writer2.println(lineBuffer);

						long numProcessed = linesWrittenCnt.getAndIncrement();

						int percentDone = (int) (1e3f * numProcessed / abSize);

						if ((percentDone % 10 == 0) && percentDone != 0) {

							int proportionalValue = (int) (1e2f * numProcessed / abSize);

							MainWindow.this.progressBar.setValue(proportionalValue);
						}

					} /* for each PU */

					writer2.flush();

				} catch (IOException ex) {
					// A failure on one level is logged and the traversal goes on; c6() and the
					// file count still run for that branch.
					Log.v.error(Log.a(ex));
				}

				b.c6();

				filesWrittenCnt.incrementAndGet();

				return true;
			});

		} /* if MainWindow.binaryFormatRadio */

		//--------------

		this.progressBar.setValue(0);

		this.progressBar.repaint();

		frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		this.progressBar.setValue(100);

		this.progressBar.revalidate();
		this.progressBar.repaint();


		this.browseButton.setEnabled(true);
		this.exitButton.setEnabled(true);

		this.exportButton.setEnabled(true);
		// Buttons and the input panel are re-enabled in reverse of the locking at the start, and
		// the export button gets the label from strings[63].
		this.exportButton.setText(MainWindow.strings[63]);

		ComponentUtil.a(this.inputPanel, true);

		this.progressBar.setIndeterminate(false);

	} /* runExport() */


	/**
	 * Builds one line of seven space-separated fields into the shared lineBuffer: three values
	 * from CollectionUtils.a at width 5, the first from the negated puB.a(), then altitude, then
	 * the red, green and blue parts that ImageFiles.a takes from i(). The builder itself is
	 * returned, not a copy.
	 */
	private StringBuilder formatSample(PageUtil puB) {

		int rgb = puB.i();
		int altitude = puB.h();

		int r = ImageFiles.a(rgb, Channel.RED);
		int g = ImageFiles.a(rgb, Channel.GREEN);
		int b = ImageFiles.a(rgb, Channel.BLUE);

		lineBuffer.setLength(0);

		CollectionUtils.a(-puB.a(), 5, lineBuffer
				, false);

		lineBuffer.append(MainWindow.space);

		CollectionUtils.a(puB.c(), 5, lineBuffer, false);

		lineBuffer.append(MainWindow.space);

		CollectionUtils.a(puB.b(), 5, lineBuffer, false);

		lineBuffer.append(MainWindow.space);

		lineBuffer.append(altitude);

		lineBuffer.append(MainWindow.space);

		lineBuffer.append(r);
		lineBuffer.append(MainWindow.space);

		lineBuffer.append(g);
		lineBuffer.append(MainWindow.space);

		lineBuffer.append(b);

		return lineBuffer;

	} /* formatSample() */


	protected void startAnalysis() {

		// With no model loaded, nothing is appended and no task is queued.
		if (model != null) {

			HashMap map1 = new HashMap<>();

			// strings[8] serves as the line separator for both appended lines and is also handed
			// to ExportTask.
			String newline = MainWindow.strings[8];

			outputArea.append(MainWindow.strings[23] + newline);

			outputArea.append(MainWindow.strings[24] + newline);

			// ExportTask gets this window, a fresh empty map and the separator, and runs later on
			// the event dispatch thread.
			EventQueue.invokeLater(new ExportTask(this, map1, newline));

		}

	} /* startAnalysis() */


	/**
	 * Holds 125 entries filled once during class initialization; every user-visible text and
	 * layout constraint in this class indexes into it.
	 */
	private static final String[] strings;

	// Decodes the string table; every encoded entry is followed by the length of the next one.
	static {
		String[] decoded = new String[125];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// segmentLength holds the length of the segment about to be read, and the character after
		// each segment gives the length of the next one.
		char segmentLength = '\n';
		int position = -1;
		int seed = 108;
		boolean lastBlock = false;

		while (true) {
			// position starts at -1 so this increment moves it to 0 for the first segment; on
			// later passes it steps over the length character read at the end of the previous
			// pass.
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();

			int index = 0;
			do {
				int key;
				// Each character is XORed with seed ^ key, where key cycles through seven values
				// by position within the segment, e.g. index 8 gives 8 % 7 = 1, key 23, and with
				// seed 108 a mask of 123.
				switch (index % 7) {
					case 0:
						key = 126;
						break;
					case 1:
						key = 23;
						break;
					case 2:
						key = 25;
						break;
					case 3:
						key = 57;
						break;
					case 4:
						key = 101;
						break;
					case 5:
						key = 47;
						break;
					default:
						key = 91;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);

			// Each decoded segment fills the next slot in order and is interned.
			decoded[count++] = new String(chars).intern();

			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}

			// A second block is read with its own seed and first length, and lastBlock ends the
			// loop once that block runs out.
			if (lastBlock) {
				break;
			}

			data = "";
			dataLength = "".length();
			segmentLength = '\u0015';
			position = -1;
			seed = 119;
			lastBlock = true;
		}

		// The named constants and fonts come from fixed slots; both fonts are 12 point, with style
		// 0 plain and style 1 bold.
		strings = decoded;
		tempDirName = decoded[102];
		fileExtension = decoded[47];
		plainFont = new Font(decoded[113], 0, 12);
		boldFont = new Font(decoded[10], 1, 12);
	}

}
