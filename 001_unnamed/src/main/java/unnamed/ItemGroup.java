package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The shape objects of one tab of the detection results, searched by the pairing rules of {@link AppSettings}: the
 * shapes of the project's detection-results group that the tab's filter accepts, shown as a tree in the tab's table.
 */
public class ItemGroup extends Document2 implements KeyHandler3 {

	private final List<AbstractShapeObject> items = new ArrayList<>();
	private final Predicate<AbstractShapeObject> filter;
	private final Renderer renderer = new Renderer(this);
	private Entity entity;
	private SearchableTreeTable table;

	public ItemGroup(Application app, java.awt.Window window, Predicate<AbstractShapeObject> filter) {
		this.filter = filter;
	}

	public List<AbstractShapeObject> items() {
		return items;
	}

	/** Takes the shapes of the world's detection results that the filter accepts, each a node of the tree. */
	public void initialize(Entity entity) {
		this.entity = entity;
		items.clear();
		renderer.removeAllChildren();
		for (AbstractShapeObject shape : entity.getGroup(DocumentKind.DacElements).getShapes())
			if (filter == null || filter.test(shape))
				items.add(shape);
		for (AbstractShapeObject shape : items)
			renderer.add(new Renderer(shape));
		renderer.prepare();
	}

	/** @return the tree of the shapes: the group at its root */
	@Override
	public Renderer getRenderer() {
		return renderer;
	}

	/** Sets the table that shows the shapes: it is shown again when the shapes change. */
	public void bindTable(SearchableTreeTable table) {
		this.table = table;
	}

	public void forEachItem(Consumer<AbstractShapeObject> action) {
		new ArrayList<>(items).forEach(action);
	}

	/** A change of the shapes of the results builds the tree again and shows it. */
	@Override
	public void onEvent(ModelEvent2 event) {
		if (entity == null || !(event.getSource() instanceof AbstractShapeObject))
			return;
		initialize(entity);
		if (table != null)
			table.repaint();
	}
}
