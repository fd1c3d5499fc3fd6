package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class MainWindow4 {

	// adds an extra, disabled button to the window when set
	private boolean showExtraButton = false;

	JFrame frame;
	private OptionsDialog2 settingsDialog = null;
	FileListPanel fileTable;
	private ProgressBar progressBar;
	private JTextField outputField;
	private JLabel statusLabel;
	private IconToggleButton runButton;
	private File lastDirectory = null;
	private Path outputPath = null;
	private JButton browseButton;

	private FileTransferTask worker;
	private int index = 0;
	private FileEntry currentRow;
	private ActionButton removeButton;
	private JCheckBox pageNumberBox;
	private JCheckBox prefixBox;
	private JCheckBox suffixBox;
	private JCheckBox dedupeBox;
	private JSpinner startSpinner;
	private JLabel warningLabel;
	private ActionButton clearButton;
	private JButton checkButton;
	static Border emptyBorder;
	private JCheckBox sortCheck;
	private JTextField templateField;
	private JRadioButton ascendingButton;
	private JRadioButton descendingButton;


	private static int mode = 0;
	
    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new AppLauncher2());
    }

	/**
	 * Create the application.
	 */	
	public MainWindow4() {
		try {
			UIManager.setLookAndFeel(strings[67]);
		} catch (Exception e) {
			Log.logger.debug(Log.stackTrace(e));
		}
		frame = new JFrame();
		frame.setTitle(strings[4]);
		frame.setBounds(100, 100, 874, 607);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new MigLayout("", strings[98], strings[105]));

		JPanel panel = new JPanel();
		frame.getContentPane().add(panel, strings[23]);
		panel.setLayout(new MigLayout(strings[21], strings[77], strings[78]));

		JPanel panel_1 = new JPanel();
		frame.getContentPane().add(panel_1, strings[45]);
		panel_1.setLayout(new MigLayout(strings[24], strings[26], strings[58]));
		
		ActionButton btnAdd = new ActionButton("", strings[80], 32, strings[33]);
		btnAdd.setEnabled(false);
		btnAdd.addActionListener(e -> {
			Path path = this.chooseFolder(Paths.get(System.getProperty(strings[18])));
			if (path != null) {
				this.scanDirectory(path, strings[64]);
			} 
		});		
		panel_1.add(btnAdd, strings[79]);
		
		ActionButton printButton = new ActionButton("", strings[112], 32, strings[62]);
		printButton.setEnabled(false);
		panel_1.add(printButton, strings[7]);
		
		removeButton = new ActionButton("", strings[56], 32, strings[9]);
		removeButton.addActionListener(e -> {
			removeSelectedRows();
		});
		removeButton.setEnabled(false);        
		panel_1.add(removeButton, strings[68]);
		
		ActionButton settingsButton = new ActionButton("", strings[40], 32, strings[39]);
		settingsButton.addActionListener(e -> {
			settingsDialog.setVisible(true);
		});
		panel_1.add(settingsButton, strings[81]);
		
		clearButton = new ActionButton("", strings[15], 32, strings[71]);

		clearButton.addActionListener(e -> {
			fileTable.clear();
			outputPath = null;
		});
		checkButton = new ActionButton("", strings[95], 32, strings[90]);
		checkButton.addActionListener(e -> {
			checkDuplicates();
		});

		panel_1.add(checkButton, strings[87]);
		panel_1.add(clearButton, strings[22]);
		
		JPanel panel_4 = new JPanel();
		panel_4.setLayout(new MigLayout(strings[24], strings[49], strings[41]));
		
		JPanel panel_5 = new JPanel();
		frame.getContentPane().add(panel_5, strings[65]);
		panel_5.setLayout(new MigLayout(strings[24], strings[50], strings[55]));
		
		fileTable = new FileListPanel();
		
		fileTable.getTable().getSelectionModel().addListSelectionListener(new SelectionListener2(this));
		
		JScrollPane scrollPane = new JScrollPane(fileTable.getTable());		
		scrollPane.setViewportView(fileTable.getTable());
		
		fileTable.hideColumn(ColumnId.FILEPATH.getIndex());
		fileTable.hideColumn(ColumnId.FILEEXT.getIndex());
		fileTable.hideColumn(ColumnId.ID.getIndex());
		fileTable.hideColumn(ColumnId.STATE.getIndex());
		
		fileTable.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setPreferredWidth(40);
		fileTable.getTable().getColumnModel().getColumn(ColumnId.FILETYPE.getIndex()).setMaxWidth(40);
		fileTable.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setPreferredWidth(100);
		fileTable.getTable().getColumnModel().getColumn(ColumnId.FILENAME.getIndex()).setMaxWidth(400);
		fileTable.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setPreferredWidth(150);
		fileTable.getTable().getColumnModel().getColumn(ColumnId.STATUS.getIndex()).setMaxWidth(400);
		fileTable.getTable().getColumnModel().getColumn(ColumnId.COMMENT.getIndex()).setPreferredWidth(150);
		panel_5.add(scrollPane, strings[72]);

		if (showExtraButton) {
			JButton extraButton = new JButton(strings[61]);
			extraButton.setEnabled(false);
			extraButton.addActionListener(e -> {});
			frame.getContentPane().add(extraButton, strings[109]);
		}
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(UIManager.getBorder(strings[47]), strings[66], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_4.add(panel_2, strings[57]);
		panel_2.setLayout(new MigLayout(strings[24], strings[73], strings[2]));
		pageNumberBox = new JCheckBox(strings[86]);
		pageNumberBox.addActionListener(e -> {
			updateCheckBoxes();
		});
		
		panel_2.add(pageNumberBox, strings[17]);
		prefixBox = new JCheckBox(strings[116]);
		prefixBox.addActionListener(e -> {
			updateCheckBoxes();	
		});
		prefixBox.setSelected(true);
		panel_2.add(prefixBox, strings[16]);
		suffixBox = new JCheckBox(strings[91]);
		suffixBox.addActionListener(e -> {
			updateCheckBoxes();
		});
		
		panel_2.add(suffixBox, strings[37]);
		dedupeBox = new JCheckBox(strings[88]);
		dedupeBox.addActionListener(e -> {
			updateCheckBoxes();
		});
		
		
		panel_2.add(dedupeBox, strings[8]);
		startSpinner = new JSpinner();
		panel_2.add(startSpinner, strings[29]);
		startSpinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));
		startSpinner.addChangeListener(new SpinnerListener(this));
		
		
		sortCheck = new JCheckBox(strings[96]);
		sortCheck.addActionListener(e -> {
			updateCheckBoxes();
		});
		
		panel_2.add(sortCheck, strings[97]);
		
		ascendingButton = new JRadioButton(strings[117]);
		ascendingButton.addActionListener(e -> {
			updateCheckBoxes();
		});		
		ascendingButton.setSelected(true);
		panel_2.add(ascendingButton, strings[0]);
		
		descendingButton = new JRadioButton(strings[69]);
		descendingButton.addActionListener(e -> {
			updateCheckBoxes();
		});
		panel_2.add(descendingButton, strings[3]);
		
		templateField = new JTextField();
		templateField.addKeyListener(new TemplateKeyListener(this));
		templateField.setHorizontalAlignment(SwingConstants.RIGHT);
		templateField.setText(strings[31]);
		panel_2.add(templateField, strings[85]);
		templateField.setColumns(10);
		
		panel_4.add(new JLabel(strings[93]), strings[115]);
		frame.getContentPane().add(panel_4, strings[19]);
		outputField = new JTextField();
		panel_4.add(outputField, strings[59]);
		outputField.setColumns(10);
		
		browseButton = new JButton(strings[108]);
		browseButton.addActionListener(e -> {
			Path p = this.chooseOutputFolder();
			outputField.setText((p == null) ? "" : p.resolve(strings[32]).toString());
		});
		panel_4.add(browseButton, strings[99]);
		
		JPanel panel_3 = new JPanel();
		frame.getContentPane().add(panel_3, strings[54]);
		panel_3.setLayout(new MigLayout(strings[24], strings[51], strings[12]));
		
		statusLabel = new JLabel(strings[44]);		
		panel_3.add(statusLabel, strings[30]);
		
		runButton = new IconToggleButton(strings[52], strings[92], 32, strings[75]);
		runButton.setText(strings[13]);
		panel_3.add(runButton, strings[110]);
		runButton.setFont(new Font(strings[46], Font.BOLD, 11));
		runButton.addActionListener(e -> {
			int almostEnd = getMode();
			if (!runButton.isSelected()) {
				cancelRun();
				if (almostEnd == 0) {
					return;
				}
			}
			startProcessing();
		});
						
		new FileDropTarget(frame.getContentPane(), new DropListener(this));        	        	
	
		progressBar = new ProgressBar(false);
		progressBar.configure(true, false, false, "", 0);
		
		panel_3.add(progressBar, strings[6]);
		
		warningLabel = new JLabel(strings[107]);
		warningLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		warningLabel.setVisible(false);
		panel_3.add(warningLabel, strings[20]);

		settingsDialog = new OptionsDialog2(frame);
	}

	public void updateRemoveTooltip(JTable table) {
		int act = getMode();
		int numberOfRows = table.getSelectedRows().length;
		int gateway = act;
		removeButton.setEnabled(false);
		if (numberOfRows > 0) {
			removeButton.setEnabled(true);
			if (numberOfRows > 1) {
				removeButton.setToolTipText(strings[36] + numberOfRows + strings[14]);
				if (gateway == 0) {
					return;
				}
			}
			removeButton.setToolTipText(strings[25]);
			if (gateway == 0) {
				return;
			}
		}
		removeButton.setToolTipText(strings[53]);
	}
	
	public void removeSelectedRows() {
		removeButton.setEnabled(false);
		int[] selectedRows = fileTable.getTable().getSelectedRows();
		// rows shift up after each removal
		int w = 0;
		if (fileTable.getTable().getSelectedRows().length > 0) {
			for (int val : selectedRows) {
				int row = val - w;
				fileTable.removeRow(row);
				w++;	
			}
		}
		if (fileTable.getTable().getRowCount() == 0) {
				outputPath = null;
		}
	}
	
	public void updateCheckBoxes() {
		int ik = getMode();
		if (!prefixBox.isSelected() && !suffixBox.isSelected() && !dedupeBox.isSelected()) {
			pageNumberBox.setSelected(true);
			pageNumberBox.setEnabled(false);
			if (ik != 0) {
				pageNumberBox.setEnabled(true);
			}
		} else {
			pageNumberBox.setEnabled(true);
		}
		updateRows();
	}
	
	public void updateRows() {
		int start = (Integer) startSpinner.getValue();
		for (int w = 0; w < fileTable.getRowCount(); w++) {
			ScanRow row = (ScanRow) fileTable.getRow(w);
			int indx = w + start;	
			int sortDirection = 0;
			
			if (sortCheck.isSelected()) {
				sortDirection = (ascendingButton.isSelected()) ? -1 : 1;
			}
								
			String newName = row.buildOutputName(indx, 
					pageNumberBox.isSelected(),
					prefixBox.isSelected(),
					suffixBox.isSelected(),
					dedupeBox.isSelected(),
					sortDirection,
					templateField.getText());
			row.setIndex(indx);
			row.setOutputName(newName);
		}
		checkDuplicates();
		fileTable.refresh();
	}
	
	private void checkDuplicates() {	
		markDuplicateNames();	
		markDuplicatePositions();
	}
	
	public void setInputsEnabled(boolean busy) {
		if (busy) {
			outputField.setEnabled(false);
			outputField.setEditable(false);
			browseButton.setEnabled(false);
			clearButton.setEnabled(false);
			checkButton.setEnabled(false);	
		} else {
			outputField.setEnabled(true);
			outputField.setEditable(true);
			browseButton.setEnabled(true);
			clearButton.setEnabled(true);
			checkButton.setEnabled(true);
		}
	}

	private void scanDirectory(Path directory, String extension) {
		try {
			directory = directory.toAbsolutePath();
			if (!extension.startsWith(strings[11])) {
				extension = strings[83] + extension;
			}
			FileWalker vft = new FileWalker(extension);
			Files.walkFileTree(directory, vft);
			vft.finish();
			
			outputPath = Paths.get(outputField.getText());
			int start = (Integer) startSpinner.getValue();
			
			start += fileTable.getRowCount();
			for (String pathName : vft.paths) {
				File f = new File(pathName);
				start += addFile(f, start);
			}
			startRun();
		} catch (IOException e) {
			Log.logger.debug(Log.stackTrace(e));
		}
	}
	
	public void addFiles(File[] files) {
		int start = (Integer) startSpinner.getValue();
		start += fileTable.getRowCount();
		for (File f : files) {
			start += addFile(f, start);
		}
		startRun();
	}

	private int addFile(File file, int id) {
		int identifier = id;
		int added = 0;
		if (file.exists()) {
			String basename = FilenameUtils.getBaseName(file.getName());
			String extension = FilenameUtils.getExtension(file.getName());
			FileType fileType = FileType.UNDEFINED;
			if (extension.equalsIgnoreCase(strings[102])) {
				fileType = FileType.PTX;
			} 
			if (extension.equalsIgnoreCase(strings[101])) {
				fileType = FileType.PANO;
			}
			if (extension.equalsIgnoreCase(strings[5])) {
				fileType = FileType.E57RGBBW;
			}
			if (fileType == FileType.UNDEFINED) {
				return added;
			}
			String newName = basename;
			Path filePath = file.toPath().getParent();
			filePath = filePath.toAbsolutePath();
			if (outputPath == null) {
				outputPath = filePath.resolve(strings[89]);
				outputField.setText(outputPath.toString());
			} else if (!outputField.getText().equalsIgnoreCase(outputPath.toString())) {
				outputField.setText(outputPath.toString());
			}
			if (fileType == FileType.E57RGBBW) {
				boolean dualScan = settingsDialog.getOptions().flag;
			
				E57Reader e57r = E57Reader.open(file, dualScan);
				for (ScanPoint scan : e57r.getScans()) {
										
					ScanRow entry2 = new ScanRow(fileTable, file, scan.getId(), newName, identifier, dualScan);
					identifier = id + added;
										
					int sortDirection = 0;					
					if (sortCheck.isSelected()) {
						sortDirection = (ascendingButton.isSelected()) ? -1 : 1;
					}
					
					newName = entry2.buildOutputName(identifier, pageNumberBox.isSelected(),
							prefixBox.isSelected(),
							suffixBox.isSelected(),
							dedupeBox.isSelected(),
							sortDirection,
							templateField.getText());
					entry2.setIndex(identifier);
					entry2.setOutputName(newName);
					
					fileTable.addRow(entry2);
					added++;
				}
			}
		}
		return added;
	}

	// mark rows with duplicate output names
	// disable run button if there are duplicate names
	private void markDuplicateNames() {
		int im = getMode();
		int limit = 0;
		for (int aa = 0; aa < fileTable.getRowCount(); aa++) {
			FileEntry entry = fileTable.getRow(aa);
			FileEntry temp2 = fileTable.findDuplicate(entry.getOutputName(),
				ColumnId.OUTPUTNAME.getIndex(), entry);
			if (temp2 != null) {
				limit ++;
				
				if (entry.getStatus() != RowStatus.DUPLICATENAME.getCode()) {
					entry.setStatus(RowStatus.DUPLICATENAME.getCode());	
				}
				if (temp2.getStatus() != RowStatus.DUPLICATENAME.getCode()) {
					temp2.setStatus(RowStatus.DUPLICATENAME.getCode());	
				}
			} else {
				if (entry.getStatus() == RowStatus.DUPLICATENAME.getCode()) {
					entry.setStatus(RowStatus.READY.getCode());		
				}
			}
		}			
		
		if (limit > 0) {
			runButton.setEnabled(false);
			if (im == 0) {
				return;
			}
		}
		runButton.setEnabled(true);
	}
	
	// mark rows sharing a position and select them in the table
	private void markDuplicatePositions() {
		int integer = 0;
		for (int aa = 0; aa < fileTable.getRowCount(); aa++) {
			FileEntry entry = fileTable.getRow(aa);
			if (entry.getStatus() == RowStatus.DUPLICATEPOSITION.getCode()) {
				entry.setStatus(RowStatus.READY.getCode());
			}
		}

		for (int aa = 0; aa < fileTable.getRowCount(); aa++) {
			FileEntry entry = fileTable.getRow(aa);
			
			String data = entry.getPosition();
			
			if (!data.equals(strings[100])) {
				if (entry.getStatus() != RowStatus.DUPLICATEPOSITION.getCode()) {
					FileEntry temp2 = fileTable.findDuplicate(data,
						ColumnId.POSITION.getIndex(), entry);
					if (temp2 != null) {
						integer ++;
						
						if (temp2.getStatus() != RowStatus.DUPLICATEPOSITION.getCode()) {
							temp2.setStatus(RowStatus.DUPLICATEPOSITION.getCode());
						}
					}
				}
			}					
		}
		if (integer > 0) {
			fileTable.getTable().clearSelection();	
			for (int aa = 0; aa < fileTable.getRowCount(); aa++) {
				FileEntry entry = fileTable.getRow(aa);
				if (entry.getStatus() == RowStatus.DUPLICATEPOSITION.getCode()) {
					fileTable.getTable().addRowSelectionInterval(aa, aa);
				}
			}				
		}
	}
    
    private Path chooseFolder(Path startFrom) {
		File directory = startFrom.toFile();
		FileChooserDialog fc;  
		fc = new FileChooserDialog();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setCurrentDirectory(directory);
		fc.setDialogTitle(Messages2.getString(strings[94]));
		fc.setApproveButtonText(strings[10]);

		File chosenDirectory = null;
		int returnVal = fc.showOpenDialog(frame);
		switch(returnVal) {
        case JFileChooser.APPROVE_OPTION:
        	if (fc.getSelectedFile() != null) {
       			chosenDirectory = (fc.getSelectedFile().exists()) ? fc.getSelectedFile() :
				new File(fc.getSelectedFile().getParent());
       		}
        	break;
        case JFileChooser.CANCEL_OPTION:
        default:
        	break;
		}

		fc.removeAll();
		fc.setVisible(false);
		
		if (chosenDirectory == null) {
			return null;
		} else {
			return chosenDirectory.toPath();
		}
	}

	private static File[] chooseFiles(File startFrom, String patternExtension, String description) {
		File[] chosenFiles = null;
		JFileChooser fc;
		fc = new JFileChooser(startFrom);
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
        Object upString = strings[63];
        
		// before the dialog is shown
		fc.getActionMap().get(upString).actionPerformed(null);
        
		fc.setMultiSelectionEnabled(true);
		fc.setFileFilter(new PatternFileFilter(patternExtension, description));
        
		int result = fc.showOpenDialog(fc);
		if (result == JFileChooser.APPROVE_OPTION) {
			chosenFiles = fc.getSelectedFiles();
		}
		return chosenFiles;
	}

	private File[] chooseDefaultFiles() {
		if (lastDirectory == null) {
			lastDirectory = FileSystemView.getFileSystemView().getRoots()[0].listFiles()[0];
		}
		return chooseFiles(lastDirectory, strings[28], strings[1]);
	}
			
	private Path chooseOutputFolder() {
		outputPath = Paths.get(outputField.getText());
		Path p = outputPath;
		Path chosen = chooseFolder(outputPath);
		if (chosen != null) {
			p = chosen.toAbsolutePath();
		}
		return p;
	}
	
	private void startRun() {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		runButton.setEnabled(false);
		runButton.setText(strings[43]);

		ExportWorker metaworker = new ExportWorker(settingsDialog.getOptions(), fileTable, progressBar);
		metaworker.addPropertyChangeListener(progressBar);
		PropertyMap pm = new PropertyMap();
		
		metaworker.setOnFinished(() -> {
			System.out.println(strings[42]);
			fileTable.refresh();
			checkDuplicates();
			int gf = fileTable.getRowCount();
			statusLabel.setText(strings[48] + gf);	
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			runButton.setEnabled(true);
			runButton.setText(strings[74]);
		});
		metaworker.execute();
	}

	private void startProcessing() {
		setInputsEnabled(true);
		warningLabel.setVisible(true);
		
		outputPath = Paths.get(outputField.getText());
		
		String rawPath =  new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath()).getAbsolutePath();
		String localPath =  rawPath.replace(strings[34], " ");
		Path logpath = Paths.get(localPath.substring(0, localPath.lastIndexOf(File.separator))).resolve(strings[104]);
		
		Log.init(logpath);
		
		int cc = getModeCode();
		runButton.setEnabled(false);
		
		runButton.setText(strings[27]);
		URL urlOn = getClass().getClassLoader().getResource(strings[106]);
		runButton.setIcon(IconLoader2.load(urlOn, 32));
		runButton.setRolloverIcon(IconLoader2.load(urlOn, 38));
		
		index = 0;
		progressBar.setProgress(0);
		currentRow = fileTable.getRow(index);
	
		int myNumber = index + 1;
		int totalNumber = fileTable.getRowCount();
		statusLabel.setText(strings[82] + myNumber + strings[84] + totalNumber);
		
		boolean exist = true;
		
		if (!outputPath.toFile().exists()) {
			exist = outputPath.toFile().mkdirs();	
		}	
		
		// if folder does not exist and can't be created, then exit method
		if (!exist) {
			
			String outString = outputPath.toString();
			statusLabel.setText(strings[35] + outString);
			if (cc != 0) {
				return;
			}
		}
		
		worker = new FileTransferTask(currentRow, currentRow.getProgressListener(), outputPath);	
		worker.addPropertyChangeListener(currentRow.getProgressListener());
			
		worker.setDescription(strings[103] + currentRow.getFilePath().toString() + strings[60] + outputPath,
			outputPath);
		PropertyMap pm = new PropertyMap();
		worker.setOnFinished(() -> {
			onStepFinished(pm);
		});
		
		worker.execute();
	}
	
	public void onStepFinished(PropertyMap pm) {
		int step = getModeCode();
		
		if ((currentRow != null) && (currentRow.getStatus() > 0)) {
			
			currentRow.setStatus(100);			
		}
		fileTable.refresh();
		if (runButton.isSelected()) {
			index++;
			int percentComplete = (int) (100.0F * index / fileTable.getRowCount());
			progressBar.setProgress(percentComplete);
			currentRow = fileTable.getRow(index);
			if (step == 0) {
				currentRow = null;
			}
		} else {
			currentRow = null;
		}
		
		if (currentRow != null) {
			int q = index + 1;
			
			int totalNumber = fileTable.getRowCount();
			statusLabel.setText(strings[70] + q + strings[38] + totalNumber);
			if (worker != null) {
				worker = null;
			}
			Path op = null;
			if (outputField.isVisible()) {
				op = outputPath;
			}
			worker = new FileTransferTask(currentRow, currentRow.getProgressListener(), op);
			worker.addPropertyChangeListener(currentRow.getProgressListener());
			
			PropertyMap pm2 = new PropertyMap();
			worker.setOnFinished(() -> {
				onStepFinished(pm2);
			});
			worker.execute();
			if (step != 0) {
				fileTable.refresh();
				return;	
			}
		}
		System.out.println(strings[113]);
		setInputsEnabled(false);
		runButton.setEnabled(true);
		runButton.setSelected(false);
		runButton.setText(strings[114]);
		URL urlOn = getClass().getClassLoader().getResource(strings[111]);
		
		runButton.setIcon(IconLoader2.load(urlOn, 32));
		runButton.setRolloverIcon(IconLoader2.load(urlOn, 38));
		
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		String str = strings[76];
		
		statusLabel.setText(str);
		
		fileTable.refresh();
	}
		
	public void cancelRun() {
			worker.cancel(true);
	}
	
	public static void setMode(int aa) {
		mode = aa;
	}

	public static int getMode() {
		return mode;
	}
	
	public static int getModeCode() {
		
		return (getMode() == 0) ? 81 : 0;
	}
	
	private static final String[] strings;
	
	// decodes the string table
	static {
		String[] table = new String[118];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int offset = -1;
		setMode(0);
		outer: while (true) {
			int key = 44;
			offset++;
			if (packed.isEmpty()) break;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int limit = charCount;
				char[] buffer = chars;
				int chunkKey = key;
				int decoding;
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						if (limit <= pos) {
							String decoded = new String(buffer).intern();
							switch (currentStage) {
								case 0:
									table[count++] = decoded;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									strings = table;
									emptyBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
									break outer;
								default:
									table[count++] = decoded;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u000b';
									offset = -1;
									break;
							}
							key = 15;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int mixKey = chunkKey;
					char[] target = buffer;
					int charIndex = pos;
					while (true) {
						char ch = target[charIndex];
						int salt;
						switch (pos % 7) {
							case 0:
								salt = 98;
								break;
							case 1:
								salt = 116;
								break;
							case 2:
								salt = 12;
								break;
							case 3:
								salt = 104;
								break;
							case 4:
								salt = 5;
								break;
							case 5:
								salt = 33;
								break;
							default:
								salt = 49;
								break;
						}
						target[charIndex] = (char) (ch ^ (mixKey ^ salt));
						pos++;
						if (chunkKey != 0) {
							decoding = 1;
							break;
						}
						mixKey = chunkKey;
						target = buffer;
						charIndex = chunkKey;
					}
				}
			}
		}
	}
}
