package unnamed;

import app.appstate.RvSelectionManager;
import app.deitem.RvDEItem;
import app.project.RvProject;
import tuples.Points;
import util.gen.RvBoundingBox;

import java.util.List;

/** A tool of the 3D view: selects the item of the point cloud that the point picked lies on. */
public class SelectTool extends Tool {

	public SelectTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point de l'élément");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Choisir l'élément du point");
	}

	@Override
	public String getName() {
		return "Choisir";
	}

	@Override
	public Object computeResult() {
		RvDEItem item = itemAt(point(0));
		if (item != null && RvSelectionManager.getCurrent() != null) {
			RvSelectionManager.getCurrent().selectElement(item);
		}
		return item;
	}

	/** @return the item of the cloud's project whose box, widened by 2 cm, holds the point; the smallest such, or null */
	static RvDEItem itemAt(Points.Point3d p) {
		RvProject project = cloud();
		RvDEItem[] found = new RvDEItem[1];
		double[] size = {Double.MAX_VALUE};
		if (project != null) {
			project.getDE().getRootGroup().forAllItemsRecursive(item -> {
				if (RvBoundingBox.isValid(item.getBoundingBox())) {
					RvBoundingBox bounds = new RvBoundingBox(item.getBoundingBox());
					bounds.enhance(0.02);
					double extent = bounds.lengthX() + bounds.lengthY() + bounds.lengthZ();
					if (bounds.contains(p.x, p.y, p.z) && extent < size[0]) {
						found[0] = item;
						size[0] = extent;
					}
				}
			});
		}
		return found[0];
	}
}
