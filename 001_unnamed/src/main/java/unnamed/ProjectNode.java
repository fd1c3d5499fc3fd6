package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The node of a 3D view's scene that holds one project's items, with the exclusion nodes put under it. */
public class ProjectNode implements NodeItem {

	private final ViewComponent view;
	private final List<Object> children = new ArrayList<>();

	ProjectNode(ViewComponent view) {
		this.view = view;
	}

	@Override
	public void refresh() {
		view.updateView();
	}

	@Override
	public void addChild(Object node, boolean refresh) {
		children.add(node);
		if (refresh)
			refresh();
	}
}
