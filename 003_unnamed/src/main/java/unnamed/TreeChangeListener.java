/*
 * Repaints the main frame on each kind of tree-model change, and looks the frame up through
 * MainFrame.getInstance at every event instead of holding it.
 */
package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Repaints the main window when the tree of a table changes.
 */
public class TreeChangeListener implements TreeModelListener {

	private void changed() {
		MainFrame frame = MainFrame.getInstance();
		// Events that arrive while there is no main frame are ignored.
		if (frame != null) {
			frame.repaint();
		}
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		changed();
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		changed();
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		changed();
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		changed();
	}
}
