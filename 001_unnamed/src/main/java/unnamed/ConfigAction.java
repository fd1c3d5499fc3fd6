package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/** Recalculates the shapes of all tabs of the detection-results window that are not locked, in place. */
class ConfigAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow4 window;

	ConfigAction(MainWindow4 window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<AbstractShapeObject> items = new ArrayList<>();
		for (ItemGroup group : AppSettings.itemGroups)
			items.addAll(group.items());
		window.processItems(items, true, false);
	}
}
