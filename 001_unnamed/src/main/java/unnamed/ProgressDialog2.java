/*
 * Shows an undecorated, non-resizable dialog with a text label above an indeterminate progress
 * bar, centred over its parent frame. The constructor builds and packs the components in
 * initComponents before it positions the window, because centring uses the size that pack sets.
 * The title and label texts come from a static string table that the class initializer fills
 * before any instance exists.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog2  extends JDialog {

	private static final long serialVersionUID = 1L;
	private JLabel messageLabel;
    private JProgressBar progressBar;

    /**
     * A null parent centres the dialog on the screen. When modal is true, setVisible(true) blocks
     * the caller until the dialog is hidden or disposed.
     */
    public ProgressDialog2(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {

        progressBar = new JProgressBar();
        messageLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[0]);
        setResizable(false);
        setUndecorated(true);
        // This call replaces the DISPOSE_ON_CLOSE set a few lines above, so a close request from
        // the window system is ignored and code must hide or dispose the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Indeterminate mode animates without a value, so callers never need to update progress.
        progressBar.setIndeterminate(true);

        messageLabel.setText(strings[1]);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The bar has a fixed preferred width of 352 px and is pushed right by a stretchable gap,
        // while the label starts 155 px from the left edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 352, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(155, 155, 155)
                .addComponent(messageLabel)
                .addContainerGap())
        );
        // Top to bottom there is a 19 px gap, the label, an 18 px gap, the bar at a fixed 25 px
        // height, and the container gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(messageLabel)
                .addGap(18, 18, 18)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Index 0 is used as the title and index 1 as the label text.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Reads entries from data as runs of chunkLength chars: the first run is 10 chars, and
        // after each run the next char gives the length of the following run.
        char chunkLength = '\n';
        int position = -1;
        int key = 70;
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 18;
                        break;
                    }
                    case 1: {
                        mask = 104;
                        break;
                    }
                    case 2: {
                        mask = 50;
                        break;
                    }
                    case 3: {
                        mask = 34;
                        break;
                    }
                    case 4: {
                        mask = 102;
                        break;
                    }
                    case 5: {
                        mask = 63;
                        break;
                    }
                    default: {
                        mask = 122;
                        break;
                    }
                }
                // Each char is XORed with key ^ mask, with the mask cycling through seven values
                // by position; for the first char, 70 ^ 18 = 84.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Only two slots exist, so a third run in data would overflow the array.
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
