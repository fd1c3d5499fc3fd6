package unnamed;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The view of the project: the items of the project tree, one line each.
 */
public class ProjectView extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Project3 controller;
	private final DefaultListModel<String> items = new DefaultListModel<>();
	private final Set<Object> hidden = new HashSet<>();
	private boolean allHidden;

	public ProjectView(Project3 controller) {
		super(new BorderLayout());
		this.controller = controller;
		add(new JScrollPane(new JList<>(items)), BorderLayout.CENTER);
		refresh();
	}

	/**
	 * Shows the items the project tree holds now, but the hidden ones.
	 */
	public void refresh() {
		items.clear();
		FileNode root = controller.getTreeSource().getRootNode();
		for (int i = 0; i < root.getChildCount() && !allHidden; i++) {
			if (!hidden.contains(root.getChildAt(i).getSource())) {
				items.addElement(String.valueOf(root.getChildAt(i).getSource()));
			}
		}
	}

	/** Hides or shows the item, or all items with null. */
	public void setHidden(Object item, boolean hide) {
		if (item == null) {
			allHidden = hide;
			hidden.clear();
		} else if (hide) {
			hidden.add(item);
		} else {
			hidden.remove(item);
		}
		refresh();
	}

	/** @return what draws the view: the view itself */
	public ProjectView getRenderer() {
		return this;
	}

	public JComponent getComponent() {
		return this;
	}
}
