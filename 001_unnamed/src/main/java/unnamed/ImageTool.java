package unnamed;

import app.appstate.RvAppState;
import app.project.RvProject;
import object.obj3d.points.RvPhotoItem;

import java.util.List;

/** A tool of the 3D view: a photo item placed on the point picked, to which photos are then attached. */
public class ImageTool extends Tool {

	public ImageTool(int size, List<ButtonFactory> factories) {
		super(size, factories);
	}

	@Override
	public List<ClassSetConfig> getColumns() {
		return points(1, "Point de la photo");
	}

	@Override
	public Messages getLabel() {
		return new Messages("Photo sur le point");
	}

	@Override
	public String getName() {
		return "PHOTO";
	}

	@Override
	public Object computeResult() {
		RvProject project = cloud();
		if (project == null) {
			return null;
		}
		RvPhotoItem photo = new RvPhotoItem(RvAppState.getCurrent(), project);
		photo.updateStructure(true, null, null, 0, 0, point(0), true, false);
		photo.introduceToDE(project.getDE().getActiveGroup(true), getName());
		return photo;
	}
}
