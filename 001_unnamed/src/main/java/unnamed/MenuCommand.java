package unnamed;

import javax.swing.JMenuItem;

/**
 * A context menu entry that runs an action: its text, its help text (shown as tool tip) and whether it can be
 * chosen. An entry without an action (a title) is shown greyed.
 */
public class MenuCommand implements MenuEntry {

	private final String text;
	private final String help;
	private final Runnable action;
	private boolean enabled;

	public MenuCommand(String text, String help, Runnable action) {
		this(text, true, help, action);
	}

	public MenuCommand(Messages text, String help, Runnable action) {
		this(String.valueOf(text), true, help, action);
	}

	public MenuCommand(Messages text, boolean enabled, String help, Runnable action) {
		this(String.valueOf(text), enabled, help, action);
	}

	private MenuCommand(String text, boolean enabled, String help, Runnable action) {
		this.text = text;
		this.enabled = enabled;
		this.help = help;
		this.action = action;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public JMenuItem createMenuItem() {
		JMenuItem item = new JMenuItem(text);
		if (help != null && !help.isEmpty())
			item.setToolTipText(help);
		item.setEnabled(enabled && action != null);
		if (action != null)
			item.addActionListener(e -> action.run());
		return item;
	}
}
