package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/** Runs the job of the detection-results window on the items of all its tabs. */
class RunAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final MainWindow4 window;

	RunAction(MainWindow4 window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<AbstractShapeObject> items = new ArrayList<>();
		for (ItemGroup group : AppSettings.itemGroups)
			items.addAll(group.items());
		window.updateItems(items);
	}
}
