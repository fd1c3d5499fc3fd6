package unnamed;

import javax.swing.JOptionPane;

/** Shows a message to the user, with named parameters put into its text. */
public class Notifications {

	/**
	 * Shows the message of the key, each parameter name (even positions of params) replaced by the value that
	 * follows it.
	 */
	public static void show(String key, String[] params) {
		String text = key == null ? "" : Messages.get(key);
		for (int i = 0; i + 1 < params.length; i += 2)
			if (params[i] != null && !params[i].isEmpty())
				text = text.replace(params[i], params[i + 1]);
		JOptionPane.showMessageDialog(null, text);
	}
}
