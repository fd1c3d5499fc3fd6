/*
 * Shows a label over a progress bar, centred on the owner window. For a running job, start() shows
 * an indeterminate bar until setProgress gives a fraction. The file constructor builds a modal,
 * finished dialog whose button opens the result.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** Progress of a running job; with a file, the finished result and a button that opens it. */
class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	final JProgressBar bar = new JProgressBar(0, 100);
	final JLabel label = new JLabel(" ");

	ProgressDialog(Window owner) {
		super(owner);
		setLayout(new BorderLayout(5, 5));
		add(label, BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
		setSize(360, 100);
		setLocationRelativeTo(owner);
	}

	ProgressDialog(File result, Window owner) {
		this(owner);
		setModal(true);
		setProgress(1f);
		setText(result.getAbsolutePath());
		JButton open = new JButton(result.getName());
		// The button stays disabled when the file is missing or the platform has no desktop
		// support.
		open.setEnabled(result.exists() && Desktop.isDesktopSupported());
		open.addActionListener(e -> {
			try {
				Desktop.getDesktop().open(result);
			} catch (IOException ex) {
				setText(ex.getMessage());
			}
		});
		add(open, BorderLayout.SOUTH);
	}

	void start() {
		bar.setIndeterminate(true);
		setVisible(true);
	}

	/** @param fraction done part, 0 to 1 */
	void setProgress(float fraction) {
		bar.setIndeterminate(false);
		// The fraction is scaled to the bar's 0 to 100 range and rounded, so 0.456 shows as 46.
		bar.setValue(Math.round(fraction * 100));
	}

	void setText(String text) {
		label.setText(text);
	}

	void setMessage(String text) {
		setText(text);
	}
}
