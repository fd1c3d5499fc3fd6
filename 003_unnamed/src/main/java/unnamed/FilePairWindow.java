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
import java.util.Iterator;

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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;

import pointcloud.CacheSlot;
import pointcloud.LoadMode;

public class FilePairWindow {

	JFrame frame;
	private final JPanel contentPanel = new JPanel();
	private JTextField outputField;
	JTextField sourceField;
	private JTextField suffixField;
	private JXTable resultTable;
	String defaultFileName = strings[16];
	private JCheckBox suffixCheckBox;
	private File outputDir = null;
	File sourceDir = null;
	private JLabel statusLabel;
	private JButton saveButton;
	private JButton processButton;
	private LogWindow logWindow;
	private boolean sourceValid = false;
	private boolean outputValid = false;
	private JComboBox sourceTypeBox;
	private JComboBox outputTypeBox;
	private static final String[] strings;

	static {
		// the texts are kept xor-encoded in two blocks of parts, each part after the first preceded by its length
		String[] decoded = new String[74];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '!';
		int key = 39;
		boolean lastBlock = false;
		int[] mask = { 81, 91, 30, 56, 97, 3, 100 };
		int pos = -1;
		while ( true )
		{
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do
			{
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while ( index < chars.length );
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if ( pos < dataLength )
			{
				partLength = data.charAt(pos);
				continue;
			}
			if ( lastBlock )
			{
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u000e';
			key = 97;
			lastBlock = true;
			pos = -1;
		}
		strings = decoded;
	}
	
	public static void main(String[] args) {
		EventQueue.invokeLater(new AppStarter());
	}

	public FilePairWindow()
	{
		buildUi();
	}

	private void buildUi() {
		frame = new JFrame();
		frame.addWindowListener(new FrameWindowListener(this));
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(FilePairWindow.class.getResource(strings[39])));
		frame.setBounds(100, 100, 921, 384);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setTitle(strings[6]);
		frame.getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.getContentPane().add(contentPanel, strings[69]);
		contentPanel.setLayout(new MigLayout("", strings[72], strings[1]));
		
		logWindow = new LogWindow(frame);
		
		JPanel panel = new JPanel();
		panel.setToolTipText(strings[47]);
		contentPanel.add(panel, strings[63]);
		panel.setLayout(new MigLayout(strings[48], strings[41], strings[28]));
		
		JLabel lblNewLabel_3 = new JLabel(strings[29]);
		panel.add(lblNewLabel_3, strings[21]);
		
		sourceField = new JTextField();
		sourceField.setColumns(10);
		panel.add(sourceField, strings[55]);
		sourceField.addKeyListener(new PathFieldKeyListener(this));
		
        new FileDropTarget(sourceField,
                ComponentUtil.createBorder(Color.BLUE, strings[7]),
                true, files -> setPathFromDrop(sourceField, files));

		JButton button = new JButton(strings[65]);
		button.addActionListener(event -> {
			FileChooserDialog chooser = new FileChooserDialog();
			chooser.setMultiSelectionEnabled(false);

			boolean batch = ImagePanel.isBatchMode();
			chooser.setDialogTitle(strings[8]);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setCurrentDirectory(new File(sourceField.getText()));

			File file = null;
			boolean done = false;
			boolean batchMode = batch;
			while ( !done && file == null )
			{
				if ( JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(frame) )
				{
					file = chooser.getSelectedFile();
					sourceDir = file;
					sourceField.setText(sourceDir.getAbsolutePath());
					if ( !batchMode )
					{
						done = true;
					}
				}
				else
				{
					done = true;
				}
			}
		});
		panel.add(button, strings[54]);
		
		sourceTypeBox = new JComboBox();
		sourceTypeBox.setModel(new DefaultComboBoxModel(new FileSlot[] {FileSlot.ORIGINAL, FileSlot.DEFAULT, FileSlot.FILTERED, FileSlot.PROCESSED, FileSlot.GENERATED, FileSlot.BACKUP}));
		sourceTypeBox.setSelectedItem(FileSlot.DEFAULT);
		contentPanel.add(sourceTypeBox, strings[11]);
		
		JPanel outputPanel = new JPanel();
		outputPanel.setToolTipText(strings[2]);
		contentPanel.add(outputPanel, strings[32]);
		outputPanel.setLayout(new MigLayout(strings[66], strings[73], strings[56]));
		
		JLabel lblNewLabel = new JLabel(strings[37]);
		outputPanel.add(lblNewLabel, strings[67]);
		
		outputField = new JTextField();
		outputPanel.add(outputField, strings[22]);
		outputField.setColumns(10);
		outputField.addKeyListener(new OutputFieldKeyListener(this));
		
        new FileDropTarget(outputField,
                ComponentUtil.createBorder(Color.BLUE, strings[0]),
                true, files -> setPathFromDrop(outputField, files));
		
		JButton btnNewButton = new JButton(strings[27]);
		btnNewButton.addActionListener(event -> {
			boolean batch = ImagePanel.isBatchMode();
			FileChooserDialog chooser = new FileChooserDialog();
			chooser.setMultiSelectionEnabled(false);
			boolean batchMode = batch;
			chooser.setDialogTitle(strings[50]);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			if ( sourceDir != null && sourceDir.getParent() != null )
			{
				chooser.setCurrentDirectory(new File(sourceDir.getParent()));
			}
			chooser.setAcceptAllFileFilterUsed(false);

			// outside batch mode the dialog is shown even if an output folder is already set
			boolean done = false;
			while ( !done && ( !batchMode || outputDir == null ) )
			{
				if ( JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(frame) )
				{
					outputDir = chooser.getSelectedFile();
					outputField.setText(outputDir.getAbsolutePath());
					processButton.setEnabled(true);
					if ( !batchMode )
					{
						done = true;
					}
				}
				else
				{
					done = true;
				}
			}
		});
		outputPanel.add(btnNewButton, strings[10]);
		
		suffixCheckBox = new JCheckBox(strings[51]);
		suffixCheckBox.setToolTipText(strings[19]);
		outputPanel.add(suffixCheckBox, strings[20]);
		
		suffixField = new JTextField();
		suffixField.setToolTipText(strings[35]);
		outputPanel.add(suffixField, strings[61]);
		suffixField.setColumns(10);
		
		outputTypeBox = new JComboBox();
		contentPanel.add(outputTypeBox, strings[57]);
		outputTypeBox.setModel(new DefaultComboBoxModel(new FileSlot[] {FileSlot.ORIGINAL, FileSlot.DEFAULT, FileSlot.FILTERED, FileSlot.PROCESSED, FileSlot.GENERATED, FileSlot.BACKUP}));
		outputTypeBox.setSelectedItem(FileSlot.DEFAULT);
		
		JPanel panel_1 = new JPanel();
		contentPanel.add(panel_1, strings[36]);
		panel_1.setLayout(new MigLayout("", strings[33], strings[73]));
		
		resultTable = new JXTable();
		resultTable.setModel(new ResultTableModel(this, 
				new Object[][] {
				new Object[5]}, new String[]{ strings[30], strings[71], strings[42], strings[45], strings[31] }));
		resultTable.getColumnModel().getColumn(0).setPreferredWidth(35);
		resultTable.getColumnModel().getColumn(0).setMaxWidth(35);
		hideColumn(resultTable, 2);
		hideColumn(resultTable, 4);
		panel_1.add(new JScrollPane(resultTable), strings[9]);
		
		processButton = new JButton(strings[12]);
		processButton.setEnabled(false);
		processButton.setFont(new Font(strings[34], Font.BOLD, 11));
		processButton.addActionListener(myevent -> processFiles());
		panel_1.add(processButton, strings[4]);
		
		statusLabel = new JLabel("");
		panel_1.add(statusLabel, strings[38]);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		frame.getContentPane().add(buttonPane, strings[15]);
		saveButton = new JButton(strings[44]);
		saveButton.setEnabled(false);
		saveButton.addActionListener(e -> {
			FileChooserDialog chooser = new FileChooserDialog();
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle(strings[24]);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			boolean batch = ImagePanel.isBatchMode();
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setCurrentDirectory(new File(sourceDir.getParent()));
			boolean batchMode = batch;
			chooser.setSelectedFile(new File(sourceDir.getParent() + "" + defaultFileName));

			File file = null;
			boolean done = false;
			while ( !done && file == null )
			{
				if ( JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(frame) )
				{
					try
					{
						
						file = chooser.getSelectedFile();
						FileWriter output = new FileWriter(file, false);
						PrintWriter writer = new PrintWriter(output);
						int i = 0;
						// outside batch mode the first row is written before the row count is checked
						boolean rowChecked = batchMode;
						while ( !rowChecked || i < resultTable.getRowCount() )
						{
							rowChecked = true;
							boolean selected = (boolean)resultTable.getValueAt(i, 0);
							if ( selected )
							{
								Object object1 = resultTable.getValueAt(i, 1); // file path
								Object object2 = resultTable.getValueAt(i, 2); // relative path
								Object object3 = resultTable.getValueAt(i, 3); // out file path
								Object object4 = resultTable.getValueAt(i, 4); // out relative path
								String path1 = object1.toString().replace("", ""); // full path
								String path2 = object2.toString().replace("", ""); // relative path
								String path3 = object3.toString().replace("", ""); // full out path
								String path4 = object4.toString().replace("", ""); // relative out path
								writer.println(strings[53] + path1);
								writer.println(strings[13] + path2);
								writer.println(strings[25] + path3);
								writer.println(strings[14] + path4);
								writer.println("");
							}
							i++;
						}
						writer.close();
						output.close();
					} catch (IOException e2) {
						Log.logger.debug(Log.stackTrace(e2));
					}
					done = true;
				}
				else
				{
					done = true;
				}
			}
		});
		saveButton.setActionCommand(strings[46]);
		
		buttonPane.add(saveButton);
		
		frame.getRootPane().setDefaultButton(saveButton);
		
		JButton cancelButton = new JButton(strings[70]);
		cancelButton.addActionListener(e -> frame.dispose());
		cancelButton.setActionCommand(strings[40]);
		buttonPane.add(cancelButton);
	}
	
    private void setPathFromDrop(JTextField field, File[] files) {
    	
        if(CollectionUtils.isEmpty(files)) return;

        final File file = buildDirectorySelection(files);
        if(file.exists()) {
            field.setText(file.getAbsolutePath());
            updateProcessButton();
        }
    }

    /**
     * Expects a non-empty array of dropped files.
     */
    private File buildDirectorySelection(File[] files) {

        // Use the first dropped file
        File file = files[0];

        // When several files were dropped, use the parent directory of the first one
        if(files.length > 1) {
            file = file.getParentFile();
        }

        return file;
    }

	public void hideColumn(JXTable table, int nColumn) {
		table.getColumnModel().getColumn(nColumn).setPreferredWidth(0);
		table.getColumnModel().getColumn(nColumn).setMinWidth(0);
		table.getColumnModel().getColumn(nColumn).setMaxWidth(0);
	}

	private void processFiles()
	{
		try {
			boolean batch = ImagePanel.isBatchMode();
			String folder = "";
			boolean batchMode = batch;
			String suffix = "";
			if ( suffixCheckBox.isSelected() )
			{
				suffix = suffixField.getText();
			}
			sourceDir = new File(sourceField.getText());
			outputDir = new File(outputField.getText());
			PageCollector pdfCollector;

			logWindow.clear();
			
			Path path = Paths.get(sourceDir.getAbsolutePath());
			pdfCollector = new PageCollector(strings[62]);
			Files.walkFileTree(path, pdfCollector);
			pdfCollector.finish();

			String msg = pdfCollector.paths.size() + strings[49];
			logWindow.append(msg + "\n");
			String temppath;
			DefaultTableModel model = (DefaultTableModel)resultTable.getModel();
			model.setRowCount(0);
			int counter = 0;
			Iterator<String> i = pdfCollector.paths.iterator();
			// outside batch mode the first entry is read without checking, and a rejected entry is not skipped
			boolean hasNext = !batchMode || i.hasNext();
			while ( hasNext )
			{
				temppath = i.next();
				Path path0 = Paths.get(temppath);
				BaseScan scanFile = null;
				try {
					scanFile = new BaseScan(path0, null, true);
				} catch (Exception e2) {
					msg = strings[60] + temppath;
					logWindow.append(msg + "\n");
					String errMsg  = e2.getMessage();
					logWindow.append(errMsg + "\n");
					if ( batchMode )
					{
						hasNext = i.hasNext();
						continue;
					}
				}
				counter++;
				folder = scanFile.getName();
				msg = strings[43] + folder + strings[3] + counter + strings[68] + pdfCollector.paths.size() + "";
				logWindow.append(msg + "\n");

				ConfigView configView = scanFile.getConfigView();
				
				if ( configView == null )
				{
					Log.logger.error(strings[26] + scanFile.getName());
					if ( batchMode )
					{
						hasNext = i.hasNext();
						continue;
					}
				}
				CacheSlot sourceSlot = configView.getSlot(((FileSlot)sourceTypeBox.getSelectedItem()), LoadMode.NONE);
				
				if ( sourceSlot.isAvailable() )
				{
					folder = scanFile.getName() + suffix;
					Path outputPath = outputDir.toPath().resolve(folder);
					outputPath = outputPath.resolve(folder + strings[58]);

					if ( ! outputPath.toFile().exists() )
					{
						msg = strings[23] + outputPath.toString();
						logWindow.append(msg + "\n");
						if ( batchMode )
						{
							hasNext = i.hasNext();
							continue;
						}
					}
					
					BaseScan scanFileOut = new BaseScan(outputPath, null, true);
					ConfigView configViewOut = scanFileOut.getConfigView();
					
					if ( configViewOut == null )
					{
						Log.logger.error(strings[52] + scanFileOut.getName());
						if ( batchMode )
						{
							hasNext = i.hasNext();
							continue;
						}
					}
					
					CacheSlot sourceSlotOut = configViewOut.getSlot(((FileSlot)outputTypeBox.getSelectedItem()), LoadMode.NONE);
					
					if ( ! sourceSlotOut.isAvailable() )
					{
						msg = strings[64] + sourceSlotOut.toString();
						logWindow.append(msg + "\n");
						if ( batchMode )
						{
							hasNext = i.hasNext();
							continue;
						}
					}
					
					Path relPath1 = (path0.toFile().toPath().getParent().relativize(sourceSlot.getPath()));
					Path relPath2 = (outputPath.toFile().toPath().getParent().relativize(sourceSlotOut.getPath()));

					model.addRow(new Object[]{true, path0, relPath1.toString(), outputPath, relPath2.toString(), });
					msg = scanFile.getName() + strings[59];
					logWindow.append(msg + "\n");
					if ( batchMode )
					{
						hasNext = i.hasNext();
						continue;
					}
				}

				msg = strings[17] + scanFile.getName() + strings[5] + sourceSlot + "";
				logWindow.append(msg + "\n");
				hasNext = i.hasNext();
			}
			msg = strings[18] + counter;
			statusLabel.setText(msg);
			logWindow.append(msg + "\n");
			logWindow.append("\n");
			logWindow.setVisible(true);
			saveButton.setEnabled(true);
		} catch (Exception e) {
			Log.logger.debug(Log.stackTrace(e));
		}
	}
	
	private boolean checkPathExists(JTextField field) {
		boolean batch = ImagePanel.isBatchMode();
		boolean res = false;
		if ( new File(field.getText()).exists() )
		{
			res = true;
			field.setForeground(Color.BLACK);
			if ( batch ) return res;
		}
		field.setForeground(Color.RED);
    	return res;
	}
	
	final boolean updateProcessButton() {
		boolean batch = ImagePanel.isBatchActive();
		boolean res = false;
		if ( checkPathExists(sourceField) )
		{
			sourceValid = true;
			if ( batch )
			{
				sourceValid = false;
			}
		}
		else
		{
			sourceValid = false;
		}
		if ( checkPathExists(outputField) )
		{
			outputValid = true;
			if ( batch )
			{
				outputValid = false;
			}
		}
		else
		{
			outputValid = false;
		}
		if ( sourceValid && outputValid )
		{
			processButton.setEnabled(true);
			if ( batch )
			{
				processButton.setEnabled(false);
			}
		}
		else
		{
			processButton.setEnabled(false);
		}
    	return res;
    }

}
