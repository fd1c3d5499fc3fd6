/*
 * Builds a Swing window where the user picks a folder, scans it, and then lists the scanned
 * entries in a text area. Choosing a folder, or toggling the custom suffix, runs refreshScan,
 * which resolves the path, makes a new FolderScanner and enables the start button only when the
 * path has a filesystem root. The start button then runs listEntries, which walks the scanner's
 * results and can add a comparison built by describeEntry for each entry. Every label, font name
 * and layout constraint comes from the static strings table, which is filled once when the class
 * loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

// ====================================================================
// Main application window
// ====================================================================
public class QA extends JFrame {

	private static final long serialVersionUID = 1L;
	private static QA instance;
	/**
	 * Replaced by a new scanner on each successful refreshScan; listEntries reads it, and the
	 * start button stays disabled until one exists.
	 */
	private FolderScanner scanner = null;
	
	private JPanel contentPanel;
	private JTextField pathField;

	/**
	 * Set only by refreshScan; it decides whether the start button is enabled and whether browse
	 * opens the chooser at the current path.
	 */
	private boolean rootFound = false;
	/**
	 * Taken from the default locale's DecimalFormat symbols in the constructor.
	 */
	private char decimalSeparator = '.';
	
	private Config config;
	private JLabel statusLabel;
	/**
	 * Remembers the last folder that was scanned.
	 */
	private File lastFile = null;
	
	private JPanel bottomPanel;
	private JButton browseButton;
	private JButton startButton;
	private JPanel optionsPanel;

	private static FileChooser fileChooser;
	private JCheckBox customSuffixBox;
	private JTextField suffixField;
	private JCheckBox firstFlagBox;
	private JPanel flagsPanel;
	private JCheckBox valueBox;
	private JTextArea outputArea;
	private JScrollPane outputScroll;
	private JCheckBox skipEmptyBox;

	/**
	 * Indexed by the hexadecimal constants used throughout the class; it holds 63 slots filled by
	 * the two decodeInto calls.
	 */
	private static final String[] strings;

	// decode the obfuscated string table
	static {
		String[] table = new String[63];
		// The second call starts at the count the first one returned, so its strings follow the
		// first call's strings in the table.
		int count = decodeInto(table, 0, "", 13, 74);
		decodeInto(table, count, "", 9, 89);
		strings = table;
	}

	// chunks are length-prefixed, except the first one whose length is given
	private static int decodeInto(String[] table, int count, String encoded, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			if (encoded.isEmpty()) return count;
			String chunk = encoded.substring(pos, pos + length);
			table[count++] = decodeChunk(chunk, key);
			pos += length;
			if (pos >= encoded.length()) {
				return count;
			}
			length = encoded.charAt(pos);
			pos++;
		}
	}

	/**
	 * XORs each character with key ^ mask, where the mask cycles through seven values by index, so
	 * index 8 uses the same mask as index 1. The result is interned.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		// at least one character is always decoded
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 41;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 76;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public static void main(String[] args) {
		// Runs start-up on the Swing event thread, as Swing components need.
		EventQueue.invokeLater(new LauncherTask());
	}
	
	/**
	 * Lays out three MigLayout areas: the path panel, the options panel with flags and output, and
	 * the bottom buttons. The Config panel is added hidden, the suffix field starts disabled, and
	 * the start button stays disabled until a scan succeeds.
	 */
	public QA() {

		setTitle(strings[0x12]);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 828, 515);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[0x08], strings[0x0f]));
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder(strings[0x13]), strings[0x3c], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panel, strings[0x06]);
		panel.setLayout(new MigLayout("", strings[0x14], strings[0x2b]));
		
		statusLabel = new JLabel(strings[0x04]);
		panel.add(statusLabel, strings[0x35]);

		config = new Config();
		panel.add(config, strings[0x11]);
		config.setVisible(false);
		
		pathField = new JTextField();
		pathField.setFont(new Font(strings[0x19], Font.PLAIN, 10));
		panel.add(pathField, strings[0x2c]);
		pathField.setColumns(10);
		
		browseButton = new JButton(strings[0x05]);
		browseButton.addActionListener(e -> browse());
		panel.add(browseButton, strings[0x07]);
		
		customSuffixBox = new JCheckBox(strings[0x15]);
		// refreshScan reads suffixField.isEnabled(), so the field's state must be set before
		// rescanning or the old suffix choice would be used.
		customSuffixBox.addActionListener(e -> {
			suffixField.setEnabled(customSuffixBox.isSelected());
			refreshScan();
		});
		panel.add(customSuffixBox, strings[0x02d]);
		
		suffixField = new JTextField();
		suffixField.setEnabled(false);
		suffixField.setText(strings[0x20]);
		panel.add(suffixField, strings[0x02]);
		suffixField.setColumns(10);
		
		optionsPanel = new JPanel();
		optionsPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[0x1a]), strings[0x32], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(optionsPanel, strings[0x033]);
		optionsPanel.setLayout(new MigLayout("", strings[0x16], strings[0x1d]));
		
		bottomPanel = new JPanel();
		contentPanel.add(bottomPanel, strings[0x00]);
		bottomPanel.setLayout(new MigLayout("", strings[0x38], strings[0x09]));
		
		startButton = new JButton(strings[0x039]);
		bottomPanel.add(startButton, strings[0x30]);
		startButton.addActionListener(e -> listEntries());
		
		JButton btnExit = new JButton(strings[0x022]);
		bottomPanel.add(btnExit, strings[0x1f]);
		btnExit.addActionListener(e -> System.exit(0));
		
		QA.fileChooser = new FileChooser();
	
		startButton.setEnabled(false);
		
		flagsPanel = new JPanel();
		flagsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		optionsPanel.add(flagsPanel, strings[0x30]);
		flagsPanel.setLayout(new MigLayout("", strings[0x17], strings[0x2a]));
		
		firstFlagBox = new JCheckBox(strings[0x3b]);
		flagsPanel.add(firstFlagBox, strings[0x036]);
		
		valueBox = new JCheckBox(strings[0x1b]);
		flagsPanel.add(valueBox, strings[0x026]);
		
		skipEmptyBox = new JCheckBox(strings[0x10]);
		flagsPanel.add(skipEmptyBox, strings[0x028]);
		
		outputScroll = new JScrollPane();
		optionsPanel.add(outputScroll, strings[0x018]);
		
		outputArea = new JTextArea();
		outputScroll.setViewportView(outputArea);

		DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance();
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		
		decimalSeparator = symbols.getDecimalSeparator();
	
	}

	/**
	 * Uses only the first file; an empty array or a file that does not exist leaves the path field
	 * and the scan unchanged.
	 */
	private void setPathFromFiles(File[] documents) {

		if (documents.length > 0) {
			
			File doc = documents[0];
			
			if (doc.exists()) {
			
				String thePath = doc.getAbsolutePath();
				
				pathField.setText(thePath);
				
				refreshScan();

			}
			
		}
	}

	/**
	 * The path must exist and toRealPath must succeed; an IOException is logged and leaves
	 * rootPath null, so rootFound stays false. The scan runs on the calling thread. The start
	 * button and options panel always end up matching rootFound, so a failed refresh disables a
	 * start button that worked before.
	 */
	private boolean refreshScan() {

		rootFound = false;
		
		// refresh the top label
		statusLabel.setText(strings[0x23]);
		statusLabel.setFont(new Font(strings[0x19], Font.PLAIN, 11));
		statusLabel.setForeground(Color.BLACK);
		
		// refresh directory manager
		String thePath = pathField.getText();
		File root = new File(thePath);

		if (root.exists()) {
			
			// check volume
			Path pt = null;
			Path rootPath = null;

			try {
				
				pt = Paths.get(thePath);
				pt = pt.toRealPath();
				rootPath = pt.getRoot();

			}
			catch (IOException ex) {
				AppLog.logger.debug(AppLog.formatException(ex));
			}				
				
			if (rootPath != null) {
				
				System.out.println(rootPath);
				rootFound = true;
				
				if (scanner != null) {
					scanner = null;
				}
				
				String suffix = null;
				
				// The suffix is passed as null unless the custom suffix box has enabled the field
				// and its text is not empty.
				if (suffixField.isEnabled()) {
					if (suffixField.getText().equals("") == false) {
						suffix = suffixField.getText();
					}
				}

				scanner = new FolderScanner(root, statusLabel, suffix, config);
				
				scanner.scan(root);
				lastFile = root;
			}
			
		}
		
		// enable or disable ui elements based on root found or not
		startButton.setEnabled(rootFound);
		startButton.setText(strings[0x27]);
		
		optionsPanel.setEnabled(rootFound);

		return rootFound;

	}
	
	/**
	 * Uses Locale.ROOT, so the output does not follow decimalSeparator. The format pattern is the
	 * table string followed by the digit 5.
	 */
	private String formatValue(Double input) {
		
		String value = String.format(Locale.ROOT, strings[0x1e] + 5 + "", input);
		
		return value;
	}
	
	private void browse() {

		// The chooser opens at the current folder only after a successful scan and only if that
		// path still exists.
		if (rootFound) {
			File workerFile = new File(pathField.getText());
			if (workerFile.exists()) {
				fileChooser.setCurrentDirectory(workerFile);
			}
		}
		
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setDialogTitle(strings[0x0d]);
		
		File selectedFile = null;
		
		switch(fileChooser.showOpenDialog(instance)) {
		
			case FileChooser.APPROVE_OPTION:

				if (fileChooser.getSelectedFile() != null) {
					
					// When the chosen entry does not exist, its parent directory is used instead.
					if (fileChooser.getSelectedFile().exists()) {
						selectedFile = fileChooser.getSelectedFile();
					}
					else {
						selectedFile = new File(fileChooser.getSelectedFile().getParent());
					}
					
					pathField.setText(selectedFile.getAbsolutePath());
					refreshScan();

				}
				
				break;
				
			default:
				break;
				
		}
	}

	/**
	 * Clears the output and calls ComponentStyler with false on the flag panel before the loop and
	 * with true after it. Each entry becomes one appended line: a prefix, the file name, a middle
	 * string, the value and a suffix. The value stays empty when the value box is unchecked.
	 */
	private void listEntries() {
		
		int defaultFlags = MainFrame5.getFlagOffset();
		String entrySuffix = strings[0x1c];
		int flagOffset = defaultFlags;
		
		outputArea.setText("");
		ComponentStyler.setChildrenEnabled(flagsPanel, false);
		
		String badFiles = "";
		int validEntries = 0;
		
		Set<Map.Entry<String, ScanEntry>> mapEntries = scanner.getResults().entries();
		new ArrayList<>();
		
		for (Iterator<Map.Entry<String, ScanEntry>> entryIterator = mapEntries.iterator(); entryIterator.hasNext();) {
			
			Map.Entry<String, ScanEntry> next = entryIterator.next();
			
			String fileName = next.getKey();
			ScanEntry scanResult = next.getValue();
			
			String scanValue = "";
			
			if (valueBox.isSelected()) {
				scanValue = describeEntry(scanResult);
			}
			
			// Skipped entries are not counted in validEntries but are still counted in total, so
			// the status compares the listed count with the full result count.
			if (skipEmptyBox.isSelected()) {
				if (scanValue.equals(strings[0x031])) {
					continue;
				}
			}
			
			outputArea.append(strings[0x21] + fileName + strings[0x037] + scanValue + entrySuffix);
			validEntries++;

		}
			
		if (badFiles.equals("") == false) {
			String header = strings[0x2f] + badFiles + strings[0x03e];
			JOptionPane.showMessageDialog(instance, header, strings[0x025], JOptionPane.WARNING_MESSAGE);
		}
			
		// enable ui elements and status
		int total = mapEntries.size();
		String status = strings[0x01] + validEntries + strings[0x0e] + total + strings[0x0b];
		
		startButton.setText(status);
		startButton.setEnabled(true);
		startButton.setFont(new Font(strings[0x2e], Font.BOLD, 12));
		
		ComponentStyler.setChildrenEnabled(flagsPanel, true);

	}
	
	/**
	 * Reads three string properties, defaulting to empty, and splits the first one by the
	 * separator. String.split treats the separator as a regular expression and drops trailing
	 * empty parts, so text ending in the separator gives one part. For example, parts "4" and "2"
	 * match when text1 is "4" and text2 is "2". Any other case returns text1 and text2 joined with
	 * nothing between them, plus text3, inside fixed strings.
	 */
	private String describeEntry(ScanEntry scanResult) {
		
		String value = "";
		
		int flowState = MainFrame5.getFlowState();
		String base = strings[0x024];
		String x3 = strings[0x03d];
		String y3 = strings[0x03a];
		String separator = strings[0x029];

		boolean matched = false;
		String empty = "";
		
		PropertyMap properties = scanResult.getProperties();
		String text3 = properties.getString(base, empty);
		
		String text1 = properties.getString(x3, empty);
		String text2 = properties.getString(y3, empty);
		
		String[] split = null;

		split = text3.split(separator);		

		// no separator is put between the two parts
		String sep = "";
		
		// A matching result needs exactly two parts; three or more parts never count as a match.
		if (split.length == 2) {
			if ((split[0].contentEquals(text1)) && (split[1].contentEquals(text2))) {
				value = strings[0x034];
				matched = true;
			}
		}
		
		// attempt to trap for normal number as string
		if (!matched) {
			String sectionText = text1 + sep + text2;
			value = strings[0x00a] + sectionText + strings[0x00c] + text3;
			
		}
		
		return value;
		
	}
	
}
