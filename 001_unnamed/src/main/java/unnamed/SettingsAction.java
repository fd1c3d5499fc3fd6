package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/** Runs the job of the detection-results window on the shapes of all tabs that are not locked and stand in a group. */
class SettingsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow4 window;

	SettingsAction(MainWindow4 window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<AbstractShapeObject> items = new ArrayList<>();
		for (ItemGroup group : AppSettings.itemGroups)
			items.addAll(group.items());
		window.prepareItems(items, true, true);
	}
}
