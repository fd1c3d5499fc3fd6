package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The controller of the deviation-results window: the tree of the project's groups and their items that the
 * window's table shows; the item chosen in the table is handed to the views as the selection.
 */
public class MainController extends Document2 implements KeyHandler3 {

	private final Renderer root = new Renderer();
	private MainWindow5 window;
	private SearchableTreeTable table;

	public MainController(Application app, MainWindow5 window) {
		this.window = window;
	}

	public void setWindow(MainWindow5 window) {
		this.window = window;
	}

	/** Shows the groups and items of the project's world. */
	public void setEntity(Entity entity) {
		root.removeAllChildren();
		if (entity != null && entity.getDocumentModel() instanceof Group)
			root.add(branch((Group) entity.getDocumentModel()));
	}

	private static Renderer branch(Group group) {
		Renderer node = new Renderer(group);
		for (Group child : group.getChildren())
			node.add(branch(child));
		for (AudioSettings item : group.getItems())
			node.add(new Renderer(item));
		return node;
	}

	@Override
	public Renderer getRenderer() {
		return root;
	}

	/** The item chosen in the table becomes the selection of the program's views. */
	public void setTable(SearchableTreeTable table) {
		this.table = table;
		table.getTreeSelectionModel().addTreeSelectionListener(e -> {
			TreePath path = e.getNewLeadSelectionPath();
			Object item = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			Application.getGlobal().fire(new SelectionChange(ChangeKind.SELECTION_CHANGED, item));
		});
	}

	/** The model changed: the table shows it again. */
	@Override
	public void onEvent(ModelEvent2 event) {
		if (table != null)
			table.repaint();
	}
}
