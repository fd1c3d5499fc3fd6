/*
 * Builds a Swing window that takes a folder path, scans it and lists per-entry results in a text
 * area. A path typed, dropped, picked in the chooser or changed through the extra-path option goes
 * through refreshPath, which checks it, creates a fresh DirectoryScanner, scans at once and
 * enables the scan button. Pressing that button runs runScan, which reads the scanner's result map
 * and appends one line per entry, using describeEntry when details are asked for. Labels, fonts
 * and layout constraints come from the _S string table, which the static initializer fills before
 * any instance is built.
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

public class MainWindow extends JFrame {
	private static final long serialVersionUID = 1L;
	private static MainWindow instance=null;
	private DirectoryScanner scanner = null;

	private JPanel contentPanel;
	private JTextField pathField;
	private boolean pathValid = false;
	private char decimalSeparator = '.';
	private ProgressBar progressBar;
	private JLabel statusLabel;
	/**
	 * Last path that passed refreshPath; it is set only after its scan has been started.
	 */
	private File selectedFile = null;
	private JPanel buttonPanel;
	private JButton browseButton; 
	private JButton scanButton;
	private JPanel resultPanel;
	/**
	 * Static, so every window shares the one chooser that the newest constructor call stored.
	 */
	private static FileChooser fileChooser;
	private JCheckBox extraPathCheck;
	private JTextField extraPathField;
	private JCheckBox optionCheck;
	private JPanel optionsPanel;
	private JCheckBox detailsCheck;
	private JTextArea outputArea;
	private JScrollPane outputScroll;
	private JCheckBox skipEmptyCheck;
	/**
	 * Filled once by the static initializer; every index used below must be below its 63 slots.
	 */
	private static final String _S[];
	public static void main(String[] args) {
		// Queues window creation on the Swing event dispatch thread instead of building components
		// on the main thread.
		EventQueue.invokeLater(new MainWindowTask());
	}
	public MainWindow() {
		MainWindow rf = this;
		rf.setTitle(_S[11]);
		rf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		rf.setBounds(100, 100, 828, 515);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		rf.setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("",_S[20],_S[8]));
		JPanel inputPanel = new JPanel();
		inputPanel.setBorder(new TitledBorder(UIManager.getBorder(_S[25]),_S[49],TitledBorder.LEADING, TitledBorder.TOP,null,new Color(0, 0, 0)));
		contentPanel.add(inputPanel,_S[40]);
		inputPanel.setLayout(new MigLayout("", _S[41], _S[52]));
		statusLabel = new JLabel(_S[34]);
		inputPanel.add(statusLabel,_S[51]);
		progressBar = new ProgressBar();
		inputPanel.add(progressBar,_S[2]);
		progressBar.setVisible(false);
		pathField = new JTextField();
		pathField.setFont(new Font(_S[16], Font.PLAIN, 10));
		inputPanel.add(pathField,_S[60]);
		pathField.setColumns(10);
		browseButton = new JButton(_S[0]);
		browseButton.addActionListener(arg0 -> chooseFolder());
		inputPanel.add(browseButton, _S[17]);
		extraPathCheck = new JCheckBox(_S[50]);
		// Toggling the option rescans at once, so the extra path is applied or dropped without
		// retyping the main path.
		extraPathCheck.addActionListener(arg0 -> {
                    extraPathField.setEnabled(extraPathCheck.isSelected());
                    refreshPath();
                });
		inputPanel.add(extraPathCheck,_S[10]);
		extraPathField = new JTextField();
		extraPathField.setEnabled(false);
		extraPathField.setText(_S[42]);
		inputPanel.add(extraPathField,_S[55]);
		extraPathField.setColumns(10);
		resultPanel = new JPanel();
		resultPanel.setBorder(new TitledBorder(UIManager.getBorder(_S[56]),_S[29],TitledBorder.LEADING, TitledBorder.TOP,null,new Color(0, 0, 0)));
		contentPanel.add(resultPanel, _S[19]);
		resultPanel.setLayout(new MigLayout("", _S[59], _S[58]));
		buttonPanel = new JPanel();
		contentPanel.add(buttonPanel, _S[46]);
		buttonPanel.setLayout(new MigLayout("", _S[13], _S[45]));
		scanButton = new JButton(_S[36]);
		buttonPanel.add(scanButton, _S[12]);
		scanButton.addActionListener(arg0 -> runScan());
		JButton cancelButton = new JButton(_S[18]);
		buttonPanel.add(cancelButton, _S[47]);
		// Ends the whole JVM, not just this frame.
		cancelButton.addActionListener(arg0 -> System.exit(0));
		fileChooser = new FileChooser();
		// Stays off until refreshPath accepts a path, so runScan never runs before a scanner
		// exists.
		scanButton.setEnabled(false);
		optionsPanel = new JPanel();
		optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		resultPanel.add(optionsPanel,_S[12]);
		optionsPanel.setLayout(new MigLayout("", _S[62], _S[26]));
		optionCheck = new JCheckBox(_S[1]);
		optionsPanel.add(optionCheck,_S[38]);
		detailsCheck = new JCheckBox(_S[32]);
		optionsPanel.add(detailsCheck,_S[27]);
		skipEmptyCheck = new JCheckBox(_S[22]);
		optionsPanel.add(skipEmptyCheck,_S[23]);
		outputScroll = new JScrollPane();
		resultPanel.add(outputScroll, _S[37]);
		outputArea = new JTextArea();
		outputScroll.setViewportView(outputArea);
		// Read from the default locale's number format, so it can differ between machines.
		decimalSeparator = ((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
	}
	/**
	 * Only the first dropped item counts, and only if it exists; anything else leaves the path
	 * unchanged.
	 */
	private void handleDroppedFiles(File[] fileArr) {
		if (fileArr.length > 0) {
			File file = fileArr[0];
			if (file.exists()) {
				String dropPath = file.getAbsolutePath();
				pathField.setText(dropPath);
				refreshPath();
				return;
			}
		}
	}
	private boolean refreshPath() {
		// Reset first, so a path that fails below leaves the scan button and result panel
		// disabled.
		pathValid = false;
		statusLabel.setText(_S[14]);
		statusLabel.setFont(new Font(_S[57], Font.PLAIN, 11));
		statusLabel.setForeground(Color.BLACK);
		String path = pathField.getText();
		File inputFile = new File(path);
		if(inputFile.exists()) {
			Path inPath = null;
			try {
				// toRealPath throws IOException when the path cannot be resolved, so a null root
				// marks the path as unusable even though exists() passed.
				inPath = Paths.get(path).toRealPath().getRoot();
			} catch (IOException e1) {
				Log.logger.debug(Log.describe(e1));
			}
			if(inPath!=null) {
				System.out.println(inPath);
				pathValid = true;
				if(scanner!=null) {
					scanner = null;
				}
				String scanPath = null;
				// The extra path goes to the scanner only when its field is enabled by the check
				// box and is not blank.
				if((extraPathField.isEnabled())&&(!extraPathField.getText().equals(""))) {
					scanPath = extraPathField.getText();
				}
				// A new scanner per accepted path, so results from an earlier folder never mix
				// into the next scan.
				scanner = new DirectoryScanner(inputFile,statusLabel,scanPath, progressBar);
				scanner.scan(inputFile);
				selectedFile = inputFile;
			}
		}
		scanButton.setEnabled(pathValid);
		scanButton.setText(_S[7]);
		resultPanel.setEnabled(pathValid);
		return pathValid;
	}
	private String formatNumber(Double num) {
		// The digit 5 is appended to the table prefix as text, and Locale.ROOT keeps the output
		// independent of the user's locale.
		return String.format(Locale.ROOT,_S[39] + 5 +"",num);
	}
	private void chooseFolder() {
		// Starts the dialog in the current folder only if the last typed path was accepted and
		// still exists.
		if(pathValid) {
			File current =  new File(pathField.getText());
			if(current.exists()) fileChooser.setCurrentDirectory(current);
		}
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setDialogTitle(_S[61]);
		File newFile = null;
		switch(fileChooser.showOpenDialog(instance)) {
		case JFileChooser.APPROVE_OPTION:
			if(fileChooser.getSelectedFile()!=null) {
				File selected = null;
				// If the chosen entry does not exist, its parent folder is used instead; cancel or
				// close leaves everything unchanged.
				if(fileChooser.getSelectedFile().exists()) selected = fileChooser.getSelectedFile();
				else selected = new File(fileChooser.getSelectedFile().getParent());
				pathField.setText(selected.getAbsolutePath());
				refreshPath();
			}
			break;
		}
	}
	private void runScan() {
		String separator = _S[4];
		outputArea.setText("");
		// Options are locked while results are written and unlocked at the end, so the listing
		// matches one set of choices.
		ComponentUtil.setEnabledRecursively(optionsPanel, false);
		int menu = MainWindow4.getMode();
		String load = "";
		int read = 0;
		// Relies on the scanner from the last accepted path; the button enabling keeps it non-null
		// here.
		PropertyMap cache = scanner.getResults();
		Set<?> fileList = cache.entries();
		new ArrayList<>();
		Iterator<?> iterator = fileList.iterator();
		// in mode 0 the first entry is taken without checking hasNext()
		boolean passed = menu != 0;
		while (true) {
			if (passed && !iterator.hasNext()) break;
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iterator.next();
			String name = (String) e.getKey();
			FileEntry3 item = (FileEntry3) e.getValue();
			String details = "";
			if(detailsCheck.isSelected()) {
				details = describeEntry(item);
			}
			passed = true;
			// With the skip option on, entries whose description equals the fixed table string are
			// neither listed nor counted in read.
			if((skipEmptyCheck.isSelected())&&(details.equals(_S[43]))) continue;
			outputArea.append(_S[24] + name + _S[30] + details+separator);
			read++;
		}
		if(!load.equals("")) {
			String message = _S[21]+load+_S[6];
			JOptionPane.showMessageDialog(instance, message, _S[9], JOptionPane.WARNING_MESSAGE);
		}
		// The button text reports entries written against the total, e.g. 3 written of 5 entries
		// when two were skipped.
		String text = _S[15]+read+_S[33]+fileList.size()+_S[28];
		scanButton.setText(text);
		scanButton.setEnabled(true);
		scanButton.setFont(new Font(_S[57], Font.BOLD, 12));
		ComponentUtil.setEnabledRecursively(optionsPanel, true);
	}
	private String describeEntry(FileEntry3 item) {
		// The mode comes from MainWindow4, the same source runScan uses.
		int lineNumber = MainWindow4.getMode();
		String topLevel = "";
		String fileName = _S[35];
		String fileNameNew = _S[31];
		String modifierNew = _S[53];
		String separatorNew = _S[44];
		String modifierOld = "";
		boolean skipped = false;
		PropertyMap properties = item.getProperties();
		// The three table strings serve as property keys; a missing property yields an empty
		// string.
		fileName = properties.getString((Object) fileName,"");
		fileNameNew = properties.getString((Object) fileNameNew,"");
		modifierNew = properties.getString((Object) modifierNew,"");
		// split treats the separator as a regular expression, and only a result of exactly two
		// parts is compared below.
		String mNew[] = fileName.split(separatorNew);
		if(mNew.length==2) {
			if(fileName.contains("")) {
				modifierOld = "";
				if(lineNumber == 0) modifierOld = "";
			}
			else modifierOld = "";
			// Example: if fileName splits into "a" and "b" while the new name is "a" and the new
			// modifier is "b", the entry counts as already matching and gets the fixed text.
			if((mNew[0].contentEquals(fileNameNew))&&(mNew[1].contentEquals(modifierNew))) {
				topLevel = _S[5];
				skipped = true;
			}
		}
		if(!skipped) {
			// Otherwise the text shows the proposed name built from the new name and modifier,
			// followed by the current name.
			String newName = fileNameNew+modifierOld+modifierNew;
			topLevel = _S[48]+newName+_S[54]+fileName;
		}
		return topLevel;
	}
	static {
		// decodes the packed string table: each part is XORed with a key and a rolling 7-value mask
		String[] decoded = new String[63];
		// Next free slot in decoded; each decoded part fills one slot in order.
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Length of the part about to be read; after each part, the character that follows it
		// gives the next length.
		char partLength = '\t';
		int position = -1;
		outer:
		while (true) {
			// The key is 43 for parts read through the outer loop and switches to 40 for parts
			// read in the inner stage.
			int key = 43;
			position++;
			if (encoded.isEmpty()) break;
			String part = encoded.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] charArr = part.toCharArray();
				int lineLength = charArr.length;
				int index = 0;
				do {
					int mask;
					// The mask cycles through seven fixed values by character position, so
					// characters 0 and 7 use the same mask.
					switch (index % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 108;
						break;
					}
					// Each character is XORed with key ^ mask; for example key 43 and mask 91 give
					// 112.
					charArr[index] = (char) (charArr[index] ^ (key ^ mask));
					index++;
				} while (index < lineLength);
				// Interning makes equal decoded strings share one instance.
				String value = new String(charArr).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((position += partLength) < encodedLength) {
						partLength = encoded.charAt(position);
						break;
					}
					// The table is published only when the stage-0 pass reaches the end of its
					// data.
					_S = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += partLength) < encodedLength) {
						partLength = encoded.charAt(position);
						continue outer;
					}
					// Once the first stretch of data is used up, position and part length are
					// reset so the inner stage can start its own pass with key 40.
					encoded = "";
					encodedLength = "".length();
					partLength = '*';
					position = -1;
					break;
				}
				key = 40;
				position++;
				part = encoded.substring(position, position + partLength);
				stage = 0;
			}
		}
	}
}
