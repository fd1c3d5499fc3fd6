/*
 * Builds and runs a Swing window that takes an input directory and an output file, validates each
 * collected file and writes a report. main reads up to two optional path arguments, applies the
 * theme, then opens the frame. The constructor wires the chooser buttons, drop targets and the run
 * and cancel actions. Input and output meet in setOutput, which derives the output path from the
 * input until an argument or the output chooser pins one, after which outputLocked keeps it. All
 * labels, log messages, theme keys and layout constraints are read by index from the shared
 * strings table built in the static initializer.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class AnalyzerFrame extends JFrame {
	
	/**
	 * Holds the input directory path; the run action reads this text, checks it exists and passes
	 * it to analyze.
	 */
	JTextField inputField;
	JTextField outputField;
	/**
	 * Created disabled and enabled by loadInput or by either chooser once both fields have text.
	 */
	JButton runButton;
	private FileChooser inputChooser;
	private FileChooser outputChooser;
	
	/**
	 * Once true, setOutput ignores calls that derive a path, so changing the input no longer
	 * overwrites an output that was picked on purpose.
	 */
	private boolean outputLocked = false;
	
	/**
	 * Filled once by the static block with 60 slots; every later string lookup in the class uses a
	 * fixed index into it.
	 */
	private static final String[] strings;
	
	// Decodes the string table: each segment is prefixed by its length and xor-masked per character
	static {
		String[] decoded = new String[60];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setAppArgs(null);
		// The first segment length is the char code of '.', which is 46.
		int segmentLength = '.';
		int key = 75;
		int position = -1;
		boolean secondPart = false;
		while(true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so index 8 reuses the mask of index 1
				// (56), and each character is xored with key ^ mask.
				switch(index % 7) {
					case 0: mask = 95; break;
					case 1: mask = 56; break;
					case 2: mask = 93; break;
					case 3: mask = 89; break;
					case 4: mask = 100; break;
					case 5: mask = 88; break;
					default: mask = 96; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The character after a segment gives the next segment's length; when the data runs
			// out, the loop switches once to a second part with its own key and first length, and
			// stops when that part ends too.
			if((position += segmentLength) < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if(secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u0011';
			position = -1;
			key = 77;
			secondPart = true;
		}
		strings = decoded;
	}
	
	/**
	 * Arguments are positional: the first is the input directory and the second the output file;
	 * with one argument the output is derived from the input.
	 */
	public static void main(String[] args) {
		
	    // Start the app
		try {
		    
		    // Optional input and output paths
	        String initialInput = "";
	        String initialOutput = "";
	        if(args.length > 0){
                initialInput = args[0];
                if(args.length > 1){
                    initialOutput = args[1];
                }
            }
	          
            // Set the look
	        setupLookAndFeel();
	          
            // Set the app running
	        AnalyzerFrame frame = new AnalyzerFrame(initialInput, initialOutput);
	        // A null component centres the window on the screen.
	        frame.setLocationRelativeTo(null);
	        frame.setVisible(true);
	        
	    } catch(Exception e) {
	        
    	    // A failure while building or showing the frame is logged and printed instead of
    	    // rethrown, so main still returns normally.
    	    AppLog.logger.error(strings[14]);
    	    e.printStackTrace();
	        
	    }
		// appArgs is set to a one-element array only here and only after the frame exists; the
		// rest of the class tests appArgs only for null.
		if(Diagnostics.current() != null) {
		    setAppArgs(new String[1]);
		}
		
	}
	
	/**
	 * Does nothing, not even logging, when the path does not exist; otherwise it fills the input,
	 * derives an unlocked output and enables run.
	 */
	void loadInput(String fileLocation) {
		String location = fileLocation
				.endsWith("") ? fileLocation
						      : fileLocation + "";
		if(new File(location).exists()) {
		    inputField.setText(location);
		    AppLog.logger.info(strings[12] + inputField.getText());
		    setOutput(inputField.getText(), false);
	        runButton.setEnabled(true);
		}
	}
	
	/**
	 * Passing locked as true always writes the output and pins it, while false writes only while
	 * nothing is pinned; a path that already ends in strings[28] is kept and any other path gets a
	 * suffix.
	 */
	void setOutput(String inputFileLocation, boolean locked) {
		if(!outputLocked || locked){
		    outputField.setText(inputFileLocation.endsWith(strings[28])
    		        ? inputFileLocation
    		        : inputFileLocation.endsWith("")
    		            ? inputFileLocation + strings[32]
    		            : inputFileLocation + strings[37]);
    		AppLog.logger.info(strings[3] + outputField.getText());
    		// Same as outputLocked |= locked: nothing in this method ever clears a lock.
    		outputLocked = locked ? true : outputLocked;
		}
	}
	
	/**
	 * Puts the theme settings in properties, applies them to the Aluminium theme and then installs
	 * the look and feel by class name; on an exception it only logs at debug level, so Swing keeps
	 * its current look.
	 */
	private static void setupLookAndFeel() {
		Properties props = new Properties();
        props.put(strings[8], "");
        props.put(strings[16], strings[36]);
        props.put(strings[58], strings[52]);
        props.put(strings[46], strings[52]);
        props.put(strings[21], strings[47]);
        props.put(strings[38], strings[33]);
        props.put(strings[10], strings[20]);
        try {
            AluminiumLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(strings[41]);
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.describe(e));
        }
	}
	
	public AnalyzerFrame(String initialInput, String initialOutput) {
	    
        setTitle(strings[7]);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Starts as a fixed 724 by 184 window; main then centres it.
		setBounds(100, 100, 724, 184);
		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
	    // Input box
		inputField = new JTextField();
		inputField.setColumns(10);
        JButton input = new JButton(strings[34]);
        JLabel inputLabel = new JLabel(strings[0]);
        
        // Output box
        JLabel outputLabel = new JLabel(strings[25]);
        outputField = new JTextField();
        outputField.setColumns(10);
        JButton output = new JButton(strings[50]);
        
        // Run button
        runButton = new JButton(strings[24]);
        runButton.setEnabled(false);
        
        // Cancel button
	    JButton cancel = new JButton(strings[1]);
		
		// Choosers
		inputChooser = new FileChooser();
		// The input chooser accepts only directories; the output chooser accepts only files,
		// filtered by extension and preset with a default file name.
		inputChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		inputChooser.setDialogTitle(strings[48]);
		outputChooser = new FileChooser();
		outputChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		outputChooser.setDialogTitle(strings[6]);
		outputChooser.setFileFilter(new FileNameExtensionFilter(strings[45], strings[54]));
		outputChooser.setSelectedFile(new File(strings[17]));
		
		contentPane.setLayout(new MigLayout("", strings[43], strings[40]));
		contentPane.add(inputLabel, strings[4]);
		contentPane.add(outputLabel, strings[22]);
		contentPane.add(inputField, strings[5]);
		contentPane.add(outputField, strings[57]);
		contentPane.add(input, strings[56]);
		contentPane.add(output, strings[42]);
		contentPane.add(runButton, strings[51]);
		contentPane.add(cancel, strings[18]);
		
		input.addActionListener((ActionEvent ae) -> { chooseInputDirectory(); });
		
		output.addActionListener((ActionEvent ae) -> { chooseOutputFile(); });
		
		// Analysis runs only when the input path exists, but the progress dialog for the output
		// file opens in both cases.
		runButton.addActionListener((ActionEvent ae) -> {
			AppLog.logger.info(strings[2]);
			if(new File(inputField.getText()).exists()){
				analyze(new File(inputField.getText()), new File(outputField.getText()));
			}
			AppLog.logger.info(strings[39]);
			ProgressDialog progressDialog = new ProgressDialog(new File(outputField.getText()), this);
			progressDialog.setLocationRelativeTo(this);
			progressDialog.setVisible(true);
		});
		
		cancel.addActionListener((ActionEvent ae) -> {
			AppLog.logger.info(strings[29]);
			this.setVisible(false);
			// Hides the window and ends the JVM with exit status 2.
			System.exit(2);
		});
		
		// The output argument is applied after the input so that its locked call overrides the
		// path loadInput just derived.
		if(!initialInput.equals("")){ loadInput(initialInput); }
		if(!initialOutput.equals("")){ setOutput(initialOutput, true); }
		
		inputField.setDropTarget(new InputDropHandler(this));
		outputField.setDragEnabled(true);
		outputField.setDropTarget(new OutputDropHandler(this));
		outputField.setDragEnabled(true);
				
		// main sets appArgs only after it constructs the frame, so on that path this check sees
		// only an earlier assignment.
		if(getAppArgs() != null) {
	        Diagnostics.setup(new int[4]);
	    }
        
	}
	
	/**
	 * Times three phases (collecting files, validating each one, writing the report) and logs
	 * their durations; results are keyed by File, so a file listed twice keeps only its last
	 * result.
	 */
	private void analyze(File inputFile, File output){
		HashMap<File, ErrorCode[]> results = new HashMap<>();
		long start = System.currentTimeMillis();
		ArrayList<File> files = ImageFileCollector.collectFiles(inputFile);
		AppLog.logger.info(strings[11] + files.size() + strings[19]);
		long fileColTime = System.currentTimeMillis();
		for(File file : files) {
			FolderValidator imageSetChecker = new FolderValidator(file);
			results.put(file, imageSetChecker.validate());
		}
		long analysisTime = System.currentTimeMillis();
		ReportWriter reportWriter = new ReportWriter(output);
		reportWriter.write(results);
		long finishTime = System.currentTimeMillis();
		// The per-file average falls back to strings[26] when there are no files, which avoids
		// dividing by zero, or when integer division gives 0 ms, as with 5 files in 3 ms.
		AppLog.logger.info(strings[55]
				  + (finishTime - start)
				  + strings[31]
				  + (fileColTime - start)
				  + strings[49]
				  + (analysisTime - fileColTime)
				  + strings[9]
				  + (finishTime - analysisTime)
				  + strings[15]
				  + files.size()
				  + strings[23]
				  + (files.isEmpty() || (finishTime - start) / files.size() == 0L
				              ? strings[26]
				              : (finishTime - start) / files.size())
				  + strings[44]);
	}
	
	/**
	 * Shows a modal open dialog and then returns focus to the frame; on approval it loads the
	 * chosen directory through loadInput.
	 */
	private void chooseInputDirectory() {
		int returnVal = inputChooser .showOpenDialog(AnalyzerFrame.this);
		requestFocus();
		switch(returnVal) {
    		case JFileChooser.APPROVE_OPTION:
    		    if(inputChooser.getSelectedFile() != null){
	                loadInput(inputChooser.getSelectedFile().getAbsolutePath());
	                if(!inputField.getText().equals("")
	                		&& !outputField.getText().equals("")){
	                	runButton.setEnabled(true);
	                	if(getAppArgs() != null) {
    					AppLog.logger.info(strings[30]);
    					AppLog.logger.error(strings[53]); }}}
    		    break;
    		case JFileChooser.CANCEL_OPTION:
    			AppLog.logger.info(strings[30]);
    			// falls through: a cancel also logs the error message
    		case JFileChooser.ERROR_OPTION:
    			AppLog.logger.error(strings[53]);
    			break; }
	}

	/**
	 * A chosen file is pinned with setOutput(..., true), so later input changes leave it in place.
	 */
	private void chooseOutputFile() {
		AppLog.logger.info(strings[59]);
		int returnVal = outputChooser.showOpenDialog(AnalyzerFrame.this);
		requestFocus();
		switch(returnVal) {
	    	case JFileChooser.APPROVE_OPTION:
	            if(outputChooser.getSelectedFile() != null){
	    		    setOutput(outputChooser.getSelectedFile().getAbsolutePath(), true);
	    		    if(!inputField.getText().equals("")
	            		&& !outputField.getText().equals("")){
	            	    runButton.setEnabled(true);
	            	    AppLog.logger.info(strings[27]);
	            	    if(getAppArgs() != null) {
	        	    	AppLog.logger.info(strings[13]);
	        	    	AppLog.logger.error(strings[35]); }}}
	    		break;
	    	case JFileChooser.CANCEL_OPTION:
		    	AppLog.logger.info(strings[13]);
		    	// falls through: a cancel also logs the error message
	    	case JFileChooser.ERROR_OPTION:
	    		AppLog.logger.error(strings[35]);
	    		break; }	
	}
	
	/**
	 * Only whether this is null is read in this class; its initializer runs after the static block
	 * because static initializers run in source order.
	 */
	private static String[] appArgs            = null;
    public static String[]  getAppArgs()       { return appArgs; }
    public static void      setAppArgs(String[] newArgs){ appArgs = newArgs; }
	
}
