/*
 * A fixed-size window in which the user picks a path to scan and an output file, through text
 * fields or through choosers. The Run button stays disabled until a chooser fills a field while
 * both are non-empty, or until a start path is given on the command line. Run calls
 * DirectoryScanner.scan, FileDataReader.extractValues and ReportWriter2.writeReport in that order,
 * and then opens a ProgressDialog for the output file. Cancel ends the process. Labels, titles and
 * defaults come from a static string table built in the static initializer.
 */
package unnamed;

import java.awt.event.ActionEvent;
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileSelectFrame extends JFrame {
    private JTextField inputField;
    private JTextField outputField;
    private JButton runButton;
    private FileChooser directoryChooser;
    private FileChooser fileChooser;

    /**
     * The first command-line argument, if any, is passed to the constructor as the start input
     * path, not as the window title. Any exception thrown while building or showing the frame is
     * printed and not rethrown.
     */
    public static void main(String[] args) {
        try {
            String windowTitle =  new String();
            if (args.length > 0) {
                windowTitle = args[0];
            }
            FileSelectFrame frame = new FileSelectFrame(windowTitle);
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileSelectFrame(String windowTitle) {
        setResizable(false);
        // The title comes from the table; the constructor argument does not affect it.
        setTitle(strings[4]);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // The default paths are only checked for null at the end of the constructor.
        String[] defaultDirs =  PathUtils.defaultPaths();
        setBounds(100, 100, 450, 190);
        JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        
        inputField = new JTextField();
        inputField.setColumns(10);
        
        JButton SelectFileButton = new JButton(strings[17]);
        
        JLabel lblInputField = new JLabel(strings[12]);
        
        JLabel lblOutput = new JLabel(strings[11]);
        
        outputField = new JTextField();
        outputField.setColumns(10);
        // A relative table entry is resolved against the working directory, so the field shows an
        // absolute path from the start.
        outputField.setText(new File(strings[3]).getAbsolutePath());
        
        JButton SelectDirectoryButton = new JButton(strings[15]);
        
        runButton = new JButton(strings[10]);
        // Disabled at first, so that a scan never starts with an input or output field that was
        // not filled in.
        runButton.setEnabled(false);
            
        JButton cancelButton = new JButton(strings[8]);
        
        // Two choosers: one that only accepts directories, used for the input path, and one that
        // only accepts files under an extension filter, used for the output path.
        directoryChooser = new FileChooser();
        directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        directoryChooser.setDialogTitle(strings[7]);
        
        fileChooser = new FileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle(strings[2]);
        fileChooser.setFileFilter(new FileNameExtensionFilter(strings[9],strings[0]));
        File defaultReportFile = new File(strings[5]);
        // Preselects a default file name, so the output chooser opens with that name already
        // filled in.
        fileChooser.setSelectedFile(defaultReportFile);
        // Horizontal layout: the two text fields are stacked in one column, with their chooser
        // buttons 18 pixels to the right. Run and Cancel share a row with the same 206-pixel
        // default width, and both labels sit after a container gap.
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
                                            .addComponent(inputField, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
                                            .addComponent(outputField, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE))
                                        .addGap(18)
                                        .addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
                                            .addComponent(SelectDirectoryButton)
                                            .addComponent(SelectFileButton)))
                                    .addGroup(gl_contentPane.createSequentialGroup()
                                        .addComponent(runButton, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE))))
                            .addGroup(gl_contentPane.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblInputField))
                            .addGroup(gl_contentPane.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblOutput)))
                        .addContainerGap())
            );
            // Vertical layout from top to bottom: input label, input field with its button, output
            // label, output field with its button, a 7-pixel gap, then the Run and Cancel row.
            gl_contentPane.setVerticalGroup(
                gl_contentPane.createParallelGroup(Alignment.LEADING)
                    .addGroup(gl_contentPane.createSequentialGroup()
                        .addComponent(lblInputField)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                            .addComponent(inputField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addComponent(SelectFileButton))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(lblOutput)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                            .addComponent(outputField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(SelectDirectoryButton))
                        .addGap(7)
                        .addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
                            .addComponent(cancelButton)
                            .addComponent(runButton))
                        .addContainerGap(32, Short.MAX_VALUE))
            );
            contentPane.setLayout(gl_contentPane);

            
        // SelectFileButton opens the directory chooser and fills inputField, while
        // SelectDirectoryButton opens the file chooser and fills outputField.
        SelectFileButton.addActionListener( (ActionEvent e) -> {
            chooseInputDirectory();
        } );

        SelectDirectoryButton.addActionListener((ActionEvent e) -> {
            chooseOutputFile();
        } );

        // The order matters: scanning, then value extraction, then writing. The writer gets the
        // output text resolved by PathUtils, while the ProgressDialog gets a File built from the
        // raw text.
        runButton.addActionListener((ActionEvent e) -> {
            String path = inputField.getText();
            DirectoryScanner.scan(path);
            FileDataReader.extractValues();
            ReportWriter2.writeReport(PathUtils.resolve(outputField.getText()));
            new ProgressDialog(new File(outputField.getText()), this ).setVisible(true);
        }) ;
            // Exits the JVM with status 2, not 0, right after hiding the window.
            cancelButton.addActionListener((ActionEvent e) -> {
            setVisible(false);
            System.exit(2);
        }) ;
        // initialization after gui setup
        if (!windowTitle.equals("")) {
            // With a start path, the output defaults to that path's parent directory plus a table
            // suffix. For /data/in/list.txt, the last separator is at index 8, so the substring is
            // /data/in and strings[13] is appended to it.
            inputField.setText(windowTitle);
            AppLog.logger.info(strings[16] + inputField.getText());
            String inputPath = new File(inputField.getText()).getAbsolutePath();
            int backSlashPos =inputPath.lastIndexOf(File.separatorChar);
            String initPhoneListDir = inputPath.substring(0, backSlashPos);
            outputField.setText(initPhoneListDir+strings[13]);
            AppLog.logger.info(strings[14] + outputField.getText());
            // The run button is enabled here without the non-empty check the chooser handlers
            // apply, since both fields have just been set.
            runButton.setEnabled(true);
        }
        // A problem is reported to Diagnostics only when PathUtils returns no default paths.
        if(defaultDirs == null) {Diagnostics.report(new int[3]);}
}

    /**
     * Opens the directory chooser and fills the input field. Run is enabled only when both fields
     * are then non-empty. Cancel, error, or a null selection leave the fields and the button
     * unchanged.
     */
    private void chooseInputDirectory() {
        int returnVal =  directoryChooser.showOpenDialog(FileSelectFrame.this);
        // Focus is requested back for this frame once the modal chooser closes.
        requestFocus();
        switch (returnVal) { 
            case JFileChooser.APPROVE_OPTION:
                if(directoryChooser.getSelectedFile() != null) {
                    inputField.setText(directoryChooser.getSelectedFile().getAbsolutePath());
                    if (! (inputField.getText().equals("") || outputField.getText().equals(""))) {
                        runButton.setEnabled(true);
                    }
                }
            case JFileChooser.CANCEL_OPTION:
                break;
            case JFileChooser.ERROR_OPTION:
                break;
        }
    }
    /**
     * Opens the file chooser and fills the output field. Run is enabled under the same
     * both-non-empty rule as for the input.
     */
    private void chooseOutputFile() {
        int returnVal =  fileChooser.showOpenDialog(FileSelectFrame.this);
        requestFocus();
        switch (returnVal) { 
            case JFileChooser.APPROVE_OPTION:
                if(fileChooser.getSelectedFile() != null) {
                    outputField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    // When the chosen path does not end with strings[1], strings[6] is appended,
                    // so an output path without that ending gets one added.
                    if(! (outputField.getText().endsWith(strings[1]))) {
                        outputField.setText(outputField.getText() + strings[6]);
                    }
                    if (! (inputField.getText().equals("") || outputField.getText().equals (""))) {
                        runButton.setEnabled(true);
                    }
                }
            case JFileChooser.CANCEL_OPTION:
                break;
            case JFileChooser.ERROR_OPTION:
                break;
        }
    }

    private static final String[] strings;
    // Decodes the class's string table from length-prefixed, XOR-masked chunks
    static {
        // Same segment decoder as in BaseDialogFrame, but the first segment length is 3, the keys
        // are 61 and then 48, and the second source starts with length 16.
        String[] decoded = new String[18];
        int count = 0;
        String chunk = "";
        int chunkSize = chunk.length();
        int chunkKey = 3;
        int chunkIndex = -1;
        outer:
        while (true) {
            int key = 61;
            if (chunk.isEmpty()) { strings = decoded; break; }
            String data = chunk.substring(++chunkIndex, chunkIndex + chunkKey);
            int state = -1;
            while (true) {
                char[] dataChars = data.toCharArray();
                int i = 0;
                do {
                    int mask;
                    // For example, position 3 gives mask 57, and with key 61 the character is
                    // XORed with 61 ^ 57 = 4; position 0 gives mask 70 and an XOR value of 61 ^ 70
                    // = 123.
                    switch (i % 7) {
                        case 0: mask = 70; break;
                        case 1: mask = 102; break;
                        case 2: mask = 90; break;
                        case 3: mask = 57; break;
                        case 4: mask = 17; break;
                        case 5: mask = 105; break;
                        default: mask = 87; break;
                    }
                    dataChars[i] = (char) (dataChars[i] ^ (key ^ mask));
                    i++;
                } while (i < dataChars.length);
                // Interning makes equal decoded values share one String instance.
                String value = new String(dataChars).intern();
                // State -1 covers the first source: it continues the outer loop for each further
                // segment, or switches to the second source. State 0 handles the rest and stops
                // when that source is used up.
                switch (state) {
                    case 0:
                        decoded[count++] = value;
                        if ((chunkIndex += chunkKey) < chunkSize) {
                            chunkKey = chunk.charAt(chunkIndex);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((chunkIndex += chunkKey) < chunkSize) {
                            chunkKey = chunk.charAt(chunkIndex);
                            continue outer;
                        }
                        chunk = "";
                        chunkSize = chunk.length();
                        chunkKey = 16;
                        chunkIndex = -1;
                        break;
                }
                key = 48;
                data = chunk.substring(++chunkIndex, chunkIndex + chunkKey);
                state = 0;
            }
        }
    }
}
