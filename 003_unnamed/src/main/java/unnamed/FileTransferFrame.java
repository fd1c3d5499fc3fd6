package unnamed;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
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

public class FileTransferFrame extends JFrame {

	private static final long serialVersionUID = 6799445635809230958L;
	private JPanel contentPane;
	private JTextField sourcePathField;
	private JTextField targetPathField;
	private JButton startButton;
	
	private FileChooser sourceChooser;
	private FileChooser targetChooser;

	public static void main(String[] args) {
		EventQueue.invokeLater(new AppLauncher2());
	}

	/**
	 * Create the frame.
	 */
	public FileTransferFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 233);
		int flag = Flags.getPrimary();
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", texts[32], texts[10]));
		
		JLabel lblSourceDuplicate = new JLabel(texts[21]);
		contentPane.add(lblSourceDuplicate, texts[15]);
		
		sourcePathField = new JTextField();
		contentPane.add(sourcePathField, texts[12]);
		sourcePathField.setColumns(10);
		
		JButton openButton1 = new JButton(texts[16]);
		contentPane.add(openButton1, texts[1]);
		
		JLabel lblTargetDuplicate = new JLabel(texts[25]);
		contentPane.add(lblTargetDuplicate, texts[17]);
		
		targetPathField = new JTextField();
		contentPane.add(targetPathField, texts[22]);
		targetPathField.setColumns(10);
		
		JButton openButton2 = new JButton(texts[26]);
		contentPane.add(openButton2, texts[20]);
		
		startButton = new JButton(texts[4]);
		startButton.setEnabled(false);
		contentPane.add(startButton, texts[28]);
		
		JButton cancelButton = new JButton(texts[30]);
		contentPane.add(cancelButton, texts[14]);
		
		sourceChooser = new FileChooser();
		sourceChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		sourceChooser.setDialogTitle(texts[5]);
		sourceChooser.setFileFilter(new FileNameExtensionFilter(texts[13], texts[3]));
		
		targetChooser = new FileChooser();
		targetChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		targetChooser.setDialogTitle(texts[34]);
		targetChooser.setFileFilter(new FileNameExtensionFilter(texts[37], texts[35]));
		targetChooser.setSelectedFile(new File(texts[19] + Resources.getString(texts[23]) + texts[9]));
		
		openButton1.addActionListener(
			event -> {
				selectSourceFile();
			}
		);
		
		openButton2.addActionListener(
			event -> {
				selectTargetFile();
			}
		);
		
		startButton.addActionListener(
			event -> {
				String[] directories = { sourcePathField.getText(), targetPathField.getText() };
				Processor.process(directories);
			}
		);
		
		cancelButton.addActionListener(
			event -> {
				Log.logger.info(texts[31]);
				this.setVisible(false);
				System.exit(2);
			}
		);
		
		if (flag == 0) {
			FlagSync.update(new int[1]);
		}
	}
	
	private void selectSourceFile() {
		int flag = Flags.getSecondary();
		int option = sourceChooser.showOpenDialog(this);
		this.requestFocus();
		
		switch (option) {
			case JFileChooser.ERROR_OPTION:
				break;
			case JFileChooser.APPROVE_OPTION:
				if (sourceChooser.getSelectedFile() != null) {
					sourcePathField.setText(sourceChooser.getSelectedFile().getAbsolutePath());
					Log.logger.info(texts[24] + sourcePathField.getText());
					// derive the target path from the folder of the selected source
					targetPathField.setText(
						sourcePathField.getText().substring(0, sourcePathField.getText().lastIndexOf(File.separatorChar)) + 
						texts[36] + 
						Resources.getString(texts[8]) +
						texts[0]
					);
					Log.logger.info(texts[2] + targetPathField.getText());
					if (!sourcePathField.getText().equals("") && 
						!targetPathField.getText().equals("")) {
						startButton.setEnabled(true);
						if (flag != 0) {
							Log.logger.info(texts[11]);
							break;
						}
						return;
					}
				}
				return;
			case JFileChooser.CANCEL_OPTION:
				Log.logger.info(texts[11]);
				break;
			default:
				return;
		}
		Log.logger.error(texts[7]);
	}
	
	private void selectTargetFile() {
		Log.logger.info(texts[18]);
		int option = targetChooser.showOpenDialog(this);
		int flag = Flags.getSecondary();
		this.requestFocus();
		
		switch (option) {
			case JFileChooser.ERROR_OPTION:
				break;
			case JFileChooser.APPROVE_OPTION:
				if (targetChooser.getSelectedFile() != null) {
					targetPathField.setText(targetChooser.getSelectedFile().getAbsolutePath());
					// Check out whether the selected file has a filter extension
					if (!targetPathField.getText().endsWith(texts[9])) {
						targetPathField.setText(targetPathField.getText() + texts[9]);
						Log.logger.info(texts[33] + targetPathField.getText());
					}
					if (!sourcePathField.getText().equals("") && 
						!targetPathField.getText().equals("")) {
						startButton.setEnabled(true);
						Log.logger.info(texts[29]);
						if (flag != 0) {
							Log.logger.info(texts[6]);
							break;
						}
						return;
					}
				}
				return;
			case JFileChooser.CANCEL_OPTION:
				Log.logger.info(texts[6]);
				break;
			default:
				return;
		}
		Log.logger.error(texts[27]);
	}
	
	private static final String[] texts;
	// Decodes the string table used by the frame.
	static {
		String[] decoded = new String[38];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0004';
		int offset = -1;
		decoding: while (true) {
			int seed = 113;
			offset++;
			if (encoded.isEmpty()) break;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int mask = seed;
				int checkLimit;
				if (charCount <= 1) {
					checkLimit = 0;
				} else {
					checkLimit = 1;
				}
				while (true) {
					if (checkLimit != 0) {
						if (limit <= charIndex) {
							String value = new String(buffer).intern();
							switch (currentPass) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(offset);
										break;
									}
									break decoding;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(offset);
										continue decoding;
									}
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '\u000b';
									offset = -1;
									break;
							}
							seed = 83;
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							pass = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int xorKey = mask;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char current = target[targetIndex];
						int salt;
						switch (charIndex % 7) {
							case 0:
								salt = 64;
								break;
							case 1:
								salt = 32;
								break;
							case 2:
								salt = 114;
								break;
							case 3:
								salt = 25;
								break;
							case 4:
								salt = 41;
								break;
							case 5:
								salt = 112;
								break;
							default:
								salt = 32;
								break;
						}
						target[targetIndex] = (char) (current ^ (xorKey ^ salt));
						charIndex++;
						if (mask != 0) {
							checkLimit = 1;
							break;
						}
						xorKey = mask;
						target = buffer;
						targetIndex = mask;
					}
				}
			}
		}
		texts = decoded;
	}
}
