/*
 * Lets a user pick a folder, gathers image items from it and hands them to a ScanTask, reporting
 * status and progress in a small Swing window or, when no window exists, through the application
 * log. The constructor chooses the mode: with a window the frame is built first, and
 * Config2.getValue() decides whether processing starts at once. A static block fills the shared
 * string table for labels, titles and log text, and creates the shared thread pool. main opens the
 * window, polls until it closes, then deletes a file under a directory taken from a system
 * property.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.Logger;

public class DirectoryLoader {
    JProgressBar progressBar;
    private JLabel statusLabel;
    private JButton actionButton;
    /**
     * Shared by all instances and sized to the processor count seen when the class loads.
     */
    static final ExecutorService threadPool;
    JFrame frame;
    boolean silent;
    /**
     * Filled once by the static block and read by fixed index, so chunk order decides which text
     * each index yields.
     */
    private static final String[] strings;

    static {
        // Capacity 18 covers the highest index read elsewhere, strings[17].
        String[] decoded = new String[18];
        int count = 0;
        // the string table is stored as two XOR-encoded blocks of length-prefixed chunks
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        // Starts at -1 because the loop increments before reading, so the first chunk begins at 0.
        int position = -1;
        int salt = 19;
        boolean lastBlock = false;
        while (true) {
            position++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles with period 7 across the chunk's characters and is XORed with the
                // block's salt before use.
                switch (index % 7) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 79;
                        break;
                    case 4:
                        key = 6;
                        break;
                    case 5:
                        key = 125;
                        break;
                    default:
                        key = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Steps past the chunk; if data remains, the char there is the next chunk's length,
            // and the loop's increment moves past it to the chunk start.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first block ends, the second is loaded with its own first length and salt;
            // the end of the second block ends the loop.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\b';
            position = -1;
            salt = 64;
        }
        strings = decoded;
        threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * With showWindow the frame is built, and a null Config2 value stops the constructor there;
     * otherwise, and always without a window, processFiles runs at once with the given items.
     */
    public DirectoryLoader(boolean showWindow, List<ImageItem> items, boolean silent) throws HeadlessException {
        String flag = Config2.getValue();
        this.silent = silent;
        if (showWindow) {
            this.buildWindow();
            if (flag == null) {
                return;
            }
        }
        this.processFiles(items);
    }

    private void buildWindow() {
        this.frame = new JFrame();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        ButtonClickListener listener = new ButtonClickListener(this);
        this.actionButton = ButtonFactory.create(new Messages(strings[14]), Messages.DEFAULT, listener);
        toolBar.add(this.actionButton);
        toolBar.setFloatable(false);
        // The content pane's default BorderLayout takes the string argument as the region
        // constraint.
        this.frame.getContentPane().add(strings[6], toolBar);
        // The 1000 maximum is replaced by 100 below, so the effective range is 0 to 100.
        this.progressBar = new JProgressBar(0, 1000);
        this.statusLabel = new JLabel(strings[17]);
        this.progressBar.setMinimumSize(new Dimension(400, this.progressBar.getMinimumSize().height));
        this.progressBar.setMaximum(100);
        this.statusLabel.setMinimumSize(new Dimension(400, this.statusLabel.getMinimumSize().height));
        panel.add(this.statusLabel);
        panel.add(this.progressBar);
        this.frame.getContentPane().add(strings[8], panel);
        this.progressBar.setValue(0);
        this.frame.pack();
        this.frame.setTitle(strings[10]);
        // Disposing on close makes isVisible false, which main polls to detect that the window was
        // closed.
        this.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Set after pack, so this fixed 400x300 size replaces the packed size.
        this.frame.setSize(new Dimension(400, 300));
        this.frame.setVisible(true);
    }

    public static void main(String[] args) throws IOException {
        AppLog.init(strings[7]);
        String flag = Config2.getValue();
        // Null items mean that, if processing starts here, the user is asked for a folder.
        DirectoryLoader loader = new DirectoryLoader(true, null, false);
        String baseDir = System.getProperty(strings[2]);
        if (baseDir == null) {
            // An empty base makes the file resolve against the working directory.
            baseDir = "";
        }
        Path path = Paths.get(baseDir).resolve(strings[9]);
        // With a null flag the window is checked at once; otherwise the first pass sleeps 500 ms
        // first.
        boolean checkWindow = flag == null;
        // wait until the window is closed, then remove the file
        while (true) {
            if (checkWindow) {
                if (loader.frame != null && loader.frame.isVisible()) {
                    // Each sleep sets the flag back, so an open window is polled every 500 ms.
                    checkWindow = false;
                    continue;
                }
                if (!path.toFile().exists()) {
                    return;
                }
                Logger logger = AppLog.logger;
                logger.info(strings[12] + String.valueOf(path) + strings[0]);
                AppLog.shutdown();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Logger errorLogger = AppLog.logger;
                    errorLogger.error(strings[1] + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                    Thread.currentThread().interrupt();
                }
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ignored) {
                }
                return;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Logger logger = AppLog.logger;
                logger.error(strings[11] + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Thread.currentThread().interrupt();
            }
            checkWindow = true;
        }
    }

    /**
     * With null items the user picks a folder and ImageRotator.collect fills a fresh list; a
     * cancelled dialog or a non-directory shows a message and stops.
     */
    void processFiles(List<ImageItem> items) {
        String flag = Config2.getValue();
        this.setProgress(0);
        if (items == null) {
            this.setStatus(strings[5]);
            File folder = this.chooseFolder();
            items = new ArrayList<>();
            if (folder == null || !folder.isDirectory()) {
                this.showMessage(strings[13]);
                return;
            }
            ImageRotator.collect(folder, items);
        }
        ScanTask task = new ScanTask(this, items);
        // With a window the task runs on a new thread so the Swing thread stays free; a null
        // Config2 value makes that the only run.
        if (this.frame != null) {
            new Thread(task).start();
            if (flag == null) {
                return;
            }
        }
        // Thread.run() executes the task on the calling thread and returns when it finishes.
        new Thread(task).run();
    }

    private void showMessage(String message) {
        String flag = Config2.getValue();
        // Without a frame the message is logged; a non-null Config2 value then also shows the
        // dialog, with no parent frame.
        if (this.frame == null) {
            AppLog.logger.info(message);
            if (flag == null) {
                return;
            }
        }
        JOptionPane.showMessageDialog(this.frame, message);
    }

    final void setStatus(String status) {
        String flag = Config2.getValue();
        if (this.frame == null) {
            AppLog.logger.info(status);
            if (flag == null) {
                return;
            }
        }
        this.statusLabel.setText(status);
    }

    private void setProgress(int progress) {
        String flag = Config2.getValue();
        if (this.frame == null) {
            AppLog.logger.info(progress + strings[4]);
            if (flag == null) {
                return;
            }
        }
        this.progressBar.setValue(progress);
    }

    private File chooseFolder() {
        FileChooser chooser = new FileChooser();
        chooser.setDialogTitle(strings[15]);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setCurrentDirectory(new File(System.getProperty(strings[16])));
        int result = chooser.showDialog(this.frame, strings[3]);
        // Only APPROVE_OPTION returns a file; cancel, close or error gives null, which
        // processFiles treats as no folder.
        if (result == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }
}
