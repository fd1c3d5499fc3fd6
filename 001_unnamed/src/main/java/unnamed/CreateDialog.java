package unnamed;

/**
 * Edits an activity of a day: its resource, route, duration and name, in an {@link ObjectPropertiesPanel}; OK applies
 * them to the activity.
 */
public class CreateDialog extends ProjectContext {

	private static final long serialVersionUID = 1L;

	private final Schedule item;
	private final ObjectPropertiesPanel panel;

	public CreateDialog(String title, MainFrame owner, Schedule item) {
		super(title, owner, (byte) (MIDDLE_PANEL_FLAG | BOTTOM_PANEL_FLAG));
		this.item = item;
		panel = new ObjectPropertiesPanel(this, item);
		middlePanel.add(panel);
		buildContentPane();
	}

	@Override
	protected void onConfirm() {
		panel.applyToItem(item);
	}
}
