package unnamed;

import javax.swing.JComponent;

/** How a field of an options form is shown: its title and whether it may be edited. */
public class LayoutBuilder {

	public AccessState access = AccessState.ENABLED;
	private String title;

	public LayoutBuilder title(String title) {
		this.title = title;
		return this;
	}

	/** Gives the component the title as its tool tip, where it has none. */
	public void applyTo(JComponent component) {
		if (component.getToolTipText() == null && title != null && !title.isEmpty())
			component.setToolTipText(title);
	}
}
