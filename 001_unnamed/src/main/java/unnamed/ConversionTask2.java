/*
 * Runs one conversion pass for the GUI. It reads the directory chosen in the panel, wraps each
 * file found under it in a ConversionCandidate, runs check on all of them and keeps only those
 * marked convertible. After a yes/no confirmation it submits each candidate's convert to the
 * shared executor and polls the futures every half second to drive the panel's progress bar and
 * status label. The status texts are rebuilt once in the static initializer by splitting two
 * packed strings into eleven entries and decrypting each.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Wrapper for the long running conversion operation
 */
class ConversionTask2 implements Runnable {
    final ConverterGui panel;
    private final JFrame frame;

    ConversionTask2(ConverterGui panel, JFrame frame) {
        this.panel = panel;
        this.frame = frame;
    }


    @SuppressWarnings("all")
    @Override
    public void run() {
        panel.progressBar.setValue(0);
        panel.statusLabel.setText(startingStatus);
        //grab the selected directory
        File directory = panel.selectedDirectory();
        //make sure we have a valid directory
        if (directory == null || !directory.isDirectory())
            return;
        //give some feedback
        panel.progressBar.setValue(1);
        panel.statusLabel.setText(searchingStatus);
        //look for our files
        List<ConversionCandidate> targets = CollectionUtils.map(FileWalker.walk(directory), ConversionCandidate::new, true);
        panel.progressBar.setValue(5);
        panel.statusLabel.setText(checkingStatus);
        //check the files
        targets.forEach(w -> w.check());
        panel.progressBar.setValue(1);
        panel.statusLabel.setText(filteringStatus);
        // Candidates left unconvertible by check are dropped, so the size used in the confirmation
        // and progress counts only convertible files.
        targets.removeIf(w -> !w.convertible);
        //if we're empty, notify and exit
        if (CollectionUtils.isEmpty(targets)) {
            JOptionPane.showMessageDialog(frame, noTargetsMessage);
            panel.progressBar.setValue(0);
            return;
        }
        String message = String.format(confirmFormat, targets.size());
        //Warn and confirm
        if (JOptionPane.showConfirmDialog(frame, message, confirmTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            panel.statusLabel.setText(convertingPrefix + targets.size() + "");
            // The futures are kept so the loop below can count how many jobs are still running.
            List<Future> jobs = CollectionUtils.map(targets, w -> ConverterGui.executor.submit(w::convert), true);
            int total = targets.size();
            // The do-while shows one status update even if every job has already finished before
            // the first poll.
            do {
                // Removing finished futures leaves jobs.size() equal to the count still running,
                // so total minus that size is the number done.
                jobs.removeIf(Future::isDone);
                int finished = total - jobs.size();
                AppLog.logger.info(String.format(progressLogFormat, finished, total));
                // Progress runs from 0.1 to 1.0 and the bar from 100 to 1000. For example, with
                // total 4 and finished 2 the value is 0.1 + 0.9 * 2 / 4 = 0.55, giving a bar value
                // of 550. Total is never zero here because an empty list returned earlier.
                float progress = 0.1f + (0.9f * finished) / total;
                panel.statusLabel.setText(String.format(progressFormat, finished, total));
                panel.progressBar.setValue((int) (1000 * progress));
                panel.progressBar.repaint();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and polling continues until every job
                    // is done.
                    AppLog.logger.debug(AppLog.describe(e));
                }
            } while (!CollectionUtils.isEmpty(jobs));
        }
        // The finished message appears both after the conversion and when the user answers no.
        JOptionPane.showMessageDialog(frame, finishedMessage);
        panel.progressBar.setValue(10);
    }

    /**
     * Encrypted messages; every entry after the first is prefixed by its length
     */
    private static final String PACKED_MESSAGES_1 = "";
    private static final String PACKED_MESSAGES_2 = "";

    private static final String progressFormat;
    private static final String confirmFormat;
    private static final String convertingPrefix;
    private static final String startingStatus;
    private static final String confirmTitle;
    private static final String filteringStatus;
    private static final String progressLogFormat;
    private static final String noTargetsMessage;
    private static final String searchingStatus;
    private static final String checkingStatus;
    private static final String finishedMessage;

    static {
        // The first unpack returns the next free index, so the second call fills the slots that
        // follow without overwriting any.
        String[] messages = new String[11];
        int index = unpack(PACKED_MESSAGES_1, '\r', 127, messages, 0);
        unpack(PACKED_MESSAGES_2, '\u0014', 125, messages, index);
        progressFormat = messages[0];
        confirmFormat = messages[1];
        convertingPrefix = messages[2];
        startingStatus = messages[3];
        confirmTitle = messages[4];
        filteringStatus = messages[5];
        progressLogFormat = messages[6];
        noTargetsMessage = messages[7];
        searchingStatus = messages[8];
        checkingStatus = messages[9];
        finishedMessage = messages[10];
    }

    /**
     * Decrypts the entries of a packed string into messages, starting at index.
     *
     * @return the index after the last stored message
     */
    private static int unpack(String packed, int firstLength, int key, String[] messages, int index) {
        // Entries are laid out back to back. The first is firstLength characters long with no
        // prefix, and each later entry is preceded by one character holding its length. For
        // example, with firstLength 13 the first entry spans characters 0 to 12, character 13
        // gives the next length L, and that entry spans 14 to 13 + L.
        int start = 0;
        int length = firstLength;
        // An empty packed string stores nothing and returns the index unchanged.
        if (packed.isEmpty()) return index;
        while (true) {
            messages[index++] = decrypt(packed.substring(start, start + length), key);
            start += length;
            if (start >= packed.length()) {
                return index;
            }
            // The length character is read and then skipped, so the next substring starts at the
            // entry text itself.
            length = packed.charAt(start++);
        }
    }

    /**
     * Each character is XOR-ed with key ^ mask, the mask repeating every seven positions. For
     * example, key 127 at position 0 uses mask 57, giving 127 ^ 57 = 70. Because XOR undoes
     * itself, the same routine also produces the packed form.
     */
    private static String decrypt(String text, int key) {
        char[] chars = text.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 74;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
        } while (++position < chars.length);
        return new String(chars).intern();
    }

}
