/*
 * Shows a Swing dialog that records from a chosen audio source into a file and keeps its controls
 * in step with a small recording state machine. The constructor builds the panels, fills the
 * source dropdown from the source registry, wires the record, pause, stop and cancel actions and
 * shows the dialog. A record press picks a free output file, creates a Recorder with a progress
 * callback and starts it. A stop press stops that recorder, hands its output file on and walks the
 * state through FINALIZING and REINITIALIZING back to READY. The `recorder` and `state` fields are
 * shared by these handlers, and every label, layout constraint and icon name is read from a static
 * string table built when the class loads.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class RecordDialog extends JDialog {

    private final static String EMPTY = "";


    /**
     * Static, so it is shared by every dialog; the static initializer sets it to 22 before
     * anything else runs.
     */
    static private int mode;

    /**
     * Filled by the static initializer and read by index for message keys, MigLayout constraints,
     * icon names and file name pieces; it must be complete before any constructor runs.
     */
    private static final String[] strings;

    protected final static String LABEL;

    /**
     * Compared case-insensitively with the chosen file's extension in startRecording.
     */
    protected final static String EXTENSION;

    /**
     * Appended directly to the base name when a chosen file has a different, non-empty extension.
     */
    protected final static String DEFAULT_EXTENSION;

    private final JPanel mainPanel;
    JComboBox<String> nameComboBox;
    /**
     * Keyed by source name, so a later source with the same name replaces an earlier one.
     */
    Map<String, AudioSource> sourcesByName;
    private PathChooser pathChooser;
    /**
     * Null while idle; startRecording creates one only when it is null, and finishRecording and
     * reset set it back to null.
     */
    private Recorder recorder;
    private final ButtonGroup buttonGroup;
    private AbstractButton stopButton, pauseButton, recordButton;
    /**
     * Never null: it starts as READY, and setState ignores a null argument instead of storing it.
     */
    private RecordState state;
    private JProgressBar progressBar;


    /**
     * Builds the whole dialog and ends by making it visible, so creating an instance also shows
     * it; the dialog is modeless because no modality is passed to the superclass.
     */
    public RecordDialog(Window parent) {
        super(parent, Messages.get(strings[25]));
        mainPanel = new JPanel();
        this.buttonGroup = new ButtonGroup();
        stopButton = new JButton();
        pauseButton = new JToggleButton();
        recordButton = new JToggleButton();
        state = RecordState.READY;
        sourcesByName = new HashMap<>();
        progressBar = new JProgressBar(0, 100);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(410, 450);
        // Without a parent the dialog keeps the default location.
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
        getContentPane().setLayout(new MigConstraints("", strings[34], strings[35]).createLayout());
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(mainPanel, strings[48]);
        mainPanel.setLayout(new MigConstraints("", strings[42], strings[3]).createLayout());
        addWindowFocusListener(new FocusTrackingListener(this));
        addComponentListener(new ComponentHandler(this));

        JPanel controlsPanel = new JPanel();
        controlsPanel.setBorder(new TitledBorder(null, Messages.get(strings[45]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        mainPanel.add(controlsPanel, strings[51]);
        controlsPanel.setLayout(new MigLayout("", strings[17], strings[11]));

        JLabel label = new JLabel(Messages.get(strings[43]));
        controlsPanel.add(label, strings[20]);
        // The registry's sources are copied to an array before the loop, and each source is stored
        // under its name.
        for (AudioSource source : SourceRegistry.getInstance().getSources().toArray(new AudioSource[0])) {
            sourcesByName.put(source.getName(), source);
        }

        // DefaultComboBoxModel selects the first entry of a non-empty array; the entries follow
        // HashMap key order, not registry order.
        DefaultComboBoxModel<String> nameComboBoxModel = new DefaultComboBoxModel<>(sourcesByName.keySet().toArray(new String[0]));
        nameComboBox = new JComboBox<>(nameComboBoxModel);
        // The listener maps the shown name back to a source; it only matters while a recorder
        // exists, because an idle dialog reads the selection again when recording starts.
        nameComboBox.addActionListener(e -> selectSource(sourcesByName.get(nameComboBox.getSelectedItem())));
        controlsPanel.add(nameComboBox, strings[0]);

        // Create the file path chooser.
        String path = ProjectPaths.getInstance().getDirectory(ProjectManager.getInstance().getCurrentProject()).resolve(strings[18]).toString();
        this.pathChooser = new PathChooser(this, null, null,
                                           Messages.get(strings[52]), path, strings[8], false, false, true);
        this.pathChooser.setDescription(Messages.get(strings[10]));
        this.pathChooser.setPath(path);
        mainPanel.add(pathChooser, strings[4]);

        JPanel infoPanel = new JPanel();
        infoPanel.setBorder(new TitledBorder(null, Messages.get(strings[2]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        mainPanel.add(infoPanel, strings[40]);
        infoPanel.setLayout(new MigLayout("", strings[50], strings[31]));

        // The text area is read-only, transparent and borderless, so it reads as a multi-line
        // label.
        JTextArea recordingsFolderTF = new JTextArea(Messages.get(strings[21]));
        recordingsFolderTF.setEditable(false);
        recordingsFolderTF.setOpaque(false);
        recordingsFolderTF.setBorder(null);
        infoPanel.add(recordingsFolderTF, strings[41]);
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new MigLayout("", strings[47], strings[37]));
        // The bar stays hidden until RECORDING or FINALIZING; its range of 0 to 100 matches the
        // percentage the progress listener computes.
        progressBar.setString(Messages.get(strings[28]));
        progressBar.setVisible(false);
        progressBar.setValue(0);

        progressPanel.add(progressBar, strings[51]);
        mainPanel.add(progressPanel, strings[54]);

        JPanel controlPanel = new JPanel();
        // The cast relies on JPanel's default FlowLayout; zero gaps keep the buttons flush.
        FlowLayout flowLayout = (FlowLayout) controlPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        mainPanel.add(controlPanel, strings[22]);
        JPanel panel = new JPanel();
        controlPanel.add(panel);

        // The group lets at most one of its buttons stay selected, and onRecord and onStop clear
        // it to unpress the record toggle.
        buttonGroup.add(recordButton);
        recordButton.setBounds(new Rectangle(2, 2, 2, 2));
        panel.add(recordButton);
        recordButton.setPreferredSize(new Dimension(64, 64));
        recordButton.setToolTipText(Messages.get(strings[23]));
        recordButton.setIcon(IconLoader.load(strings[39], strings[12], 64));
        recordButton.setSelectedIcon(IconLoader.load(strings[26], strings[24], 64));
        recordButton.addActionListener(e -> onRecord());

        buttonGroup.add(pauseButton);
        pauseButton.setBounds(new Rectangle(2, 2, 2, 2));
        panel.add(pauseButton);
        pauseButton.setPreferredSize(new Dimension(64, 64));
        pauseButton.setToolTipText(Messages.get(strings[6]));
        pauseButton.setIcon(IconLoader.load(strings[26], strings[27], 64));
        pauseButton.setSelectedIcon(IconLoader.load(strings[26], strings[29], 64));
        pauseButton.addActionListener(e -> onPause());

        buttonGroup.add(stopButton);
        stopButton.setBounds(new Rectangle(2, 2, 2, 2));
        panel.add(stopButton);
        stopButton.setPreferredSize(new Dimension(64, 64));
        stopButton.setToolTipText(Messages.get(strings[46]));
        stopButton.setIcon(IconLoader.load(strings[26], strings[19], 64));
        stopButton.setPressedIcon(IconLoader.load(strings[26], strings[13], 64));
        stopButton.addActionListener(e -> onStop());

        JPanel buttonPanel = new JPanel();
        getContentPane().add(buttonPanel, strings[9]);
        buttonPanel.setLayout(new MigLayout("", strings[53], strings[32]));
        JButton cancelButton = new JButton(Messages.get(strings[1]));
        cancelButton.setActionCommand(strings[38]);
        cancelButton.addActionListener(e -> cancel());
        buttonPanel.add(cancelButton, strings[5]);

        addWindowListener(createWindowListener());

        // Passing null reapplies READY, set at the start of the constructor, so only record is
        // enabled before the dialog appears.
        setState((RecordState) null);
        setVisible(true);
    }

    private WindowAdapter createWindowListener() {
        return new WindowCloseListener(this);
    }


    /**
     * Called when the user selects another source in the source dropdown.
     */
    private void selectSource(AudioSource newSource) {
        // A source change reaches the recorder only while one exists and only when the source
        // really differs.
        if (recorder != null && !recorder.getSource().equals(newSource)) {
            recorder.setSource(newSource);
        }
    }


    /**
     * Applies the given state to the controls; with null the current state is applied again.
     */
    private void setState(RecordState newState) {
        if (newState != null) {
            state = newState;
        }

        // Hidden again on every call, before the state's own settings are applied.
        pauseButton.setVisible(false);

        switch (state) {
            case READY:
                nameComboBox.setEnabled(true);
                pathChooser.setEnabled(true);
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                stopButton.setEnabled(false);
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);
                break;
            // The dropdown stays enabled while recording, so selectSource can switch the source
            // mid-recording; the path chooser is locked until READY enables it again.
            case RECORDING:
                recordButton.setEnabled(true);
                // The disabled look follows the state: pressed while recording, plain once
                // FINALIZING disables the buttons.
                recordButton.setDisabledIcon(recordButton.getSelectedIcon());
                pauseButton.setEnabled(true);
                stopButton.setEnabled(true);
                recordButton.setSelected(true);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);

                pathChooser.setEnabled(false);
                progressBar.setVisible(true);
                progressBar.setStringPainted(true);
                break;
            case PAUSED:
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                stopButton.setEnabled(true);
                recordButton.setSelected(false);
                pauseButton.setSelected(true);
                stopButton.setSelected(false);
                break;
            case FINALIZING:
                progressBar.setVisible(true);
                progressBar.setStringPainted(true);

                // Disables the record, pause and stop buttons and the dropdown, but not the path
                // chooser.
                setControlsEnabled(false);

                recordButton.setDisabledIcon(recordButton.getIcon());
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);
                break;
            // The progress bar is cleared and hidden, then the nested call moves on to READY, so
            // REINITIALIZING never stays current; the nested call also revalidates before this one
            // does.
            case REINITIALIZING:
                progressBar.setValue(0);
                progressBar.setVisible(false);

                recordButton.setEnabled(false);
                pauseButton.setEnabled(false);
                stopButton.setEnabled(false);
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                stopButton.setSelected(false);

                setState(RecordState.READY);
                break;
            default:
                // Reached only by an enum constant that none of the cases above handles.
                AppLog.LOGGER.error(strings[16]);
        }
        revalidate();
        repaint();
    }


    /**
     * Starts recording.
     */
    private void onRecord() {
        // On failure the selection is cleared so the record toggle does not stay pressed.
        if (startRecording()) {
            setState(RecordState.RECORDING);
        } else {
            buttonGroup.clearSelection();
        }
    }


    /**
     * Picks a free output file and starts a new recorder on it.
     */
    private boolean startRecording() {
        Path file;

        file = pathChooser.getPath();

        String sourceName = nameComboBox.getSelectedItem().toString();

        // For a folder, the candidate name is the folder string, the source name, a fixed piece, a
        // counter and a fixed lowercased ending, concatenated with no separator added. The counter
        // starts empty, then counts up: if the names with no counter and with "1" both exist, the
        // loop stops at the name with "2".
        if (file.toFile().isDirectory()) {
            int i = 0;
            String iStr = "";
            File testFile;
            do {
                testFile = new File(file.toString() + "" + sourceName + strings[33] + iStr + "" + strings[7].toLowerCase());
                iStr = "" + Integer.toString(++i);
            } while (testFile.exists());
            file = Paths.get(testFile.toString());
            try {
                // A failure here is only printed; the recorder is still started on that path.
                Files.createDirectories(file.getParent());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            // An existing file is checked before its extension, so it gets the same counter scheme
            // in its own folder, with base name, counter and a fixed ending from the table.
            if (file.toFile().exists()) {
                int i = 0;
                String iStr = "";

                File testFile;
                do {
                    testFile = new File(FilenameUtils.getFullPath(file.toString()) + "" + FilenameUtils.getBaseName(file.toString()) + iStr + strings[49]);
                    iStr = "" + Integer.toString(++i);
                } while (testFile.exists());
                file = Paths.get(testFile.toString());
            } else if (FilenameUtils.getExtension(file.toString()).equalsIgnoreCase(EXTENSION)) {
                // The chosen file name is used as it is.
            } else if ("".equals(FilenameUtils.getExtension(file.toString()))) {
                JOptionPane.showMessageDialog(this, Messages.get(strings[14]), Messages.get(strings[15]), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                // Any other extension is replaced: for a chosen name such as "take.xyz", the base
                // name "take" gets DEFAULT_EXTENSION appended in the same folder.
                file = Paths.get(FilenameUtils.getFullPath(file.toString()) + FilenameUtils.getBaseName(file.toString()) + DEFAULT_EXTENSION);
            }
        }

        // A null fraction switches the bar to indeterminate; otherwise the fraction is scaled to
        // percent, so 0.375 shows 37 after truncation. A non-null text replaces the bar's text.
        ProgressListener listener = (f, s) -> {
            boolean ind = f == null;
            progressBar.setIndeterminate(ind);
            if (!ind) {
                progressBar.setValue((int) (f * 100));
            }
            if (s != null) {
                progressBar.setString(s);
            }
        };
        // When a recorder already exists, it is left untouched and false is returned.
        if (recorder == null) {
            recorder = new Recorder(sourcesByName.get(sourceName), listener);
            return recorder.start(file);
        }

        return false;
    }


    /**
     * Stops recording and finalizes the output.
     */
    private void onStop() {
        // Cleared before stopping, so the record toggle is unpressed even if stopping fails.
        buttonGroup.clearSelection();         // unpress recordButton
        if (finishRecording()) {
            // Both states are applied back to back within this call, so the dialog ends in READY.
            setState(RecordState.FINALIZING);
            setState(RecordState.REINITIALIZING);
        }
    }


    /**
     * Stops the recorder; on success hands its output file on and drops the recorder.
     */
    private boolean finishRecording() {
        if (recorder.stop()) {
            // The recorder is dropped only after a successful stop; on failure it is kept and the
            // state is left unchanged.
            OutputFiles.handle(recorder.getOutputFile().toPath(), true, "", this);
            recorder = null;     // delete reference to current recorder
            return true;
        }

        return false;
    }


    /**
     * Pauses recording.
     */
    private void onPause() {
        // Only the controls change here; the recorder is not called, and the result of isPaused is
        // not used.
        setState(RecordState.PAUSED);
        isPaused();
    }


    /**
     * Always reports that the recorder is not paused.
     */
    private boolean isPaused() {
        return false;
    }


    /**
     * Stops any active recorder and hides the dialog.
     */
    private void cancel() {
        // Hiding does not dispose the dialog; DISPOSE_ON_CLOSE applies only when the window is
        // closed.
        reset();
        setVisible(false);
    }


    /**
     * Stops any active recorder, drops the reference to it and returns to the ready state.
     */
    final void reset() {
        // The result of stop is ignored, and the state is assigned directly rather than through
        // setState, so the controls are not updated here.
        if (recorder != null) {
            recorder.stop();
        }
        recorder = null;
        state = RecordState.READY;
    }


    /**
     * Enable/disable all buttons of the group and the source dropdown.
     */
    private void setControlsEnabled(boolean b) {
        // The group holds the record, pause and stop buttons, the three added in the constructor.
        Enumeration<AbstractButton> e = buttonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b1 = e.nextElement();
            b1.setEnabled(b);
        }
        nameComboBox.setEnabled(b);
    }


    /**
     * Static setting shared by all dialogs.
     */
    public static void setMode(int i) {
        mode = i;
    }


    static public int getMode() {
        return mode;
    }


    /**
     * Returns 70 only when the mode is 0; with the mode of 22 set at class load it is 0 until
     * setMode(0) is called.
     */
    public static int getPollInterval() {
        return getMode() == 0 ? 70 : 0;
    }


    /**
     * Decodes one packed chunk of the string table.
     */
    private static String decode(String chunk, int key) {
        // Each character is XORed with the chunk key combined with one of seven constants chosen
        // by its position modulo 7, so position 9 uses the third constant; the result is interned.
        char[] out = chunk.toCharArray();
        int i = 0;

        do {
            int shiftKey = switch (i % 7) {
                case 0 -> 0x17;
                case 1 -> 0x6B;
                case 2 -> 0x23;
                case 3 -> 0x4C;
                case 4 -> 0x3C;
                case 5 -> 0x55;
                default -> 0x05;
            };

            out[i] = (char) (out[i] ^ (key ^ shiftKey));
            i++;
        } while (i < out.length);

        return new String(out).intern();
    }

    static {
        // Set before the table is built.
        setMode(22);

        // The table is packed in two parts; every chunk after the first is preceded by its length.
        String[] array = new String[0x37];
        // The table holds 0x37 (55) entries, which covers index 54, the highest the constructor
        // reads.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 0x0E;
        // The position starts at -1 and is incremented at the top of the loop, so the first chunk
        // starts at 0 and each later chunk starts just after its length character.
        int pos = -1;
        int key = 0x7D;
        boolean secondPart = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            array[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < packedLength) {
                // The character following a chunk gives the length of the next chunk.
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first part, the same scan restarts on the second part with its own initial
            // chunk length and key; the loop ends when the second part is exhausted.
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 0x06;
            pos = -1;
            key = 0x70;
        }
        strings = array;
        // These constants are read from the table, so they must be assigned after the loop has
        // filled it.
        EXTENSION = strings[0x24];
        DEFAULT_EXTENSION = strings[0x1E];
        LABEL = strings[0x2C];
    }

}
