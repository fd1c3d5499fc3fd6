package unnamed;

import app.project.RvProject;
import object.obj3d.volumes.RvGenericBoxItem;
import util.gen.RvBoundingBox;

import java.util.List;

/** A tool of the 3D view: the box between two corners picked, an item of the cloud's project that clips its points. */
public class CropTool extends Tool {

	public CropTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(2, "Coin de la boîte");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Boîte entre deux points");
	}

	@Override
	public String getName() {
		return "Boite";
	}

	@Override
	public Object computeResult() {
		RvProject project = cloud();
		if (project == null) {
			return null;
		}
		RvBoundingBox bounds = new RvBoundingBox();
		bounds.add(point(0));
		bounds.add(point(1));
		RvGenericBoxItem box = RvGenericBoxItem.createBox(bounds, project);
		box.introduceToDE(project.getDE().getActiveGroup(true), getName());
		return box;
	}
}
