/*
 * Builds a Swing window for choosing a source and a target path and passing both to FileCopier,
 * with every label, layout constraint, dialog title and log message taken from a string table that
 * the static initializer fills. main queues a FrameLauncher on the event thread. The two browse
 * buttons run chooseDirectory and chooseFile, which fill the text fields, log through AppLog and
 * enable the copy button once both fields hold text. The copy button reads both fields only when
 * it is clicked.
 */
package unnamed;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class FileCopyFrame extends JFrame {

	private static final long serialVersionUID = 6799445635809230958L;
	private JPanel panel;
	private JTextField sourceField;
	private JTextField targetField;
	private JButton copyButton;
	private FileChooser dirChooser;
	private FileChooser fileChooser;
	/**
	 * Filled once by the static initializer, and looked up by index everywhere in the class, so
	 * reordering its entries changes which text appears where.
	 */
	private static final String[] strings;

	public static void main(String[] args) {
		EventQueue.invokeLater(new FrameLauncher());
	}

	public FileCopyFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 233);
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		int flag = ControlFlags.mode();
		setContentPane(panel);
		panel.setLayout(new MigLayout("", strings[15], strings[2]));
		
		JLabel lblNewLabel = new JLabel(strings[34]);
		panel.add(lblNewLabel, strings[3]);
		
		sourceField = new JTextField();
		panel.add(sourceField, strings[1]);
		sourceField.setColumns(10);
		
		JButton sourceButton = new JButton(strings[20]);
		panel.add(sourceButton, strings[33]);
		
		JLabel targetLabel = new JLabel(strings[23]);
		panel.add(targetLabel, strings[21]);
		
		targetField = new JTextField();
		panel.add(targetField, strings[9]);
		targetField.setColumns(10);
		
		JButton targetButton = new JButton(strings[10]);
		panel.add(targetButton, strings[24]);
		
		copyButton = new JButton(strings[11]);
		// Stays disabled until a chooser approval leaves both fields non-empty; typing into the
		// fields never enables it, since only chooseDirectory and chooseFile call
		// setEnabled(true).
		copyButton.setEnabled(false);
		panel.add(copyButton, strings[5]);
		
		JButton exitButton = new JButton(strings[29]);
		panel.add(exitButton, strings[7]);
		
		dirChooser = new FileChooser();
		dirChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		dirChooser.setDialogTitle(strings[27]);
		dirChooser.setFileFilter(new FileNameExtensionFilter(strings[32], strings[37]));
		
		fileChooser = new FileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setDialogTitle(strings[35]);
		fileChooser.setFileFilter(new FileNameExtensionFilter(strings[31], strings[18]));
		fileChooser.setSelectedFile(new File(strings[22] + NameFormatter.format(strings[13]) + strings[26]));
		
		sourceButton.addActionListener(event -> {chooseDirectory();});
		
		targetButton.addActionListener(event -> {chooseFile();});
		
		// The field texts are read at click time, so edits made after choosing are what FileCopier
		// gets, as a two-element array of source then target.
		copyButton.addActionListener(event -> {FileCopier.copy(new String[] {sourceField.getText(), targetField.getText()});});
		
		exitButton.addActionListener(event -> {
			AppLog.log.info(strings[16]);
			setVisible(false);
			// Ends the JVM with exit status 2 rather than 0.
			System.exit(2);
		});
		
		if (flag == 0) {
			// Runs only when ControlFlags.mode() returns 0, and passes a fresh three-element zero
			// array.
			FlagStore.reset(new int[3]);
		}
	}

	private void chooseDirectory() {
		int flag = ControlFlags.state();
		int choice = dirChooser.showOpenDialog(FileCopyFrame.this);
		// Returns keyboard focus to the frame after the modal dialog closes.
		requestFocus();
		switch (choice) {
		case JFileChooser.APPROVE_OPTION:
			if (dirChooser.getSelectedFile() != null) {
				sourceField.setText(dirChooser.getSelectedFile().getAbsolutePath());
				AppLog.log.info(strings[19] + sourceField.getText());
				// Derives a target beside the source, for example source /home/a/dir gives /home/a
				// followed by table entry 14, the formatted name and the suffix; an absolute path
				// holds a separator, so lastIndexOf finds one.
				targetField.setText(sourceField.getText().substring(0, sourceField.getText().lastIndexOf(File.separatorChar)) + strings[14] + NameFormatter.format(strings[28]) + strings[6]);
				AppLog.log.info(strings[17] + targetField.getText());
				if (!sourceField.getText().equals("") && !targetField.getText().equals("")) {
					copyButton.setEnabled(true);
				} else {
					return;
				}
			} else {
				return;
			}
			// When ControlFlags.state() is 0, a successful choice ends here; otherwise it falls
			// through to the same two log calls as a cancel.
			if (flag == 0) {
				return;
			}
			AppLog.log.info(strings[8]);
			break;
		case JFileChooser.CANCEL_OPTION:
			AppLog.log.info(strings[8]);
			break;
		case JFileChooser.ERROR_OPTION:
			break;
		default:
			return;
		}
		// Reached after a cancel, an error result, or an approval with a non-zero flag; the
		// default branch and the early returns skip it.
		AppLog.log.error(strings[36]);
	}
	
	private void chooseFile() {
		int flag = ControlFlags.mode();
		AppLog.log.info(strings[4]);
		int choice = fileChooser.showOpenDialog(FileCopyFrame.this);
		requestFocus();
		switch (choice) {
		case JFileChooser.APPROVE_OPTION:
			if (fileChooser.getSelectedFile() != null) {
				targetField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				// Appends the same suffix that chooseDirectory puts on its derived target, so both
				// routes give targets with one ending.
				if (!targetField.getText().endsWith(strings[6])) {
					targetField.setText(targetField.getText() + strings[6]);
					AppLog.log.info(strings[25] + targetField.getText());
				}
				if (!sourceField.getText().equals("") && !targetField.getText().equals("")) {
					copyButton.setEnabled(true);
				} else {
					return;
				}
			} else {
				return;
			}
			AppLog.log.info(strings[0]);
			// The flag test is the reverse of chooseDirectory's: here a non-zero
			// ControlFlags.mode() ends the approval path before the last two log calls.
			if (flag != 0) {
				return;
			}
			AppLog.log.info(strings[30]);
			break;
		case JFileChooser.CANCEL_OPTION:
			AppLog.log.info(strings[30]);
			break;
		case JFileChooser.ERROR_OPTION:
			break;
		default:
			return;
		}
		AppLog.log.error(strings[12]);
	}
	
	static {
		// Holds 38 entries filled in order through count, with the first table's entries before
		// the second's.
		String[] decoded = new String[38];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first segment; each later length is read from the character just before
		// its segment, and the position++ at the top of the loop then steps past it.
		char segmentLength = '\u0016';
		int position = -1;
		int seed = 28;
		boolean secondTable = false;
		// Decodes the length-prefixed segments of both packed tables.
		while (true) {
		    position++;
		    if (packed.isEmpty()) break;
		    char[] chars = packed.substring(position, position + segmentLength).toCharArray();
		    int index = 0;
		    do {
		        int mask;
		        switch (index % 7) {
		            case 0:
		                mask = 48;
		                break;
		            case 1:
		                mask = 120;
		                break;
		            case 2:
		                mask = 46;
		                break;
		            case 3:
		                mask = 20;
		                break;
		            case 4:
		                mask = 103;
		                break;
		            case 5:
		                mask = 127;
		                break;
		            default:
		                mask = 60;
		                break;
		        }
		        // Each character is XORed with the table's seed combined with a mask that repeats
		        // every seven characters, so an index gets the same mask in every segment of a
		        // table.
		        chars[index] = (char) (chars[index] ^ (seed ^ mask));
		        index++;
		    } while (index < chars.length);
		    decoded[count++] = new String(chars).intern();
		    if ((position += segmentLength) < packedLength) {
		        segmentLength = packed.charAt(position);
		        continue;
		    }
		    if (secondTable) {
		        break;
		    }
		    // Switches to the second table with its own seed and first segment length; secondTable
		    // makes the next time a table runs out end the loop.
		    packed = "";
		    packedLength = "".length();
		    segmentLength = ' ';
		    position = -1;
		    seed = 50;
		    secondTable = true;
		}
		strings = decoded;
	}

}
