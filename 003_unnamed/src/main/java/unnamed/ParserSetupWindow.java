/*
 * Shows a fixed-size Swing window where the user picks an input directory and an output file, then
 * runs a parse over that directory. main passes an optional first argument as the starting path.
 * The constructor builds the fields, two file choosers and a GroupLayout, and wires the buttons.
 * The run button stays disabled until an input path arrives from the argument or a browse. Run
 * then calls the directory scan, the file load and the result write in that order, and shows a
 * progress dialog. Every visible text comes from the messages table that the static initializer
 * fills.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 
 * window that allows the user to chose input diretory and output files for the parser
 *
 */
public class ParserSetupWindow extends JFrame {
	
	/**
	 * The run handler reads both fields' text when it is clicked, so paths typed by hand are used
	 * as well as chosen ones.
	 */
	private JTextField browseInputDirectory;
	private JTextField browseOutputFile;
	/**
	 * Kept as a field so the browse handlers can enable it later.
	 */
	private JButton runButton;
	
	/**
	 * Each chooser is created once in the constructor and reused by every browse.
	 */
	private FileChooser inputChooser;
	private FileChooser outputChooser;
	
	/**
	 * With no argument the path stays empty, which the constructor treats as no preset input; any
	 * exception during setup is only printed.
	 */
	public static void main(String[] args) {
		try {
			String path = new String();
			if(args.length>0) {
				path = args[0];
			}
			
			ParserSetupWindow window = new ParserSetupWindow(path);
			window.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ParserSetupWindow(String path) {
		// The result is not used until the null check at the end of the constructor.
		String[] s = MapFactory.b();
		setResizable(false);
		setTitle(messages[16]);
		// Closing the window ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 190);
		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		browseInputDirectory = new JTextField();
		browseInputDirectory.setColumns(10);
		
		JButton browseInputButton = new JButton(messages[15]);
		JLabel lblNewLabel = new JLabel(messages[14]);
		JLabel lblNewLabel_1 = new JLabel(messages[9]);
		
		browseOutputFile = new JTextField();
		browseOutputFile.setColumns(10);
		// The default output is a fixed name resolved against the working directory.
		browseOutputFile.setText(new File(messages[6]).getAbsolutePath());
		JButton browseOutputButton = new JButton(messages[8]);
		
		runButton = new JButton(messages[13]);
		runButton.setEnabled(false);
		
		JButton cancelButton = new JButton(messages[12]);
		
		inputChooser = new FileChooser();
		// Input browsing allows only directories; output browsing allows only files, filtered by
		// one extension.
		inputChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		inputChooser.setDialogTitle(messages[4]);
		
		outputChooser = new FileChooser();
		outputChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		outputChooser.setDialogTitle(messages[2]);
		outputChooser.setFileFilter(new FileNameExtensionFilter(messages[7], messages[3]));
		outputChooser.setSelectedFile(new File(messages[5]));
		
		// Horizontally, both text fields share a column with their browse buttons 18 pixels to the
		// right; run and cancel sit side by side at preferred width 206 and stretch equally.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(2)
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addGroup(Alignment.TRAILING, gl_contentPane.createSequentialGroup()
									.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING)
										.addComponent(browseInputDirectory, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
										.addComponent(browseOutputFile, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE))
									.addGap(18)
									.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
										.addComponent(browseOutputButton)
										.addComponent(browseInputButton)))
								.addGroup(gl_contentPane.createSequentialGroup()
									.addComponent(runButton, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE))))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addContainerGap()
							.addComponent(lblNewLabel))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addContainerGap()
							.addComponent(lblNewLabel_1)))
					.addContainerGap())
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addComponent(lblNewLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(browseInputDirectory, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addComponent(browseInputButton))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblNewLabel_1)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(browseOutputFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(browseOutputButton))
					.addGap(7)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(cancelButton)
						.addComponent(runButton))
					.addContainerGap(32, Short.MAX_VALUE))
		);
		
		contentPane.setLayout(gl_contentPane);
		
		
		browseInputButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBrowseInput();
			}
		});
		
		browseOutputButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBrowseOutput();
				
			}
		});
		
		// The order matters: the root is scanned first, then files are loaded, then results are
		// written to the map built from the output path.
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DirectoryScanner.scanRoot(browseInputDirectory.getText());
				FileFieldExtractor.loadFiles();
				ResultWriter.writeAll(MapFactory.a(browseOutputFile.getText()));
				ProgressDialog dialog = new ProgressDialog(new File(browseOutputFile.getText()), ParserSetupWindow.this);
				dialog.setVisible(true);
			}
		});
		
		// Cancel exits the process with status 2 rather than only hiding the window.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
				System.exit(2);
			}
		});
		
		// For a preset path, the output is placed in the input's parent directory, e.g. input
		// /data/logs gives /data followed by a fixed suffix.
		if(!path.equals("")) {
			browseInputDirectory.setText(path);
			Log.v.info(messages[11]+browseInputDirectory.getText());
			String inputPath = new File(browseInputDirectory.getText()).getAbsolutePath();
			browseOutputFile.setText(inputPath.substring(0,inputPath.lastIndexOf(File.separatorChar))+messages[0]);
			Log.v.info(messages[17]+browseOutputFile.getText());
			// Enabled without checking that the directory exists.
			runButton.setEnabled(true);
		}
		
		// Runs only when MapFactory.b() returned null.
		if (s == null) { 
			Diagnostics.b(new int[5]);
		}

	}
	/**
	 * Only APPROVE_OPTION changes anything; cancelling the dialog leaves both fields and the
	 * button as they were.
	 */
	private void onBrowseInput() {
		int returnVal = inputChooser.showOpenDialog(ParserSetupWindow.this);
		// Returns focus to this window after the modal dialog closes.
		requestFocus();
		switch(returnVal) {
		case JFileChooser.APPROVE_OPTION:
			if(inputChooser.getSelectedFile() != null) {
				browseInputDirectory.setText(inputChooser.getSelectedFile().getAbsolutePath());
				// Both fields are checked because either may have been cleared by hand.
				if(!browseInputDirectory.getText().equals("") && !browseOutputFile.getText().equals("")) {
					runButton.setEnabled(true);
				}
			}
			break;
		}
	}
	
	private void onBrowseOutput() {
		// An open dialog is used for the output too, so the file is picked rather than saved here.
		int returnVal = outputChooser.showOpenDialog(ParserSetupWindow.this);
		requestFocus();
		switch(returnVal) {
		case JFileChooser.APPROVE_OPTION:
			if(outputChooser.getSelectedFile() != null) {
				browseOutputFile.setText(outputChooser.getSelectedFile().getAbsolutePath());
				// If the chosen path lacks the expected ending, a fixed suffix is appended to the
				// field text.
				if(!browseOutputFile.getText().endsWith(messages[1])) {
					browseOutputFile.setText(browseOutputFile.getText()+messages[10]);
				}
				if(!browseInputDirectory.getText().equals("") && !browseOutputFile.getText().equals("")) {
					runButton.setEnabled(true);
				}
			}
			break;
		}
	}
	
	/**
	 * Filled once by the static initializer before any window is built; the constructor and
	 * handlers index into it directly.
	 */
	private static final String[] messages;

	// decodes the encoded string table, stored in two blocks
	static {
		// One slot per part; count advances by one for each part.
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first part in this block; each later length is read from the char that
		// follows the previous part.
		char partLength = '\u001b';
		int position = -1;
		int key = 35;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position, and each char is XORed with
				// key XOR mask.
				switch (index % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 93;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned so equal texts share one instance.
			decoded[count++] = new String(chars).intern();
			position += partLength;
			// While data remains, the next char gives the next part's length.
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			// When the first block runs out, decoding switches to the second block with its own
			// key and first length; running out of the second block ends the loop.
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0017';
			position = -1;
			key = 3;
			lastBlock = true;
		}
		messages = decoded;
	}
}
