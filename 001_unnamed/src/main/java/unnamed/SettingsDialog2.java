package unnamed;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows what an activity is: its description, read only. */
public class SettingsDialog2 extends JDialog {

	private static final long serialVersionUID = 1L;

	public SettingsDialog2(String title, MainFrame owner, Schedule item) {
		super(owner, title);
		JTextArea text = new JTextArea(item.describe());
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
	}
}
