package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;

import imaging.ConvertOption;
import imaging.ConvertResult;

public class MainWindow6 {

	JFrame frame;
	private final JPanel contentPanel = new JPanel();
	private JTextField outputField;
	JTextField inputField;
	private JTextField suffixField;
	private JXTable fileTable;
	
	String defaultFileName = strings[3];
	
	private JCheckBox suffixCheckBox;
	
	private File outputDir = null;
	File inputDir = null;
	
	private JLabel statusLabel;
	private JButton saveButton;
	private JButton processButton;
	
	private LogPanel logPanel;
	
	private boolean inputValid = false;
	private boolean outputValid = false;
	
	private JComboBox inputFormatBox;
	private JComboBox outputFormatBox;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		
		EventQueue.invokeLater(new LaunchTask());

	}

	/**
	 * Create the application.
	 */
	public MainWindow6() {
		
		buildUi();

	}	
	
	private void buildUi() {
	
	// init window
		
		frame = new JFrame();
		frame.addWindowListener(new ExitOnCloseListener(this));
		
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(MainWindow6.class.getResource(strings[57])));
		frame.setBounds(100, 100, 921, 384);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setTitle(strings[53]);
		
		// 2. Set layout style		
		frame.getContentPane().setLayout(new BorderLayout());
		
		// 3. Set panel content area
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.getContentPane().add(contentPanel, strings[18]);
		contentPanel.setLayout(new MigLayout("", strings[56], strings[11]));
		
		logPanel = new LogPanel(frame);
		
		{
			// view: input path
			JPanel inputControls = new JPanel();
			inputControls.setToolTipText(strings[26]);
			contentPanel.add(inputControls, strings[62]);
			inputControls.setLayout(new MigLayout(strings[48], strings[46], strings[33]));
			 {
				JLabel inputLabel = new JLabel(strings[70]);
				inputControls.add(inputLabel, strings[22]);
			}
			{
				inputField = new JTextField();
				inputField.setColumns(10);
				inputControls.add(inputField, strings[37]);
				inputField.addKeyListener(new InputKeyListener2(this));
				
				new DropSupport(inputField, ComponentStyler.createBorder(Color.BLUE, strings[68]), true, files -> {
					
					setPathFromFiles(inputField, files);
					
				});
			}
			{
				JButton inputButton = new JButton(strings[50]);
				inputControls.add(inputButton, strings[19]);
				
				inputButton.addActionListener(e -> {
					
					// show folder chooser
					
					boolean skip = ImagePanel.isAlternate();
					
					ThemedFileChooser fc = new ThemedFileChooser();
					fc.setMultiSelectionEnabled(false);
					fc.setDialogTitle(strings[54]);
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setAcceptAllFileFilterUsed(false);
					fc.setDialogType(JFileChooser.OPEN_DIALOG);
					fc.setCurrentDirectory(new File(inputField.getText()));
					
					File selectedDir = null;
					boolean doneSelection = false;
					while(!doneSelection && selectedDir==null) {
						int returnVal = fc.showOpenDialog(this.frame);
						if(returnVal == JFileChooser.APPROVE_OPTION) {
							selectedDir = fc.getSelectedFile();
							inputDir = selectedDir;
							
							inputField.setText(inputDir.getAbsolutePath());
						}
						
						doneSelection = true;
					}	
				});
			}	
			{
				inputFormatBox = new JComboBox();
				inputFormatBox.setModel(new DefaultComboBoxModel(new ImageSlot[] {ImageSlot.FIRST, ImageSlot.SECOND, ImageSlot.THIRD, ImageSlot.FOURTH, ImageSlot.FIFTH, ImageSlot.SIXTH}));
				inputFormatBox.setSelectedItem(ImageSlot.SECOND);
				contentPanel.add(inputFormatBox, strings[43]);
			}

			// view: output path	
			
			JPanel outputControls = new JPanel();
			outputControls.setToolTipText(strings[12]);
			contentPanel.add(outputControls, strings[58]);
			outputControls.setLayout(new MigLayout(strings[60], strings[55], strings[27]));
			{
				JLabel outputLabel = new JLabel(strings[23]);
				outputControls.add(outputLabel, strings[44]);
			}
			{
				outputField = new JTextField();
				outputControls.add(outputField, strings[9]);
				outputField.setColumns(10);
				outputField.addKeyListener(new OutputKeyListener2(this));
				
				new DropSupport(outputField, ComponentStyler.createBorder(Color.BLUE, strings[41]), true, files -> {
					setPathFromFiles(outputField, files);
				});
			}
			{
				JButton outputButton = new JButton(strings[47]);
				outputControls.add(outputButton, strings[5]);

				outputButton.addActionListener( e -> {

					// select folder to write
					
					boolean skip = ImagePanel.isDefault();
					
					ThemedFileChooser fc = new ThemedFileChooser();
					fc.setMultiSelectionEnabled(false);
					fc.setDialogTitle(strings[20]);
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setDialogType(JFileChooser.OPEN_DIALOG);
					if(inputDir != null && inputDir.getParent() != null) {
						fc.setCurrentDirectory(new File(inputDir.getParent()));
					}
					fc.setAcceptAllFileFilterUsed(false);
					
					boolean doneSelection = false;
					while(!doneSelection && (outputDir==null || !skip)) {
						int returnVal = fc.showOpenDialog(this.frame);
						if(returnVal == JFileChooser.APPROVE_OPTION) {
							outputDir = fc.getSelectedFile();
							
							outputField.setText(outputDir.getAbsolutePath());
							
							processButton.setEnabled(true);
						}
						
						doneSelection = true;
					}	
					
				});
						
			}
				
			{
				suffixCheckBox = new JCheckBox(strings[49]);
				suffixCheckBox.setToolTipText(strings[63]);
				outputControls.add(suffixCheckBox, strings[64]);
			}

			{	// suffix
				suffixField = new JTextField();
				suffixField.setToolTipText(strings[7]);
				outputControls.add(suffixField, strings[0]);
				suffixField.setColumns(10);
			}
			
			outputFormatBox = new JComboBox();
			contentPanel.add(outputFormatBox, strings[38]);
			outputFormatBox.setModel(new DefaultComboBoxModel(new ImageSlot[] {ImageSlot.FIRST, ImageSlot.SECOND, ImageSlot.THIRD, ImageSlot.FOURTH, ImageSlot.FIFTH, ImageSlot.SIXTH}));
			outputFormatBox.setSelectedItem(ImageSlot.SECOND);
		}
		
			
		{	// file table panel
			JPanel filePanel = new JPanel();
			contentPanel.add(filePanel, strings[31]);
			filePanel.setLayout(new MigLayout("", strings[51], strings[55]));
			{
				fileTable=new JXTable();
				fileTable.setModel(
					new ResultTableModel(this,
						new Object[][] {
							{ null, null, null, null, null },
						},
						new String[] {
								strings[8], strings[40], strings[16], strings[14], strings[39]
						}
					)
				);

				// set: check box column preferred width
				fileTable.getColumnModel().getColumn(0).setPreferredWidth(35);
				fileTable.getColumnModel().getColumn(0).setMaxWidth(35);
				
				hideColumn(fileTable, 2); // hide relative path
				hideColumn(fileTable, 4); //hide relative output
				
				filePanel.add(new JScrollPane(fileTable), strings[25]);
			}
			
			{	// process button
				processButton = new JButton(strings[10]);
				processButton.setEnabled(false);
				processButton.setFont(new Font(strings[35], Font.BOLD, 11));
				processButton.addActionListener( e -> {
						
						processFiles();
						
					} );
				filePanel.add(processButton, strings[65]);
			}
			
			{
				statusLabel = new JLabel("");
				filePanel.add(statusLabel, strings[45]);
			}
		}

		{
			// view: buttons
			
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			frame.getContentPane().add(buttonPane, strings[42]);

			{	// save button
				saveButton = new JButton(strings[13]);
				saveButton.setEnabled(false);
				saveButton.addActionListener(e -> {

					// selectOutputFile
					
					ThemedFileChooser fc = new ThemedFileChooser();
					fc.setMultiSelectionEnabled(false);
					fc.setDialogTitle(strings[30]);	
					fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

					fc.setAcceptAllFileFilterUsed(false);
					fc.setDialogType(JFileChooser.SAVE_DIALOG);
					fc.setCurrentDirectory(new File(inputDir.getParent()));
					
					fc.setSelectedFile(new File(inputDir.getParent() + "" + defaultFileName));
					
					boolean skip = ImagePanel.isAlternate();
					
					File outputFile = null;
					boolean doneSelection = false;
					while(!doneSelection && outputFile==null) {
						int returnVal = fc.showOpenDialog(this.frame);
						if(returnVal == JFileChooser.APPROVE_OPTION) {
							outputFile = fc.getSelectedFile();
							
							try {
								FileWriter fileWriter = new FileWriter(outputFile, false);
								PrintWriter printWriter = new PrintWriter(fileWriter);
								
								for(int r=0; r<fileTable.getRowCount(); r++) {
									
									if((boolean)fileTable.getValueAt(r, 0)) {
									
									String path = fileTable.getValueAt(r, 1).toString();
									String relativePath = fileTable.getValueAt(r, 2).toString();
									
									String outputPath = fileTable.getValueAt(r, 3).toString();
									String relativeOutputPath = fileTable.getValueAt(r, 4).toString();
									
									path = path.replace("", "");
									relativePath = relativePath.replace("","");
									outputPath = outputPath.replace("","");
									relativeOutputPath = relativeOutputPath.replace("","");
									
									printWriter.println(strings[17] + path);
									printWriter.println(strings[1] + relativePath);
									
									printWriter.println(strings[66] + outputPath);
									printWriter.println(strings[15] + relativeOutputPath);
									printWriter.println("");
									}
								}
								
								printWriter.close();
								fileWriter.close();
							}
							catch(IOException ioe) {
								AppLog.logger.debug(AppLog.stackTrace(ioe));
							}
						}
						
						doneSelection = true;
					}	
					
				});
				
				saveButton.setActionCommand(strings[21]);
				buttonPane.add(saveButton);
				frame.getRootPane().setDefaultButton(saveButton);
			}		
			
			{
				JButton cancelButton = new JButton(strings[28]);
				cancelButton.addActionListener(e -> {
					frame.dispose();
				});
				cancelButton.setActionCommand(strings[67]);
				buttonPane.add(cancelButton);
			}				
		}
	
	}	
	
	private void setPathFromFiles(JTextField panel,File[] files) {
		
		boolean skip = CollectionUtils.isEmpty(files);
		
		if(skip)
			return;
		
		File result = files[0];
		
		if(files.length > 1) {
			result = result.getParentFile();
		}
		
		if (result.exists()) {
			panel.setText(result.getAbsolutePath());
			updateProcessButton();
		}
		
	}
	
	public void hideColumn(JXTable table, int column) {
		
		int columnIndex = column; // the column to hide
		table.getColumnModel().getColumn(columnIndex).setPreferredWidth(0);
		table.getColumnModel().getColumn(columnIndex).setMinWidth(0); 
		table.getColumnModel().getColumn(columnIndex).setMaxWidth(0); 
		
	}
	
	private void processFiles() {
		
		boolean doBreak = ImagePanel.isDefault();
		
		try {
			
			String suffix = "";
			if(suffixCheckBox.isSelected()) {
				
				suffix = suffixField.getText();
				
			}		
			
			inputDir = new File(inputField.getText());
			outputDir = new File(outputField.getText());
			
			logPanel.clear();

			Path path = Paths.get(inputDir.getAbsolutePath());
			
			FileCollector fileCollector = new FileCollector(strings[71]);
			
			Files.walkFileTree(path, fileCollector);
			
			fileCollector.finish();
			
			String message = fileCollector.files.size() + strings[24];
			
			logPanel.append( message + "\n");
			
			DefaultTableModel model = (DefaultTableModel) fileTable.getModel();
			
			 int j = 0;
		
			model.setRowCount(0);
			
			loop:
				for(String itemPath:fileCollector.files) {
					
					Path itemPathObject = Paths.get(itemPath);
						
					ImageItem item = null;
					
					try  {
						
						item = new ImageItem(itemPathObject, null, true);
						
					}
					catch(Exception pstE) {
						message = strings[69] + itemPath;
						
						logPanel.append(message + "\n");
						logPanel.append( pstE.getMessage() +"\n");
						
						continue loop;
					}
					
					j ++;
					
					message = strings[4] + item.getName() + strings[61] + j + strings[73] + fileCollector.files.size() + "";
					
					logPanel.append(message + "\n");
					
					ImageStorage imageStorage = item.getStorage();

					if(imageStorage == null) {
						AppLog.logger.error(strings[32] + item.getName());
						
						continue;
					}
					
					ConvertResult inputResult = imageStorage.convert((ImageSlot) inputFormatBox.getSelectedItem(), ConvertOption.NONE);
					
					if (!inputResult.isSuccess()) {
						
						message = strings[29] + item.getName() + strings[52] + inputResult + "";
						logPanel.append(message+"\n");
						continue;
					}
					
					String outputName = item.getName() + suffix;
					
					Path outputPath = outputDir.toPath().resolve(outputName);

					outputPath = outputPath.resolve(outputName + strings[72]);
					
					if(!outputPath.toFile().exists()) {
						message = strings[34] + outputPath + "";
						logPanel.append(message+"\n");
						continue;
					}

					ImageItem output = new ImageItem(outputPath, null, true);
					
					ImageStorage outputImageStorage = output.getStorage();
					
					if(outputImageStorage == null) {
						AppLog.logger.error(strings[59] + output.getName());
						
						continue;
					}					
					
					ConvertResult result = outputImageStorage.convert((ImageSlot) outputFormatBox.getSelectedItem(), ConvertOption.NONE);
					
					if(!result.isSuccess()) {
						message = strings[6] + result + "";
						logPanel.append(message+"\n");
						continue;
					}
					
					Path relativePath = itemPathObject.toFile().toPath().getParent()
							.relativize(inputResult.getPath());
					
					Path relativeOutputPath = outputPath.toFile().toPath().getParent()
							.relativize(result.getPath());
					
					model.addRow(new Object[] { true, itemPathObject, relativePath.toString(), outputPath, relativeOutputPath.toString() });

					message = item.getName() + strings[36];
					logPanel.append(message+"\n");
				}
			
			message = strings[2] + j;
			
			statusLabel.setText(message);
			
			logPanel.append(message + "\n");
			logPanel.append("\n");
			
			logPanel.setVisible(true);
			
			saveButton.setEnabled(true);
		
		}
		catch(Exception exL) {
			AppLog.logger.debug(AppLog.stackTrace(exL));
		}
		
	}
	
	private boolean validatePath(JTextField inputPanel) {
		
		boolean doBreak = ImagePanel.isAlternate();
		
		File inputDir = new File(inputPanel.getText());
		
		boolean inputDirValid = inputDir.exists();
		
		if(inputDirValid) {
			inputPanel.setForeground(Color.BLACK);

			if(!doBreak) {
				return inputDirValid;
			}
		}
		
		inputPanel.setForeground(Color.RED);
		
		
		return inputDirValid;
		
	}
	

	final boolean updateProcessButton() {
		
		boolean doBreak = ImagePanel.isDefault();
		
		{
			if(validatePath(inputField)) {
				inputValid = true;
				
				if(!doBreak) {
					inputValid = false;
				}
			}
			else {
				inputValid = false;
			}
			
			if(validatePath(outputField)) {
				outputValid = true;
				
				if(!doBreak) {
					outputValid = false;
					
				}
			}
			else {
				outputValid = false;
			}
			
			if(inputValid && outputValid) {
				processButton.setEnabled(true);
				if(!doBreak) {
					processButton.setEnabled(false);
				}
			}
			else {
				processButton.setEnabled(false);
			}
		}
		
		return false;
	}	
	
	private static final String[] strings;

	static {
		
		// decodes the string table from two encoded blocks of length-prefixed slices
		String[] string_table_init = new String[74];
		int enc_index = 0;
		String enc_data = "";
		int enc_data_length = "".length();
		char delimiter_rotator = '\b';
		int dec_index = -1;
		int cipher_key = 16;
		boolean second_block = false;
		while (true) {
			dec_index++;
			if (enc_data.isEmpty()) break;
			String slice_string = enc_data.substring(dec_index, dec_index + delimiter_rotator);
			char[] block = slice_string.toCharArray();
			int i = 0;
			do {
				char cipher_char;
				switch (i % 7) {
					case 0:
						cipher_char = '+';
						break;
					case 1:
						cipher_char = 'c';
						break;
					case 2:
						cipher_char = '^';
						break;
					case 3:
						cipher_char = 24;
						break;
					case 4:
						cipher_char = '0';
						break;
					case 5:
						cipher_char = '@';
						break;
					default:
						cipher_char = 'a';
						break;
				}
				block[i] = (char) (block[i] ^ (cipher_key ^ cipher_char));
				i++;
			} while (i < block.length);
			string_table_init[enc_index++] = new String(block).intern();
			if ((dec_index += delimiter_rotator) < enc_data_length) {
				delimiter_rotator = enc_data.charAt(dec_index);
				continue;
			}
			if (second_block) {
				break;
			}
			second_block = true;
			enc_data = "";
			enc_data_length = "".length();
			delimiter_rotator = '\u0004';
			dec_index = -1;
			cipher_key = 85;
		}
		strings = string_table_init;
	}	
}
