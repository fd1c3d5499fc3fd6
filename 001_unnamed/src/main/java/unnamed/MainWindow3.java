/*
 * A Swing window that scans a chosen directory with FolderScanner, can load a four-field text file
 * of per-file criteria into entryMap, and then checks each scanned file against those criteria
 * when the run button is pressed. The scanner and entryMap fields are the shared state:
 * loadDirectory replaces the scanner, loadFile rebuilds entryMap, and validateEntries,
 * processEntries and populateTable read the results of both. Those readers therefore assume a
 * directory has already been loaded. pathValid gates the run button and the choosers' start
 * directory. Several loops and branches take a different path when the flow state read from
 * MainFrame5 is not zero.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MainWindow3 extends JFrame 
	{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the parent component for every file chooser and message dialog opened below.
	 */
	private static 	MainWindow3 	instance 	= null;

	/**
	 * Looked up by index throughout for labels, layout constraints, property keys and messages.
	 * The static initializer below fills it once.
	 */
	private static final String[] STRINGS;

	// decodes the string table from its encoded blobs
	static {
		String[] table = new String[119];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = '6';
		int pos = -1;
		int key = 68;
		boolean lastBlob = false;

		while (true) {
			pos++;
			if (blob.isEmpty()) break;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;

			do {
				int mask;

				switch (idx % 7) {
					case 0:
						mask = 19;
						break;
					case 1:
						mask = 93;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 120;
						break;
				}

				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);

			table[count++] = new String(chars).intern();
			pos += chunkLength;

			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}

			if (lastBlob)
				break;

			blob = "";
			blobLength = "".length();
			chunkLength = '\n';
			pos = -1;
			key = 26;
			lastBlob = true;
		}

		STRINGS = table;
	}

	/**
	 * Test-type tokens that processEntries compares against each entry's test type. emptyValue
	 * lets an entry with a blank test type behave like keepValue.
	 */
	private String 	anyValue 	= STRINGS[7],
			keepValue 	= STRINGS[31],
			emptyValue 	= "";

	/**
	 * Holds the scan of the last directory that loadDirectory accepted. Each accepted directory
	 * replaces it, so the readers of getResults only ever see one directory's files.
	 */
	private FolderScanner	scanner = null;

	/**
	 * Rebuilt by each loadFile call. It is keyed by the upper-cased first field of each line, and
	 * each value is a PropertyMap holding that line's four fields.
	 */
	private PropertyMap entryMap;

	private JPanel 				contentPanel;
	private JTextField 			dirField;
	JTextField 					fileField;
	private final ButtonGroup 	typeGroup 	= new ButtonGroup();
	/**
	 * Set to true only when loadDirectory resolves a real path with a root. It enables the run
	 * button and lets choosers start in the scanned directory.
	 */
	private boolean 			pathValid 	= false;
	private char 				decimalSeparator = '.';
	private Config 				progress;
	private JLabel 				statusLabel;
	private File 				selectedFile = null;
	private JRadioButton 		fileOption;
	private JRadioButton 		dirOption;
	private JPanel 				buttonPanel;
	private JButton 			chooseButton;
	private JButton 			runButton;
	private JPanel 				optionsPanel;
	private JPanel 				filterPanel;
	private static FileChooser 	fileChooser;
	private JLabel 				filterLabel;
	private JRadioButton 		plainSeparatorOption;
	private JRadioButton 		noSeparatorOption;
	private JRadioButton 		tabOption;
	private JRadioButton 		customOption;
	private JTextField 			customSeparatorField;
	private JPanel 				separatorPanel;
	private JLabel 				messageLabel;
	private final ButtonGroup 	separatorGroup 	= new ButtonGroup();
	private JCheckBox 			overrideCheck;
	private JTextField 			overrideField;
	private JPanel 				leftPanel;
	private JSplitPane 			splitPane;
	private JPanel 				rightPanel;
	FileTableModel2 resultTable;
	private JScrollPane 		tableScroll;
	private JButton 			resetButton;




	/**
	 * Theme properties must be set before the look and feel is installed. If installation fails,
	 * the failure is logged at debug level and the window opens with the default look.
	 */
	public static void main(String[] args) {
		Properties aProperties = new Properties();

		aProperties.put(STRINGS[105], "");
		aProperties.put(STRINGS[14], STRINGS[81]);
		aProperties.put(STRINGS[115], STRINGS[71]);
		aProperties.put(STRINGS[82], STRINGS[71]);
		aProperties.put(STRINGS[79], STRINGS[72]);
		aProperties.put(STRINGS[17], STRINGS[9]);
		aProperties.put(STRINGS[45], STRINGS[27]);

		try	{
			AluminiumLookAndFeel.setTheme(aProperties);
			UIManager.setLookAndFeel(STRINGS[21]);
		} catch (Exception e) {
			AppLog.logger.debug(AppLog.stackTrace(e));
		}

		AppLog.info(STRINGS[4]);

		MainWindow3 frame = new MainWindow3();
		frame.setVisible(true);
	}


	/**
	 * Builds a split pane with the directory, options and button panels on the left and the result
	 * table on the right. The constructor ends in the disabled state that a new window needs until
	 * a directory is loaded.
	 */
	public MainWindow3() {

		setIconImage(Toolkit.getDefaultToolkit().getImage(MainWindow3.class.getResource(STRINGS[69])));
		setTitle(STRINGS[63]);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 1005, 757);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", STRINGS[50], STRINGS[34]));

		String borderText 				= STRINGS[86];


		splitPane = new JSplitPane();
		contentPanel.add(splitPane, STRINGS[62]);

		leftPanel = new JPanel();
		splitPane.setLeftComponent(leftPanel);
		leftPanel.setLayout(new MigLayout("", STRINGS[84], STRINGS[116]));

		JPanel topPanel = new JPanel();
		leftPanel.add(topPanel, STRINGS[10]);
		topPanel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[5]), STRINGS[61], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		Border tBorder = ComponentStyler.createBorder(Color.BLUE,borderText);
		@SuppressWarnings("unused")
		DropSupport ds1 = new DropSupport(topPanel, tBorder, true, this::setDirectoryFromFiles);
		topPanel.setLayout(new MigLayout("", STRINGS[80], STRINGS[68]));

		statusLabel = new JLabel(STRINGS[19]);
		topPanel.add(statusLabel, STRINGS[102]);

		// Read before building so it can be incremented and written back at the end if diagnostics
		// are pending.
		int state = MainFrame5.getFlowState();
		progress = new Config();
		topPanel.add(progress, STRINGS[47]);
		// Hidden at first; the same component is handed to every FolderScanner that loadDirectory
		// creates.
		progress.setVisible(false);

		dirField = new JTextField();
		dirField.setFont(new Font(STRINGS[16], Font.PLAIN, 10));
		topPanel.add(dirField, STRINGS[12]);

		dirField.setColumns(10);
		dirField.addKeyListener(new DirKeyListener(this));

		chooseButton = new JButton(STRINGS[78]);

		chooseButton.addActionListener((ActionEvent arg0) -> chooseDirectory());

		topPanel.add(chooseButton, STRINGS[40]);

		overrideCheck = new JCheckBox(STRINGS[53]);

		// Toggling the override rescans the directory at once, so adding or removing the prefix
		// takes effect on the scan results without reselecting the directory.
		overrideCheck.addActionListener((ActionEvent arg0) -> {
								 overrideField.setEnabled(overrideCheck.isSelected());
								 loadDirectory();
							});
								
		topPanel.add(overrideCheck, STRINGS[51]);

		overrideField = new JTextField();
		// Starts disabled, so loadDirectory ignores its preset text until the checkbox is ticked.
		overrideField.setEnabled(false);
		overrideField.setText(STRINGS[2]);
		topPanel.add(overrideField, STRINGS[26]);

		overrideField.setColumns(10);

		optionsPanel = new JPanel();
		leftPanel.add(optionsPanel, STRINGS[52]);
		optionsPanel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[76]), STRINGS[103], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		optionsPanel.setLayout(new MigLayout("", STRINGS[23], STRINGS[65]));

		Border oBorder = ComponentStyler.createBorder(Color.BLUE,borderText);
		@SuppressWarnings("unused")
		DropSupport ds2 = new DropSupport(optionsPanel, oBorder, true, this::handleDrop);

		separatorPanel = new JPanel();
		separatorPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		optionsPanel.add(separatorPanel, STRINGS[99]);
		separatorPanel.setLayout(new MigLayout(STRINGS[59], STRINGS[109], STRINGS[67]));

		dirOption = new JRadioButton(STRINGS[92]);
		separatorPanel.add(dirOption, STRINGS[28]);

		dirOption.addActionListener((ActionEvent arg0) -> updateControls());

		// dirOption and fileOption share typeGroup, so only one can be selected. Starting in
		// directory mode makes updateControls disable the filter panel.
		typeGroup.add(dirOption);
		dirOption.setSelected(true);

		fileOption = new JRadioButton(STRINGS[93]);
		fileOption.setToolTipText("");

		fileOption.addActionListener((ActionEvent arg0) -> updateControls());

		typeGroup.add(fileOption);

		optionsPanel.add(fileOption, STRINGS[70]);

		messageLabel = new JLabel(STRINGS[112]);
		optionsPanel.add(messageLabel, STRINGS[49]);

		filterPanel = new JPanel();

		optionsPanel.add(filterPanel, STRINGS[6]);
		filterPanel.setLayout(new MigLayout("", STRINGS[3], STRINGS[97]));

		filterLabel = new JLabel(STRINGS[39]);
		filterPanel.add(filterLabel, STRINGS[113]);

		fileField = new JTextField();

		fileField.setFont(new Font(STRINGS[100], Font.PLAIN, 10));
		filterPanel.add(fileField, STRINGS[74]);

		fileField.setColumns(10);
		fileField.addKeyListener(new FileKeyListener(this));

		JButton fileChooserButton = new JButton(STRINGS[96]);

		fileChooserButton.addActionListener((ActionEvent arg0) -> chooseInputFile());

		filterPanel.add(fileChooserButton, STRINGS[111]);

		plainSeparatorOption = new JRadioButton(STRINGS[110]);
		// Plain is the default separator choice. loadFile reads whichever button of separatorGroup
		// is selected when it runs, not when the button is clicked.
		separatorGroup.add(plainSeparatorOption);
		plainSeparatorOption.setSelected(true);
		filterPanel.add(plainSeparatorOption, STRINGS[15]);

		noSeparatorOption = new JRadioButton(STRINGS[55]);
		separatorGroup.add(noSeparatorOption);
		filterPanel.add(noSeparatorOption, STRINGS[15]);

		tabOption = new JRadioButton(STRINGS[43]);
		separatorGroup.add(tabOption);
		filterPanel.add(tabOption, STRINGS[15]);

		customOption = new JRadioButton(STRINGS[13]);
		separatorGroup.add(customOption);

		filterPanel.add(customOption, STRINGS[15]);

		customSeparatorField = new JTextField();
		customSeparatorField.setFont(new Font(STRINGS[100], Font.BOLD, 11));
		customSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
		filterPanel.add(customSeparatorField, STRINGS[15]);

		customSeparatorField.setColumns(10);

		// The whole options panel stays disabled until loadDirectory enables the two mode buttons.
		ComponentStyler.setEnabledAll(optionsPanel,false);

		buttonPanel = new JPanel();
		leftPanel.add(buttonPanel, STRINGS[41]);
		buttonPanel.setLayout(new MigLayout("", STRINGS[85], STRINGS[24]));

		runButton = new JButton(STRINGS[117]);
		buttonPanel.add(runButton, STRINGS[10]);

		// Whether file mode is selected becomes the validate flag. In directory mode no entry file
		// is consulted and every scanned entry is tested with empty criteria.
		runButton.addActionListener((ActionEvent arg0) -> processEntries(fileOption.isSelected()));

		JButton quitButton = new JButton(STRINGS[75]);
		buttonPanel.add(quitButton, STRINGS[104]);

		quitButton.addActionListener((ActionEvent arg0) -> System.exit(0));

		// Enabled only once loadDirectory or updateControls sees a valid path.
		runButton.setEnabled(false);

		resetButton = new JButton(STRINGS[36]);

		resetButton.addActionListener(new ResetActionListener(this));

		leftPanel.add(resetButton, STRINGS[70]);

		rightPanel = new JPanel();
		splitPane.setRightComponent(rightPanel);
		rightPanel.setLayout(new MigLayout("", STRINGS[83], STRINGS[25]));

		tableScroll = new JScrollPane();

		rightPanel.add(tableScroll, STRINGS[10]);

		resultTable 							= new FileTableModel2();
		resultTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
		JScrollPane scrollTable = new JScrollPane(resultTable.getTable());
		scrollTable.setViewportView(resultTable.getTable());

		// These seven columns are hidden; the table shows only the remaining ones.
		resultTable.hideColumn(ColumnId.FILETYPE.getIndex());
		resultTable.hideColumn(ColumnId.FILEPATH.getIndex());
		resultTable.hideColumn(ColumnId.FILEEXT.getIndex());
		resultTable.hideColumn(ColumnId.ID.getIndex());
		resultTable.hideColumn(ColumnId.POSITION.getIndex());
		resultTable.hideColumn(ColumnId.STATE.getIndex());
		resultTable.hideColumn(ColumnId.COMMENT.getIndex());

		tableScroll.setViewportView(resultTable.getTable());

		overrideField.addKeyListener(new OverrideKeyListener(this));

		AppLog.info(STRINGS[44]);

		// Static and shared by both choosers, so the directory set for one dialog carries over to
		// the next.
		fileChooser = new FileChooser();

		updateControls();

		decimalSeparator = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();

		// A pending diagnostic raises the shared flow state by one. This changes the branching of
		// the later methods that read getFlowState.
		if(Diagnostics.getPending() != null)
			{
			state++;
			MainFrame5.setFlowState(state);
			}
}





/**
 * Enables the filter panel and message label only in file mode, and makes the run button mirror
 * pathValid. The label is reset because processEntries replaces it with a summary.
 */
private void updateControls()
	{
	ComponentStyler.setEnabledAll(filterPanel, fileOption.isSelected());

	messageLabel.setEnabled(fileOption.isSelected());

	runButton.setEnabled(pathValid);
	runButton.setText(STRINGS[77]);
	}




/**
 * Only the first dropped item is used. An empty array, or a path that does not exist, leaves the
 * field and the scan unchanged.
 */
private void setDirectoryFromFiles(File[] files)
	{
	if (files.length > 0)
		{
		File file = files[0];

		if (file.exists())
			{
			String str = file.getAbsolutePath();

			dirField.setText(str);
			loadDirectory();
			}
		}
	}




/**
 * pathValid is cleared first, so any failure below leaves the run button disabled and the mode
 * buttons off. toRealPath follows links and throws IOException for a path it cannot resolve. In
 * that case root stays null and the method returns false. For example, an existing directory
 * /data/in resolves to root "/", so it is scanned and the method returns true.
 */
final boolean loadDirectory() {
	pathValid = false;

	statusLabel.setText(STRINGS[107]);
	statusLabel.setFont(new Font(STRINGS[100], Font.PLAIN, 11));
	statusLabel.setForeground(Color.BLACK);

	String path = dirField.getText();
	File file = new File(path);

	if (file.exists()) {
		Path root = null;

		try {
			root = Paths.get(path).toRealPath().getRoot();
		} catch (IOException e1) {
			AppLog.logger.debug(AppLog.stackTrace(e1));
		}

		if (root != null) {
			System.out.println(root);
			pathValid = true;

			if (scanner != null) {
				scanner = null;
			}

			String prefix = null;

			// The prefix is passed only when the override is enabled and has text; otherwise the
			// scanner gets null.
			if (overrideField.isEnabled()) {
				if (!overrideField.getText().equals("")) {
					prefix = overrideField.getText();
				}
			}

			// A new scanner replaces the old one, so the results of a previously scanned directory
			// are dropped.
			scanner = new FolderScanner(file, statusLabel, prefix, progress);

			scanner.scan(file);

			selectedFile = file;
		}
	}

	// Runs on both outcomes, so a failed load disables the controls that a previous success
	// enabled.
	runButton.setEnabled(pathValid);
	runButton.setText(STRINGS[77]);
	optionsPanel.setEnabled(pathValid);
	dirOption.setEnabled(pathValid);
	fileOption.setEnabled(pathValid);

	updateControls();

	return pathValid;
}


/**
 * The digit 5 is appended to the format prefix from the table. Locale.ROOT keeps the output
 * independent of the user's locale, unlike decimalSeparator.
 */
private String formatNumber(Double doubleValue)
	{
	return String.format(Locale.ROOT, STRINGS[33]+5+"", doubleValue);    
	}


/**
 * When the current path is valid, the dialog opens there. If the approved selection does not
 * exist, its parent directory is loaded instead. Cancelling or an error changes nothing.
 */
private void chooseDirectory()
	{
	if(pathValid)
		{
		File file = new File(dirField.getText());

		if(file.exists())
			fileChooser.setCurrentDirectory(file);	
		}

	fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	fileChooser.setDialogTitle(STRINGS[114]);

	File file = null;

	switch(fileChooser.showOpenDialog(instance))
		{
		case JFileChooser.APPROVE_OPTION:

			if(fileChooser.getSelectedFile() != null)
				{
				if(fileChooser.getSelectedFile().exists())
					file = fileChooser.getSelectedFile();
					else
					file = new File(fileChooser.getSelectedFile().getParent());

				dirField.setText(file.getAbsolutePath());

				loadDirectory();
				}
		break;

			case JFileChooser.CANCEL_OPTION:
				break;

			case JFileChooser.ERROR_OPTION:
				break;
		}
	}


/**
 * Drops of zero files or of more than one file are ignored.
 */
private void handleDrop(File[] files) {
	if (files.length == 1) {
		selectInputFile(files[0]);
	}
}


/**
 * The red message is set before the existence check, so a missing file leaves only that message
 * and changes nothing else. setSelected does not fire the mode button's action listener, so the
 * filter panel is re-enabled by validateEntries rather than by updateControls.
 */
private void selectInputFile(File file)
	{
	messageLabel.setText(STRINGS[8]);
	messageLabel.setForeground(Color.RED);
	messageLabel.setFont(new Font(STRINGS[100], Font.BOLD, 11));

	if(file.exists())
		{
		String str = file.getAbsolutePath();

		fileField.setText(str);
		fileOption.setSelected(true);

		loadFile(file);

		validateEntries();

		runButton.setEnabled(pathValid);
		runButton.setText(STRINGS[77]);
		}
	}


/**
 * The start directory is the parent of the typed file if that parent exists, otherwise the scanned
 * directory when pathValid is true. Failing both, the chooser keeps its previous directory.
 */
private void chooseInputFile()
	{
	File file 		= null;
	String fName 	= "";

	if(!fileField.getText().equals(""))
		{
		file = new File(fileField.getText());
		if(file.getParent() != null && new File(file.getParent()).exists())
			fName = file.getParent();
		}

	if(fName.equals("") && pathValid)
		{
		file = new File(dirField.getText());

		if(file.exists())
			fName = file.getAbsolutePath();
		}

	if(!fName.equals(""))
		fileChooser.setCurrentDirectory(new File(fName));		

	fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	fileChooser.setDialogTitle(STRINGS[90]);

	file = null;

	switch(fileChooser.showOpenDialog(instance))
		{
		case JFileChooser.APPROVE_OPTION:

			if(fileChooser.getSelectedFile() != null)
				{
				// Both branches keep the selection, so a name that does not exist is still passed
				// to loadFile. There, FileReader throws and the catch block logs the exception.
				if(fileChooser.getSelectedFile().exists())
					file = fileChooser.getSelectedFile();
					else
					file = fileChooser.getSelectedFile();

				fileField.setText(file.getAbsolutePath());

				loadFile(file);
				validateEntries();
				}
			break;

		case JFileChooser.CANCEL_OPTION:
			break;

		case JFileChooser.ERROR_OPTION:
			break;
		}
	}




/**
 * With state zero, the first selected separator option ends the selection. With any other state
 * the later checks still run. Because separatorGroup allows only one selected button, the
 * resulting separator is the same either way.
 */
private void loadFile(File file)
	{
	int flowState = MainFrame5.getFlowState(),
	state 	= flowState;
	String separator = "";

	selection:
		{
		if(noSeparatorOption.isSelected())
			{
			separator = "";
			if(state == 0)
				break selection;
			}

		if(plainSeparatorOption.isSelected())
			{
			separator = "";
			if(state == 0)
				break selection;
			}

		if(tabOption.isSelected())
			{
			separator = "\t";
			if(state == 0)
				break selection;
			}

		// String.split treats this text as a regular expression, so characters such as | or . take
		// their regex meaning.
		if(customOption.isSelected())
			separator = customSeparatorField.getText();
		}

	if(separator.equals(""))
		separator = "";

	// Only lines that split into exactly four parts are stored. split drops trailing empty
	// strings, so with a tab separator "a\tb\tc\t" yields three parts and is rejected, while
	// "a\tb\tc\td" is stored under key "A".
	int fields 	= 4;

	if(entryMap != null)
		entryMap = null;

	entryMap = new PropertyMap();

	try	{
		FileReader fr = new FileReader(file);
		BufferedReader bReader = new BufferedReader(fr);

		String line;

		while((line = bReader.readLine()) != null) 
			{
			String[] lineItems = line.split(separator);

			if(lineItems.length == fields)
				{
				String	filename 	= lineItems[0].trim().toUpperCase(),
				title				= lineItems[1].trim(),
				status				= lineItems[2].trim(),
				page_limit			= lineItems[3].trim();

				PropertyMap fileMap = new PropertyMap();

				fileMap.put(STRINGS[18], filename);
				fileMap.put(STRINGS[106], title);
				fileMap.put(STRINGS[98], status);
				fileMap.put(STRINGS[42], page_limit);

				// A repeated file name replaces the earlier line's entry.
				entryMap.put(filename, fileMap);

				// With state zero, a stored line skips the error dialog. With any other state,
				// every line, valid or not, reaches the dialog below, and reading continues.
				if(state == 0)
					continue;
				}

			// Shows the separator in use so the user can see why the field count did not match.
			JOptionPane.showMessageDialog(instance, STRINGS[89]+separator+STRINGS[11], STRINGS[0], JOptionPane.ERROR_MESSAGE);

			// a malformed line stops the reading
			if(state == 0)
				break;
			}

		bReader.close();	
		bReader 	= null;
		fr.close();	
		fr 			= null;
		}
		catch(Exception e)
		{
		// Entries read before the exception remain in entryMap.
		AppLog.logger.error(STRINGS[108]+e);
		AppLog.logger.error(AppLog.stackTrace(e));
		}
	}








/**
 * Compares the loaded entries and the scan results in both directions. Entries with no scanned
 * file go to errorList, and scanned files with no entry go to fileErrorList. Keys are compared
 * exactly, and loadFile upper-cases entry names, so a scanned key must also be upper-case to
 * match.
 */
@SuppressWarnings("unchecked")
private void validateEntries()
	{
	int flowState = MainFrame5.getFlowState();

	ComponentStyler.setEnabledAll(filterPanel, false);

	String errorList 				= "",
			fileErrorList 	= "";

	PropertyMap fileResults = scanner.getResults();
	Set entrySet 					= entryMap.entrySet();
	Iterator entryIterator 	= entrySet.iterator();
	int state 						= flowState;

	// with a non-zero state the first element is taken without checking
	boolean checkNext = state == 0;

	while(!checkNext || entryIterator.hasNext())
		{
		checkNext = true;

		Map.Entry<String, Object>  set 	= (Map.Entry<String, Object>) entryIterator.next();
		String filePath			= set.getKey();

		if(!fileResults.containsKey(filePath))
			{
			errorList += filePath+"\n";

			AppLog.logger.error(STRINGS[1]+filePath+STRINGS[30]);
			}		
		}

	Set resultSet 								= fileResults.entrySet();
	Iterator resultIterator 				= resultSet.iterator();

	checkNext = state == 0;

	while(!checkNext || resultIterator.hasNext())
		{
		checkNext = true;

		Map.Entry<String, Object>  set 	= (Map.Entry<String, Object>) resultIterator.next();
		String filePath					= set.getKey();

		if(!entryMap.containsKey(filePath))
			{
			fileErrorList += filePath+"\n";

			AppLog.logger.error(STRINGS[60]+filePath+STRINGS[32]);
			}

		}

	if(!errorList.equals("") || !fileErrorList.equals(""))
		{
		String message = "";

		if(!errorList.equals(""))
			message += STRINGS[56]+errorList+STRINGS[91];

		if(!fileErrorList.equals(""))
			message += STRINGS[95]+fileErrorList+STRINGS[91];

		JOptionPane.showMessageDialog(instance, message, STRINGS[101], JOptionPane.WARNING_MESSAGE);

		// Reports the number of scanned files, then the number of loaded entries.
		messageLabel.setText(STRINGS[64]+resultSet.size()+STRINGS[29]+entrySet.size());

		messageLabel.setForeground(Color.RED);
		messageLabel.setFont(new Font(STRINGS[100], Font.BOLD, 12));

		// With state zero, the method returns and leaves the red warning showing. Otherwise it
		// falls through, and the success text below overwrites it.
		if(state == 0)
			{
			messageLabel.setEnabled(true);

			ComponentStyler.setEnabledAll(filterPanel, true);

			return;
			}
		}

	messageLabel.setText(STRINGS[88]+entrySet.size()+STRINGS[118]);
	messageLabel.setForeground(FontStyles.WARNING_COLOR);
	messageLabel.setFont(new Font(STRINGS[100], Font.BOLD, 12));

	messageLabel.setEnabled(true);
	ComponentStyler.setEnabledAll(filterPanel, true);
	}






/**
 * For each scanned file, decides whether it passes the entry's criteria, counts the files that
 * pass, and collects in errorList those that FileWalker.isExcluded does not exclude. When validate
 * is false, the three criteria strings keep their initial empty values. An empty test type equals
 * emptyValue, so every file passes.
 */
@SuppressWarnings("unchecked")
private void processEntries(boolean validate)
	{
	int flowState 			= MainFrame5.getFlowState(),
	state 					= flowState;
	ScanEntry fileMap		= null;
	String skippedList 		= "",
			errorList 		= "",
			filePath 		= "",
			propertyName 	= "",
			testType 		= "",
			keepAnyString 	= "";
	int processed 			= 0;

	ComponentStyler.setEnabledAll(filterPanel, false);

	Set resultSet 			= scanner.getResults().entrySet();
	Iterator fileIterator 	= resultSet.iterator();

	// with a non-zero state the first element is taken without checking
	boolean checkNext = state == 0;

	while(!checkNext || fileIterator.hasNext())
		{
		checkNext = true;

		Map.Entry<String, Object>  set = (Map.Entry<String, Object>) fileIterator.next();

		filePath 		= set.getKey();		
		fileMap 		= (ScanEntry)set.getValue();

		boolean proceed 	= false;

		// In validate mode, a scanned file without a matching entry skips this block and is logged
		// as skipped below.
		if(!validate || entryMap != null && entryMap.containsKey(filePath))
			{
			if(validate)
				{
				PropertyMap testMap = (PropertyMap) entryMap.get(filePath);

				// These variables are declared outside the loop, but in validate mode they are
				// overwritten for each file.
				propertyName 	= testMap.getOrDefault(STRINGS[20], "");
				testType 	= testMap.getOrDefault(STRINGS[22], "");
				keepAnyString 	= testMap.getOrDefault(STRINGS[38], "");
				}

			PropertyMap properties = fileMap.getProperties();

			matching:
				{
				// When the property exists, the file passes if the test type is keepValue or
				// empty, if the value is empty and the test type is anyValue, or if the value
				// equals the test type. With a non-zero state, the break after a pass does not
				// fire, so the later checks still run. A mismatch at the equality test then leaves
				// the block without another assignment.
				if(properties.containsKey(propertyName))
					{
					if(testType.equals(keepValue) || testType.equals(emptyValue))
						{
						proceed = true;
						if(state == 0)
							break matching;
						}

					String searchResult = properties.getOrDefault(propertyName, "");

					if(searchResult.equals("") && testType.equals(anyValue))
						{
						proceed = true;
						if(state == 0)
							break matching;
						}

					if(!searchResult.equals(testType))
						break matching;

					proceed = true;
					if(state == 0)
						break matching;
					}

				// A file that lacks the property passes only for the keepValue or empty test
				// types.
				if(testType.equals(keepValue) || testType.equals(emptyValue))
					proceed = true;
				}

			if(!proceed)
				continue;

			// Counts every file that passed matching, including those that isExcluded then drops.
			++processed;

			if(FileWalker.isExcluded(fileMap.getFile(), propertyName, keepAnyString, false))
				continue;

			errorList += filePath+"\n";

			// With a non-zero state, a file added to errorList also falls through into
			// skippedList.
			if(state == 0)
				continue;
			}

		skippedList += filePath+"\n";

		AppLog.logger.error(STRINGS[46]+filePath+STRINGS[94]);
		}

	if(!errorList.equals(""))
		{
		String message = STRINGS[66]+errorList+STRINGS[54];

		JOptionPane.showMessageDialog(instance, message, STRINGS[57], JOptionPane.WARNING_MESSAGE);
		}

	// The summary replaces the run button's text and disables the button. updateControls restores
	// both once the mode or directory changes.
	String message = STRINGS[48]+processed+STRINGS[73]+resultSet.size()+STRINGS[58];

	runButton.setText(message);
	runButton.setEnabled(false);
	runButton.setFont(new Font(STRINGS[100], Font.BOLD, 12));

	ComponentStyler.setEnabledAll(filterPanel, true);
	}






/**
 * Adds one row to resultTable for each scanned result, using the result key as the name, an
 * undefined file type and fixed default values. It is driven by flowMarker rather than
 * getFlowState, and its check is the reverse of the other loops: a non-zero offset uses a plain
 * hasNext loop.
 */
@SuppressWarnings("unchecked")
final void populateTable() {
	int flagOffset 	= MainFrame5.flowMarker();
	PropertyMap fileResults = scanner.getResults();

	int	recordCount = 0;

	Set resultSet = fileResults.entrySet();
	ArrayList<Progress> rows = new ArrayList<>();

	Iterator resultIterator = resultSet.iterator();

	int state = flagOffset;

	// with a zero offset the first element is taken without checking
	boolean checkNext = state != 0;

	while (!checkNext || resultIterator.hasNext()) {
		checkNext = true;

		Map.Entry<String, ScanEntry> set = (Map.Entry<String, ScanEntry>) resultIterator.next();

		String fileName = set.getKey();
		ScanEntry fileMap = set.getValue();
		int id = 1;
		FileType fileType = FileType.UNDEFINED;

		File file 		= fileMap.getFile();

		Progress pvm 	= new Progress(resultTable, file, fileType, fileName, 0, -1, "");

		resultTable.addRow(pvm);
		recordCount++;

	}

}






public void onTableChanged(JTable table) {
	int[] selRows = null;
	selRows = table.getSelectedRows();

}

public void onReset() {
}




/**
 * With full set, a header is written first, then eight tab-separated fields for each selected row.
 * Otherwise each row contributes only its file name. Each row ends with the same separator from
 * the table. With no selection, the clipboard is left unchanged.
 */
public void copyRowsToClipboard(boolean full) {
	Progress pvm;

	int[] selectedRows = resultTable.getTable().getSelectedRows();

	int flowState = MainFrame5.getFlowState(),
	state 	= flowState;

	if (resultTable.getTable().getSelectedRows().length > 0) {
		StringBuilder sb = new StringBuilder();

		if (full) {
			sb.append(STRINGS[35] + STRINGS[87]);
		}

		int idx = 0;

		// with a non-zero state the first row is taken without checking
		boolean checkNext = state == 0;

		while (!checkNext || idx < selectedRows.length) {
			checkNext = true;

			int row = selectedRows[idx];

			pvm = resultTable.getRow(row);

			sb.append((full 
					? pvm.getName() + "\t" + pvm.getPath() + "\t" + pvm.getFileName() + "\t" + pvm.getFormat() + "\t" + pvm.getExtension() + "\t"
							+ pvm.getPosition() + "\t" + pvm.getId() + "\t" + pvm.getState() 
							: pvm.getFileName()) 
					+ STRINGS[37]);
			idx++;
		}

		StringSelection stringSelection = new StringSelection(sb.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
	}

}





}
