/*
 * Builds a panel with a folder field and chooser button, a progress bar, a status label and a
 * start button. Each press of start runs a new ConversionTask2, given this panel and the frame, on
 * a thread of its own. selectedDirectory turns the field's text into a folder. main shows the
 * panel in a frame that ends the program when closed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Window version of the converter ({@link FileConverter} is the command line one): converts the images of a
 * chosen folder with {@link ConversionTask2}, showing its progress.
 */
public class ConverterGui extends JPanel {

    /**
     * Sized to one thread per available processor and shared by every panel, since it is static.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * The range of 0 to 1000 allows steps of a tenth of a percent: 500 fills half the bar.
     */
    final JProgressBar progressBar = new JProgressBar(0, 1000);
    /**
     * A single space gives the label its text height before any status is set.
     */
    final JLabel statusLabel = new JLabel(" ");
    final JTextField directoryField = new JTextField(30);

    public ConverterGui(JFrame frame) {
        super(new BorderLayout());
        JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            // The chooser opens at the folder currently typed in the field.
            JFileChooser chooser = new JFileChooser(directoryField.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // The field changes only when the user approves; cancelling leaves the typed text as
            // it was.
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                directoryField.setText(chooser.getSelectedFile().getPath());
        });
        JButton convert = new JButton(">");
        // The conversion runs off the event thread, so the window keeps responding while it works.
        convert.addActionListener(e -> new Thread(new ConversionTask2(this, frame)).start());
        JPanel row = new JPanel(new BorderLayout());
        row.add(directoryField, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        // Folder row on top, bar in the middle, status below, start button on the right.
        add(row, BorderLayout.NORTH);
        add(progressBar, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
        add(convert, BorderLayout.EAST);
    }

    /** The folder typed or chosen, null when none. */
    File selectedDirectory() {
        // Trimmed so a field of only spaces counts as no folder and yields null.
        String text = directoryField.getText().trim();
        return text.isEmpty() ? null : new File(text);
    }

    public static void main(String... args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        ConverterGui panel = new ConverterGui(frame);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
    }
}
