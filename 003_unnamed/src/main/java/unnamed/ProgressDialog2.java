/*
 * Shows a small undecorated, non-resizable dialog with a label above an indeterminate progress
 * bar, centred on its parent. The title and label text come from a static table, which the static
 * initializer fills by splitting a packed string into length-prefixed segments and XOR-decoding
 * each one.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog2 extends JDialog {
	private static final long serialVersionUID = 1L;
	private JLabel messageLabel;
	private JProgressBar progressBar;

	public ProgressDialog2(Frame parent, boolean modal) {
		super(parent, modal);
		// Layout and pack run before centring, so the dialog's final size is known when it is
		// positioned.
		initComponents();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		this.progressBar = new JProgressBar();
		this.messageLabel = new JLabel();

		setDefaultCloseOperation(2);
		setTitle(strings[0]);
		setResizable(false);
		setUndecorated(true);
		// This replaces the earlier DISPOSE_ON_CLOSE with DO_NOTHING_ON_CLOSE, so the window's
		// close action does nothing and code must hide the dialog.
		setDefaultCloseOperation(0);

		this.progressBar.setIndeterminate(true);

		this.messageLabel.setText(strings[1]);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap(-1, 32767)
								.addComponent(this.progressBar, -2, 352, -2)
								.addContainerGap())
				.addGroup(
						layout.createSequentialGroup()
								.addGap(155, 155, 155)
								.addComponent(this.messageLabel)
								.addContainerGap()));

		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addGap(19, 19, 19)
								.addComponent(this.messageLabel)
								.addGap(18, 18, 18)
								.addComponent(this.progressBar, -2, 25, -2)
								.addContainerGap()));

		pack();
	}

	private static String decode(String segment) {
		char[] c = segment.toCharArray();
		int k = 0;
		do {
			// Each char is XORed with 112 and with a per-position value that repeats every 7
			// chars.
			c[k] ^= 112 ^ ((k % 7 == 0) ? 'E' : ((k % 7 == 1) ? 'R' : ((k % 7 == 2) ? 'Q' : ((k % 7 == 3) ? 'h' : (k % 7 == 4) ? '}' : ((k % 7 == 5) ? '\037' : '\r')))));
			k++;
		} while (k < c.length);
		return new String(c).intern();
	}

	private static final String[] strings;

	// Reads the packed table of length-prefixed segments
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int segmentLength = '\n';
		int position = -1;
		while (true) {
			// Starting at -1 makes the first segment begin at index 0 with length 10. After that,
			// each segment's length is the single char just after the previous segment, which the
			// increment then skips.
			position++;
			if (packed.isEmpty()) break;
			decoded[count++] = decode(packed.substring(position, position + segmentLength));
			position += segmentLength;
			if (position >= packed.length()) {
				break;
			}
			segmentLength = packed.charAt(position);
		}
		strings = decoded;
	}
}
