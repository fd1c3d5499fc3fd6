/*
 * Runs a Swing window in which the user picks a directory by typing, browsing or dropping it,
 * scans it with a DirectoryScanner, optionally loads a delimited records file, and checks the
 * scanned files against those records. openPath acts as the gate: it sets validPath and replaces
 * scanner, and reportMismatches, validateRecords and populateTable all read scanner, so a
 * successful scan must come first. loadRecordsFile fills records keyed by the upper-cased first
 * field of each line. reportMismatches compares that key set with the scan, and validateRecords
 * runs FileVerifier on the entries whose type matches. A flag read from MainWindow changes
 * delimiter choice, error handling and loop entry in several methods, and all UI text and property
 * keys come from the static strings table.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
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

public class FileImportFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
	/**
	 * Parent component passed to every dialog and chooser opened below; declared with a null
	 * initial value.
	 */
	private static FileImportFrame frame = null;

	// String constants
	private 				String 		defaultMarker = strings[39], noneMarker = strings[4], emptyMarker = "";
	/**
	 * Read once when the frame is built; the constructor increments it and hands it back to
	 * MainWindow.setMode when Diagnostics.getActive() returns non-null.
	 */
	private 	int 				mode = MainWindow.getModeCode();

    /**
     * Result of the latest directory scan; openPath replaces it, and reportMismatches,
     * validateRecords and populateTable read its entries, so a scan must have run before any of
     * them.
     */
    private 	DirectoryScanner 	scanner = null;
    private 	PropertyMap 		records; // Record properties keyed by the first field of each line
    private 	JPanel 				contentPanel;
	private 	final ButtonGroup 	modeGroup = new ButtonGroup();
	private 	JTextField 			pathField;
	JTextField 							secondPathField;
	/**
	 * Starts as '.' and is replaced at the end of the constructor by the default locale's decimal
	 * separator.
	 */
	private 	char 				decimalSeparator =  '.';
	private 	ProgressBar 		progressBar;
	private 	JLabel 				statusLabel;
	private 	File 				lastDirectory = null;
	private 	JRadioButton 		customModeBtn;
	private 	JRadioButton 		defaultModeBtn;
	private 	JPanel 				panelBottom;
	private 	JButton 			btnBrowse;
	private 	JButton 			btnAction;
	private 	JPanel 				panelOptions;
	/**
	 * Static, so one chooser is shared by every frame instance and each constructor call replaces
	 * it; browseDirectory and browseInputFile reset its selection mode and title before each use.
	 */
	private 	static FileChooser 	fileChooser;
	private 	JLabel 				formatLabel;
	private 	JRadioButton 		rdbtnMs;
	private 	JRadioButton 		rdbtnUnused;
	private 	JRadioButton 		rdbtnTab;
	private 	JRadioButton 		rdbtnCustom;
	private 	JTextField 			customFormatField;
	private 	JPanel 				modePanel;
	/**
	 * Keeps at most one of the four delimiter buttons selected, with rdbtnMs selected at start;
	 * loadRecordsFile reads which one is chosen.
	 */
	private final ButtonGroup 	delimitors = new ButtonGroup();
	private 	JCheckBox 			chckbxUseThisDirectory;
	private 	JTextField 			customDirPath;
	private 	JPanel 				leftPanel;
	private 	JSplitPane splitPane;
	private 	JPanel rightPanel;
	/**
	 * The constructor adds seven columns, populateTable appends one row per scanned entry, and
	 * copySelectedRows reads rows back by selected index.
	 */
	FileListPanel recordTable;
	private 	JScrollPane 		scrollPane;
	private 	JButton 			btnReset;

	/**
	 * Configures the look-and-feel theme from a property set, then opens a frame; if theme or
	 * look-and-feel setup throws, the exception is only logged at debug level and the frame still
	 * opens with whatever look and feel is current.
	 */
	public static void main(String[] args)
	{
		Properties props = new Properties();
		props.put(strings[33], "");
		props.put(strings[13], strings[40]);
		props.put(strings[19], strings[31]);
		props.put(strings[7], strings[31]);
		props.put(strings[85], strings[76]);
		props.put(strings[105], strings[110]);
		props.put(strings[72], strings[41]);
		try
		{
			AluminiumLookAndFeel.setTheme(props);
			UIManager.setLookAndFeel(strings[58]);
		}
		catch (Exception e)
		{
			Log.logger.debug(Log.formatException(e));
		}
		Log.logEvent(strings[56]);
		new FileImportFrame().setVisible(true);
	}

	/**
	 * Builds the whole window: a split pane whose left side holds directory selection, input-file
	 * options and action buttons, and whose right side holds the file table. The options panel
	 * starts disabled and the start button stays off until openPath accepts a directory.
	 */
	public FileImportFrame()
	{
		setIconImage(Toolkit.getDefaultToolkit().getImage(FileImportFrame.class.getResource(strings[68])));
		setTitle(strings[93]);
		// Closing the window ends the whole JVM, like the cancel button.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 1005, 757);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[46], strings[22]));

		String dragAndDropDesc = strings[71];

		
		 splitPane = new JSplitPane();
		contentPanel.add(splitPane, strings[36]);
		
		leftPanel = new JPanel();
		splitPane.setLeftComponent(leftPanel);
		leftPanel.setLayout(new MigLayout("", strings[90], strings[86]));
		
		JPanel panelFileSelect = new JPanel();
		leftPanel.add(panelFileSelect, strings[114]);
		panelFileSelect.setBorder(new TitledBorder(UIManager.getBorder(strings[115]), strings[95], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		// Drag & Drop
		Border dragAndDropBorder = ComponentUtil.createBorder(Color.BLUE, dragAndDropDesc);
		// Dropping onto the directory panel hands the items to loadDroppedFiles, which uses only
		// the first one.
		new FileDropTarget( panelFileSelect, dragAndDropBorder, true, files -> {
			loadDroppedFiles(files);
		} );
		panelFileSelect.setLayout(new MigLayout("", strings[49], strings[25]));

		// Create status display items
		JLabel lblStatus = this.statusLabel = new JLabel(strings[107]);
		panelFileSelect.add(lblStatus, strings[16]);
		progressBar = new ProgressBar();
		panelFileSelect.add(progressBar, strings[99]);
		// Hidden at first; the DirectoryScanner built in openPath receives this bar together with
		// the status label.
		progressBar.setVisible(false);

		// Create panel and dialog to choose the data directory
		JTextField txtPath2 = this.pathField = new JTextField();
		txtPath2.setFont(new Font(strings[5], Font.PLAIN, 10));
		panelFileSelect.add(txtPath2, strings[35]);
		txtPath2.setColumns(10);
		txtPath2.addKeyListener( new PathFieldKeyAdapter( this) );
		JButton btnBrowse2 = this.btnBrowse = new JButton(strings[20]);
		btnBrowse2.addActionListener(e -> {
			browseDirectory();
		}); // End lambda

		panelFileSelect.add(btnBrowse2, strings[92]);
		
		JCheckBox chckbxUseThisDirectory = this.chckbxUseThisDirectory = new JCheckBox(strings[70]);
		// Toggling the checkbox enables the exclusion field and rescans at once, because openPath
		// reads the exclusion text only while that field is enabled.
		chckbxUseThisDirectory.addActionListener(e -> {
			customDirPath.setEnabled( chckbxUseThisDirectory.isSelected() );
			openPath();
		}); // End lambda
		panelFileSelect.add(chckbxUseThisDirectory, strings[66]);

		JTextField transPormedFilePath = this.customDirPath = new JTextField();
		// Starts disabled, so openPath ignores its text until the checkbox is ticked.
		transPormedFilePath.setEnabled(false);
		transPormedFilePath.setText(strings[23]);
		panelFileSelect.add(transPormedFilePath, strings[96]);
		transPormedFilePath.setColumns(10);
		
		// Options group
		JPanel panelInput = this.panelOptions = new JPanel();
		leftPanel.add(panelInput, strings[51]);
		panelInput.setBorder(new TitledBorder(UIManager.getBorder(strings[113]), strings[29], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelInput.setLayout(new MigLayout("", strings[73], strings[26]));
		// Dropping onto the options panel sets the records input file; dropInputFile ignores drops
		// of more than one item.
		new FileDropTarget( panelInput, ComponentUtil.createBorder(Color.BLUE, dragAndDropDesc), true, f -> { dropInputFile(f); } );

		// Choose mode: Default or custom
		JPanel panelModes = this.modePanel = new JPanel();
		panelModes.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelInput.add(panelModes, strings[81]);
		panelModes.setLayout(new MigLayout(strings[63], strings[3], strings[60]));

		JRadioButton defaultModeBtn = this.defaultModeBtn = new JRadioButton(strings[32]);
		panelModes.add(defaultModeBtn, strings[37]);
		// Both mode buttons call updateControls so the format panel's enabled state follows the
		// selected mode.
		defaultModeBtn.addActionListener(e -> { updateControls(); } );
		modeGroup.add(defaultModeBtn);
		defaultModeBtn.setSelected(true);

		JRadioButton customModeBtn = this.customModeBtn = new JRadioButton( strings[43]);
		customModeBtn.setToolTipText("");
		customModeBtn.addActionListener(e -> { updateControls(); } );
		modeGroup.add(customModeBtn);
		panelInput.add(customModeBtn, strings[57]);
		
		JLabel lblFileFormat = this.messageLabel = new JLabel(strings[1]);
		panelInput.add(lblFileFormat, strings[30]);

		JPanel panelCustomSettings = this.formatPanel = new JPanel();
		panelInput.add(panelCustomSettings, strings[9]);
		panelCustomSettings.setLayout(new MigLayout("", strings[97], strings[112]));
		
		JLabel lblFileFormat2 = this.formatLabel = new JLabel(strings[54]);
		panelCustomSettings.add(lblFileFormat2, strings[84]);
		
		JTextField filePath2 = this.secondPathField = new JTextField();
		filePath2.setFont(new Font(strings[5], Font.PLAIN, 10));
		panelCustomSettings.add(filePath2, strings[27]);
		filePath2.setColumns(10);
		filePath2.addKeyListener( new InputFieldKeyAdapter( this ));
		JButton btnClear2 = new JButton(strings[80]);
		// This button opens the input-file chooser.
		btnClear2.addActionListener(e -> { browseInputFile(); } );
		panelCustomSettings.add(btnClear2, strings[103]);
		
		// Radio buttons for choosing field delimitor format
		JRadioButton rdbtnMs2 	= this.rdbtnMs 			= new JRadioButton( strings[74] );
		delimitors.add(rdbtnMs2);
		// Selected from the start so loadRecordsFile finds a delimiter choice even before the user
		// picks one.
		rdbtnMs2.setSelected(true);
		panelCustomSettings.add(rdbtnMs2, strings[116]);
		
		JRadioButton rdbtnUnused2 = this.rdbtnUnused 	= new JRadioButton( strings[109]);
		delimitors.add(rdbtnUnused2);
		panelCustomSettings.add(rdbtnUnused2, strings[116]);
		
		JRadioButton rdbtnMs3 = this.rdbtnTab = new JRadioButton( strings[47] );
		delimitors.add(rdbtnMs3);
		panelCustomSettings.add(rdbtnMs3, strings[116]);
		
		JRadioButton rdbtnCustom2 = this.rdbtnCustom = new JRadioButton( strings[42] );
		delimitors.add(rdbtnCustom2);
		panelCustomSettings.add(rdbtnCustom2, strings[116]);
		
		JTextField textField = this.customFormatField = new JTextField();
		textField.setFont(new Font(strings[5], Font.BOLD, 11));
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		panelCustomSettings.add(textField, strings[116]);
		textField.setColumns(10);
		
		// Disables every component inside the options panel, mode buttons included; openPath
		// re-enables the mode buttons once a directory is accepted.
		ComponentUtil.setEnabledRecursive(panelInput, false);

		JPanel panelActions = this.panelBottom = new JPanel();
		leftPanel.add(panelActions, strings[78]);
		panelActions.setLayout(new MigLayout("", strings[44], strings[11]));

		JButton btnStart = this.btnAction = new JButton(strings[64]);
		panelActions.add(btnStart, strings[114]);

		// Do action button
		btnStart.addActionListener(e -> { validateRecords( customModeBtn.isSelected() ); } );
		JButton btnCancel = new JButton(strings[87]);
		panelActions.add(btnCancel, strings[69]);
		// Cancel terminates the JVM directly.
		btnCancel.addActionListener(e -> System.exit(0) );
		btnAction.setEnabled(false);
		
		btnReset = new JButton(strings[94]);
		btnReset.addActionListener( new ResetActionListener( this ));
		leftPanel.add(btnReset, strings[57]);
		
		
		// Add JPanel
		
		 rightPanel = new JPanel();
		splitPane.setRightComponent(rightPanel);
		rightPanel.setLayout(new MigLayout("", strings[62], strings[38]));

		// Add table panel
		JScrollPane scrollPane2 = this.scrollPane = new JScrollPane();
		rightPanel.add(scrollPane2, strings[114]);
		
		recordTable = new FileListPanel();
		// Selection changes in the table are forwarded to TableSelectionListener, which receives
		// this frame.
		recordTable.getTable().getSelectionModel().addListSelectionListener( new TableSelectionListener( this ) );
		
		new JScrollPane( recordTable.getTable() ).setViewportView( recordTable.getTable() );
		// Table columns
		recordTable.addColumn( ColumnId.FILETYPE.getTitle() );
		recordTable.addColumn( ColumnId.FILEPATH.getTitle() );
		recordTable.addColumn( ColumnId.FILEEXT.getTitle() );
		recordTable.addColumn( ColumnId.ID.getTitle() );
		recordTable.addColumn( ColumnId.POSITION.getTitle() );
		recordTable.addColumn( ColumnId.STATE.getTitle() );
		recordTable.addColumn( ColumnId.COMMENT.getTitle() );
		
		// This scroll pane, added to the right panel, is the one that shows the table.
		scrollPane2.setViewportView( recordTable.getTable() ) ;
		
		// End setup table
		
		customDirPath.addKeyListener( new CustomDirKeyAdapter( this ));
		Log.logEvent( strings[48] );
		fileChooser = new FileChooser();
		// Must run after btnAction, formatPanel and messageLabel exist, since updateControls
		// dereferences all three.
		updateControls();
		// Reads the default locale's separator, for example ',' under a German default locale and
		// '.' under an English one.
		decimalSeparator = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator(); // Character to use as decimal separator
		
		if( Diagnostics.getActive() != null)
		{
			// Pre-increment: the incremented value is both stored in mode and passed to
			// MainWindow.setMode.
			MainWindow.setMode( ++mode );
		}
	}
	
	/**
	 * Syncs widgets with the current mode and scan result: the format panel and message label are
	 * enabled only in custom mode, and the start button is enabled exactly when validPath is true,
	 * with its text reset each time.
	 */
	private void updateControls()
	{
		ComponentUtil.setEnabledRecursive( formatPanel, customModeBtn.isSelected() );
		messageLabel.setEnabled(customModeBtn.isSelected());
		btnAction.setEnabled( validPath );
		btnAction.setText( strings[64] );
	}
	
	/**
	 * Uses only the first dropped item and only when it exists on disk; further items are ignored
	 * and an empty drop does nothing.
	 */
	private void loadDroppedFiles(File [] droppedItems)
	{
		if( droppedItems.length > 0 )
		{
			File dropped = droppedItems[0];
			if( dropped.exists() )
			{
				String path = dropped.getAbsolutePath();
				pathField.setText( path );
				this.openPath();
			}
		}// End of if
	} // End of loadDropped files(File[])
	
	/**
	 * Opens the path in the path field and scans it with a <code>DirectoryScanner</code>
	 * @return validPath
	 */
	final boolean openPath()
	{
		// Reset first so every exit below that does not reach a successful scan leaves the path
		// marked invalid.
		validPath = false;

		statusLabel.setText( strings[98] );
		statusLabel.setFont(new Font( strings[28], Font.PLAIN, 11));
		statusLabel.setForeground(Color.BLACK);

		// Try to create file path and open it
		String filePath = pathField.getText();
		File f = new File(filePath);
		if (f.exists())
		{
			Path root = null;
			try
			{
				// toRealPath resolves the path against the file system and throws IOException when
				// it cannot, which leaves root null; an existing path that cannot be resolved is
				// therefore rejected.
				root = Paths.get( filePath ).toRealPath().getRoot();
			}
			catch (IOException e)
			{
				Log.logger.debug( Log.formatException(e) );
			}
			if (root != null)
			{
				System.out.println( root );
				validPath = true;
				// The old scanner is dropped and a new one built, so entries from a previous
				// directory do not mix with the new scan.
				if( scanner != null ) scanner = null; // Clear the scanner
				// Files & folders to exclude
				String exclude = null;
				// Exclusion text is passed only when the field is enabled (checkbox ticked) and
				// not blank; otherwise the scanner gets null.
				if (customDirPath.isEnabled() && !customDirPath.getText().equals(""))
					exclude = customDirPath.getText();
				scanner = new DirectoryScanner( f, statusLabel, exclude, progressBar);
				scanner.scan( f );
				lastDirectory = f;
			}
		}
		// These run whether or not a scan happened, so a failed open disables the start and mode
		// buttons.
		btnAction.setEnabled( validPath );
		btnAction.setText( strings[8] );

		// setEnabled on the panel does not cascade to its children, so the mode buttons are
		// switched one by one.
		panelOptions.setEnabled( validPath );
		defaultModeBtn.setEnabled( validPath );
		customModeBtn.setEnabled( validPath );
		
		// updateControls resets the start button text, replacing the text set just above.
		updateControls();
		return validPath;
	}
	/**
	 * Builds the pattern from a table string followed by the digit 5 and formats under
	 * Locale.ROOT, so the result does not vary with the default locale or with decimalSeparator.
	 */
	private String formatDouble(Double d)
	{
		String format = strings[65] + 5 + "";
		return String.format(Locale.ROOT, format, d);
	}
	/**
	 * Opens a directory-only chooser, starting in the current path when it was already accepted;
	 * on approval it writes the choice to the path field and rescans. A chosen entry that does not
	 * exist is replaced by its parent, and cancelling changes nothing since only APPROVE_OPTION is
	 * handled.
	 */
	private void browseDirectory() 
	{
		if( validPath )
		{
			File f = new File( pathField.getText() );
			if( f.exists() ) 
				fileChooser.setCurrentDirectory( f );
		}
		
		fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		fileChooser.setDialogTitle( strings[52] );
		File chosenDir = null;
		switch( fileChooser.showOpenDialog( frame ) )
		{
			case JFileChooser.APPROVE_OPTION: if( fileChooser.getSelectedFile() != null )
											  {
												if( fileChooser.getSelectedFile().exists() ) 
													chosenDir = fileChooser.getSelectedFile();
												else
													chosenDir = new File( fileChooser.getSelectedFile().getParent() );

												pathField.setText( chosenDir.getAbsolutePath() );
												this.openPath();
											  }
											  break;
		}
	} // End of browse()
	
	/**
	 * Accepts a drop only when exactly one item is dropped; zero or several items are ignored.
	 */
	private void dropInputFile(File [] droppedItems)
	{
		if( droppedItems.length == 1 )
		{
			this.setInputFile( droppedItems[0] );
		}
	}
	
	/**
	 * Shows a red status first; when the file exists, loading and comparing the records replaces
	 * that message. setSelected on the custom button does not fire its action listener, so this
	 * call does not run updateControls; the start button then follows validPath.
	 */
	private void setInputFile( File sourceRecords ) 
	{
		messageLabel.setText( strings[2] );
		messageLabel.setForeground( Color.RED );
		messageLabel.setFont( new Font( strings[5], Font.BOLD, 11 ));
		
		if( sourceRecords.exists() )
		{
			String path = sourceRecords.getAbsolutePath();
			secondPathField.setText( path );
			customModeBtn.setSelected( true );
			this.loadRecordsFile( sourceRecords );
			this.reportMismatches();
			btnAction.setEnabled( validPath );
			btnAction.setText( strings[64] );
		}
	}
	/**
	 * Picks the chooser's start directory: the parent of the current input path if that parent
	 * exists, otherwise the accepted scan directory, otherwise the chooser keeps its previous
	 * directory. Approving a file fills the input field, loads it and reports mismatches, but
	 * unlike setInputFile it does not select custom mode.
	 */
	private void browseInputFile() 
	{
		File fileTarget = null;
		String paths = "";
		if(!secondPathField.getText().equals( "" ))
		{
			File dir = new File( secondPathField.getText() );
			if( dir.getParent() != null && new File( dir.getParent() ).exists())
			{
				paths = dir.getParent();
			}
		}
		if( paths.equals( "" ) && validPath )
		{
			File f = new File( pathField.getText() );
			if( f.exists() )
			{
				paths = f.getAbsolutePath();
			}
			
		}
				
		if( !paths.equals( "" ) )
		{
			fileChooser.setCurrentDirectory( new File( paths ) );
		}
		
		fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fileChooser.setDialogTitle( strings[12] );
		switch( fileChooser.showOpenDialog( frame ) )
		{
			case JFileChooser.APPROVE_OPTION: 
											  if( fileChooser.getSelectedFile() != null )
											  {
												  if( fileChooser.getSelectedFile().exists() ) 
													  fileTarget = fileChooser.getSelectedFile();
												  else fileTarget = fileChooser.getSelectedFile();
												  secondPathField.setText( fileTarget.getAbsolutePath() );
												  this.loadRecordsFile( fileTarget );
												  this.reportMismatches();
											  }
											  break;
		}
	} // End of browseFile()
	
	/**
	 *  Loads and parses records (Property Map keyed by the first field of each line) and verifies the input file format
	 * @param recordsFilePath
	 */
	private void loadRecordsFile( File recordsFilePath ) 
	{
		// This flag changes both how the delimiter is chosen and how malformed lines are handled
		// below.
		int flag = MainWindow.getFlag();
		//delimitors
		String d = "";
		boolean chosen = false;
		
		// With flag 0 the first selected button fixes d and stops the later checks; otherwise
		// chosen stays false and later checks still run. Custom text goes to String.split as a
		// regular expression, so characters such as '|' or '.' act as regex operators.
		if( rdbtnUnused.isSelected() ) { d = ""; chosen = flag == 0; }
		if( !chosen && rdbtnMs.isSelected() ) { d =""; chosen = flag == 0; }
		if( !chosen && rdbtnTab.isSelected() ) { d ="\t"; chosen = flag == 0; }
		if( !chosen && rdbtnCustom.isSelected() ) d = customFormatField.getText();
		if( d.equals("") ) d = "";

		// Only lines splitting into exactly four fields are kept; for example with custom
		// delimiter ';' the line ' ab1 ;TYPE;ext;/p' gives key 'AB1', type 'TYPE', extension 'ext'
		// and path '/p'.
		int fields = 4;
		if( records != null ) records = null;
		// A fresh map on each load, so records from an earlier file do not linger.
		records = new PropertyMap();
		try
		{
			FileReader fs = new FileReader( recordsFilePath );
			BufferedReader br = new BufferedReader( fs );
			String line = null;
			while( (line = br.readLine() ) != null )
			{
				String [] fd = line.split( d );
				if( fd.length == fields )
				{
					int positi = 0;
					String barcode = fd[positi++].trim().toUpperCase(), fileType = fd[positi++].trim(), fileExtension = fd[positi++].trim(), filePath = fd[positi++].trim();
					PropertyMap em = new PropertyMap();
					
					em.putValue( strings[118], barcode );
					em.putValue( strings[106], fileType );
					em.putValue( strings[77], fileExtension );
					em.putValue( strings[50], filePath );
					
					records.putValue(barcode, em );
					// With flag 0 a well-formed line skips the error dialog; otherwise every line,
					// well-formed or not, reaches the dialog below.
					if( flag == 0 ) continue;
				}
				JOptionPane.showMessageDialog(FileImportFrame.frame,
									    strings[104] + d + strings[10], strings[88], JOptionPane.ERROR_MESSAGE);
				// With flag 0 the first malformed line shows one error and stops reading, keeping
				// the records collected so far; otherwise reading continues.
				if( flag == 0 ) break;
			} // End of while
			
			br.close(); fs.close();
		}
		catch (Exception e)
		{
			// Read failures are only logged; records keeps whatever was parsed before the failure.
			Log.logger.error(strings[0] + e );
			Log.logger.error(Log.formatException(e));
		}
		
	} // End of loadRecordsFile
	
	/**
	 * Compares the keys of records with the keys of the latest scan in both directions and
	 * collects each missing key on its own line. Both records and scanner must be set before this
	 * runs.
	 */
	private void reportMismatches()
	{
		int flag = MainWindow.getFlag();
		ComponentUtil.setEnabledRecursive( formatPanel, false );
		// Compare records to input data
		String missingData = "", dataWithoutEntry = "";
		PropertyMap data = scanner.getEntries();
		Set configEntries = records.entries();
		Iterator configIterator = configEntries.iterator();
		// With a nonzero flag the first pass is entered without consulting hasNext; the second
		// loop below does the same.
		boolean skipCheck = flag != 0;
		while( skipCheck || configIterator.hasNext() ) // Iterate over configured records
		{
			skipCheck = false;
			String k = (String) ((Map.Entry) configIterator.next()).getKey();
			if( !data.hasKey(k))
			{
				// Missing data from records
				missingData += k+"\n";
				Log.logger.error( strings[24] + k + strings[55] );
			}
		}
		// List data with missing entry in records
		Set dataEntries = data.entries();
		Iterator dataIterator = dataEntries.iterator();
		skipCheck = flag != 0;
		while( skipCheck || dataIterator.hasNext() )
		{
			skipCheck = false;
			String k = (String) ((Map.Entry) dataIterator.next()).getKey();
			if( !records.hasKey(k))
			{
				// Data without a record
				dataWithoutEntry += k+"\n";
				Log.logger.error( strings[108] + k + strings[101] );
			}
		}	
		
		// Show warning dialog
		if( !missingData.equals("") || !dataWithoutEntry.equals(""))
		{
			String message = "";
			if(!missingData.equals("") )
			{
				message += strings[14]
						   + missingData + strings[45];
			}
			if(!dataWithoutEntry.equals("") )
			{
				message += strings[6]
						  + dataWithoutEntry + strings[45];
			}
			JOptionPane.showMessageDialog( frame, message, strings[53],
									       JOptionPane.WARNING_MESSAGE);
			
			messageLabel.setText( strings[83]
					                 + dataEntries.size() +
								     strings[21]
					                 + configEntries.size());
			messageLabel.setForeground(Color.RED);
			messageLabel.setFont(new Font(strings[5], Font.BOLD, 12));
			// With flag 0 a mismatch ends here with the red count message; otherwise execution
			// falls through and the success message below replaces it.
			if( flag == 0 ) 
			{
				messageLabel.setEnabled( true );
				ComponentUtil.setEnabledRecursive( formatPanel, true );
				return;
			}
		}
		// Reached when both lists are empty, or after a mismatch with a nonzero flag.
		messageLabel.setText(strings[102] + configEntries.size() + strings[67]);
		messageLabel.setForeground(FontStyles.successColor);
		messageLabel.setFont(new Font(strings[5], Font.BOLD, 12));
		messageLabel.setEnabled( true );
		ComponentUtil.setEnabledRecursive( formatPanel, true );
	} // End of reportMismatches
	
	/**
	 * Status line for records loading; updateControls enables it only in custom mode.
	 */
	private JLabel messageLabel;
	/**
	 * True only after openPath resolved and scanned the current path; gates the start button and
	 * the choosers' start directories.
	 */
	private boolean validPath;
	/**
	 * Holds the delimiter and input-file controls, which are enabled or disabled together.
	 */
	private JPanel formatPanel;
	/**
	 * Checks each scanned entry against an expected type, extension and path, and runs
	 * FileVerifier on those whose type matches. In custom mode the expectations come from the
	 * record with the same key, and entries without a record are logged. Afterwards the start
	 * button shows how many entries were tested out of the scanned total and is disabled.
	 */
	private void validateRecords( boolean customRules )
	{
		int flag = MainWindow.getFlag();
		ComponentUtil.setEnabledRecursive( formatPanel, false );
		
		// Iterate through records checking for correctly formatted files specified in records
		String filesWithError = "", filesWithoutData = "";
		Set dataSet = scanner.getEntries().entries();
		// Initialize file expectations to default values - these are used when the user chooses to set format settings individually per file
		String expectedType = "", expectedExtension = "", expectedFilePath = "";
		int fileToTest = 0;
		Iterator iterator = dataSet.iterator();
		boolean skipCheck = flag != 0;
		while( skipCheck || iterator.hasNext() ) 
		{
			skipCheck = false;
			Map.Entry e = (Map.Entry) iterator.next();
			
			String FileFID = (String) e.getKey();
			
			FileEntry3 Element = (FileEntry3) e.getValue();

			// Entries are processed under default rules, or when a record exists for the key; with
			// custom rules and no record, control goes straight to the missing-data branch.
			if( !customRules || records != null && records.hasKey( FileFID ) )
			{
				// Get type & path from records if user specified rules are used
				if( customRules )
				{
					PropertyMap sampleRecord = (PropertyMap) records.getValue( FileFID ); // Expected Item
					expectedType = sampleRecord.getString( strings[34], "" );
					expectedExtension = sampleRecord.getString( strings[61], "" );
					expectedFilePath = sampleRecord.getString( strings[18], "" );
				} // otherwise the previous values are kept

				// Get actual item properties
				PropertyMap Info = Element.getProperties();
				
				// The expected type names a property key of the scanned entry. With that key
				// present, a match needs the expected extension to be none or empty, to equal the
				// property value, or to be defaultMarker while the value is empty.
				boolean fileTypeSpecified = Info.hasKey( expectedType );
				boolean typeMatches = false;
				if( fileTypeSpecified )
				{
					if( expectedExtension.equals(noneMarker) || expectedExtension.equals(emptyMarker)) 
					{
						typeMatches = true;
					}
					else
					{
						String actualType = Info.getString( expectedType, "" );
						if( actualType.equals("") && expectedExtension.equals(defaultMarker)) 
						{
							typeMatches = true;
						}	
						else
						{
							if( actualType.equals(expectedExtension) ) typeMatches = true;
						}
						
					}
				}
				
				// A none or empty expected extension matches even when the entry lacks the type
				// key; in default mode expectedExtension keeps its initial value, which equals
				// emptyMarker, so every entry passes this test.
				if( expectedExtension.equals(noneMarker) || expectedExtension.equals(emptyMarker))
				{
					typeMatches = true;
				}

				if( !typeMatches )
				{
					continue;
				}
				// Counts only entries that passed the type test, so the button text can show e.g.
				// 7 tested of 10 scanned.
				fileToTest++;
				boolean formatOK = FileVerifier.verify( Element.getFile(), expectedType, expectedFilePath, false );
				if( formatOK )
				{
					continue;
				}
				filesWithError += FileFID + "\n";
				// With flag 0 a failed file is recorded only as an error; otherwise it is also
				// recorded as missing data below.
				if( flag == 0 )
				{
					continue;
				}
			}

			// Missing data from FileList
			filesWithoutData += FileFID + "\n";
			Log.logger.error( strings[89] + FileFID
					+ strings[75]
					);
		} 
		if( !filesWithError.equals(""))
		{
			String message = strings[59] 
							 + filesWithError + strings[91];
			
			JOptionPane.showMessageDialog( frame, message, strings[111],
									       JOptionPane.WARNING_MESSAGE);
		}
		// The button doubles as a result display and stays disabled until updateControls, openPath
		// or setInputFile enables it again.
		btnAction.setText( strings[117] + fileToTest + strings[82]
	  		  			   + dataSet.size() +
	  		  			   strings[17] ); 
		btnAction.setEnabled(false);
		btnAction.setFont( new Font( strings[5], Font.BOLD, 12 ));
		ComponentUtil.setEnabledRecursive( formatPanel, true );
	}// End of check() 
	
	/**
	 * Appends one table row per scanned entry, built from the entry's file and key with
	 * FileType.UNDEFINED, position values 0 and -1 and an empty comment. Existing rows are not
	 * cleared first.
	 */
	final void populateTable()
	{
		// Populate table with items in list
		int flag = MainWindow.getModeCode();
		Set dataEntries = scanner.getEntries().entries();
		
		ArrayList<Map.Entry<String,Object>> s = new ArrayList<Map.Entry<String,Object>>();
		int i = 0;
		Iterator iterator = dataEntries.iterator();
		// Here the first pass is forced when the mode code is 0, the reverse of the flag test used
		// in the other loops.
		boolean skipCheck = flag == 0;
		while( skipCheck || iterator.hasNext() )
		{
			skipCheck = false;
			Map.Entry e = (Map.Entry) iterator.next();
			String fid = (String) e.getKey();
			FileEntry3 ge = (FileEntry3) e.getValue();
			boolean included = true;
			FileType ft = FileType.UNDEFINED;
			File file = ge.getFile();
			FileEntry fileEntry = new FileEntry( recordTable, file, ft, fid, 0, -1, "");
			recordTable.addRow( fileEntry );
			i++;
		}
	}
	
	public void countSelectedRows(JTable lineTable)
	{
		int selectedIndex = lineTable.getSelectedRows().length;
	}
	
	public void onReady()
	{
	}
	
	/**
	 * Copy selected table rows to clip-board
	 * @param includeHeaders Boolean flag - True if column headers and all columns should be copied.
	 */
	public void copySelectedRows( boolean includeHeaders )
	{
		// Get all rows selected
		int [] rows = recordTable.getTable().getSelectedRows();
		int flag = MainWindow.getFlag();
		// Nothing is copied when no rows are selected.
		if( recordTable.getTable().getSelectedRows().length > 0 )
		{
			StringBuilder s = new StringBuilder();
			// With headers, a header line precedes rows of eight tab-separated columns; without
			// them each row is just the file path, and every row ends with the same table
			// separator string.
			if( includeHeaders)
			{
				s.append( strings[15] + strings[79]);
			}
			int index = 0;
			boolean skipCheck = flag != 0;
			// With a nonzero flag the first row is entered without the index check.
			while( skipCheck || index < rows.length )
			{
				skipCheck = false;
				FileEntry fileInfo = recordTable.getRow( rows[index] );
				String rowData;
				if( includeHeaders )
				{
					rowData =  fileInfo.getTypeName() 
						+ "\t" + fileInfo.getFileName()
						+ "\t" + fileInfo.getFilePath()
						+ "\t" + fileInfo.getExtension()
						+ "\t" + fileInfo.getId()
						+ "\t" + fileInfo.getPosition()
						+ "\t" + fileInfo.getState()
						+ "\t" + fileInfo.getComment();
				}
				else
				{
					rowData = fileInfo.getFilePath();
				}
				s.append( rowData + strings[100] );
				index++;
			}
			StringSelection ss = new StringSelection( s.toString() );
			// A null owner means no notification when another application later replaces the
			// clipboard contents.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
		}
	}
	
	/**
	 * Table of every UI text and property key used above, filled once by the static initializer;
	 * instance fields such as defaultMarker read it, which works because class initialization
	 * finishes before any constructor runs.
	 */
	private static final String [] strings;

	// Decodes the string table
	static
	{
		// Walks a source string in chunks: the first chunk has a fixed starting length and each
		// later chunk's length is read from the character right after the previous chunk. Each
		// character is XORed with key ^ mask, the mask cycling through seven constants by position
		// within the chunk, and the result is interned into the next slot. When the first source
		// is used up, the loop switches once to a second source with a new key and starting
		// length, then stops.
		String[] table = new String[119];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '6';
		int pos = -1;
		int key = 107;
		boolean secondSource = false;
		while( true )
		{
			pos++;
			if (source.isEmpty()) break;
			char[] chars = source.substring( pos, pos + chunkLength ).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch( j % 7 )
				{
					case 0: mask = 29; break;
					case 1: mask = 116; break;
					case 2: mask = 28; break;
					case 3: mask = 53; break;
					case 4: mask = 22; break;
					case 5: mask = 78; break;
					default: mask = 10; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while( j < chars.length );
			table[count++] = new String( chars ).intern();
			pos += chunkLength;
			// pos now points one past the chunk; while still inside the source, that character is
			// the next chunk length and is stepped over by the pos++ at the top of the loop.
			if( pos < sourceLength )
			{
				chunkLength = source.charAt( pos );
				continue;
			}
			if( secondSource )
				break;
			source = "";
			sourceLength = "".length();
			chunkLength = '\u0014';
			pos = -1;
			key = 48;
			secondSource = true;
		}
		strings = table;
	}
}
