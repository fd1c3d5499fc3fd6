package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/** Removes every waypoint of the route that a {@link WaypointFrame} edits, and the rows of its table. */
class RouteClearAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final WaypointFrame frame;

	RouteClearAction(WaypointFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (Atom atom : new ArrayList<>(frame.route.atomList))
			frame.route.removeAtom(atom);
		frame.tableModel.setRowCount(0);
	}
}
