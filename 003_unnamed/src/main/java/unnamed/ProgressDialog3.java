package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A dialog that shows a message and the progress of a long task.
 */
public class ProgressDialog3 extends JDialog {

    private static final long serialVersionUID = 1L;
    private static String[] flags;
    private static String[] activeTokens;

    private final JLabel messageLabel;
    private final JProgressBar progressBar = new JProgressBar(0, 1000);

    /**
     * @param showBar whether the progress bar shows
     * @param centered whether the dialog opens over its owner
     */
    public ProgressDialog3(Window owner, ModalityType modality, String message, boolean showBar, boolean centered, String title) {
        super(owner, title, modality);
        messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(messageLabel, BorderLayout.NORTH);
        progressBar.setVisible(showBar);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
        pack();
        if (centered)
            setLocationRelativeTo(owner);
    }

    /** Shows the part done, from 0 to 1. */
    public void setProgress(float done) {
        progressBar.setValue(Math.round(done * progressBar.getMaximum()));
    }

    public JLabel getMessageLabel() {
        return messageLabel;
    }

    /** The flags of the dialogs in effect: none unless set. */
    public static String[] getFlags() {
        return flags;
    }

    public static String[] getActiveTokens() {
        return activeTokens;
    }
}
