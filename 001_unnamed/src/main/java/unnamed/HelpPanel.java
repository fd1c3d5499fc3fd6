/*
 * Shows three read-only lines of text: Java vendor and version; OS name, version and architecture;
 * and the JVM's maximum heap in megabytes.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/** The system tab's facts for support: Java, system and memory. */
public class HelpPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public HelpPanel() {
		super(new BorderLayout());
		JTextArea text = new JTextArea();
		text.setEditable(false);
		text.setOpaque(false);
		// Integer division by 1048576 truncates, so 536870912 bytes shows as 512 MB.
		text.setText(System.getProperty("java.vendor") + " " + System.getProperty("java.version") + "\n"
				+ System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
				+ System.getProperty("os.arch") + "\n"
				+ Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
		add(text, BorderLayout.CENTER);
	}
}
