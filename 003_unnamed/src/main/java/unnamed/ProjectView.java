package unnamed;

import java.awt.BorderLayout;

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

	public ProjectView(Project3 controller) {
		super(new BorderLayout());
		this.controller = controller;
		add(new JScrollPane(new JList<>(items)), BorderLayout.CENTER);
		refresh();
	}

	/**
	 * Shows the items the project tree holds now.
	 */
	public void refresh() {
		items.clear();
		FileNode root = controller.getTreeSource().getRootNode();
		for (int i = 0; i < root.getChildCount(); i++) {
			items.addElement(String.valueOf(root.getChildAt(i).getSource()));
		}
	}

	public JComponent getComponent() {
		return this;
	}
}
