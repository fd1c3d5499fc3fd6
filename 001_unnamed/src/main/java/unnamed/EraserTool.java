package unnamed;

import app.deitem.RvDEItem;

import java.util.List;

/** A tool of the 3D view: deletes the item of the point cloud that the point picked lies on. */
public class EraserTool extends Tool {

	public EraserTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point de l'élément");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Supprimer l'élément du point");
	}

	@Override
	public String getName() {
		return "Supprimer";
	}

	@Override
	public Object computeResult() {
		RvDEItem item = SelectTool.itemAt(point(0));
		if (item != null && item.getParent() != null) {
			item.getParent().removeItem(item);
		}
		return item;
	}
}
