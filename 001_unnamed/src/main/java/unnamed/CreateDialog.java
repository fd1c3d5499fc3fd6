package unnamed;

/**
 * Edits an activity of a day: its resource, route, duration and name, in an {@link ObjectPropertiesPanel}; OK applies
 * them to the activity.
 */
public class CreateDialog extends BaseDialog2 {

	private static final long serialVersionUID = 1L;

	private final Schedule item;
	private final ObjectPropertiesPanel panel;

	public CreateDialog(String title, MainFrame owner, Schedule item) {
		super(title, owner, (byte) (FLAG_MIDDLE | FLAG_BOTTOM));
		this.item = item;
		panel = new ObjectPropertiesPanel(this, item);
		sectionPanel.add(panel);
		buildLayout();
	}

	@Override
	protected void confirmSave() {
		panel.applyToItem(item);
		super.confirmSave();
	}
}
