package unnamed;

import java.util.List;

/** The point clouds of the open project that the 3D view shows. */
public class ActionManager {

	private static final ActionManager instance = new ActionManager();

	public static ActionManager getInstance() {
		return instance;
	}

	/** @return the point clouds of the open project; with loaded, only once the project has loaded */
	public List<SampleIndex> getItems(boolean loaded) {
		Project project = Workspace.getInstance().getCurrentProject();
		if (project == null || loaded && !project.isLoaded() || project.getScene() == null)
			return List.of();
		return List.of(project.getScene());
	}

	/** @return whether several projects are open at once: the workspace holds one current project */
	public static boolean hasMultiple() {
		return false;
	}

	/** @return the manager of the project that holds the item: the one of the open project */
	public static ActionManager forObject(Object item) {
		return instance;
	}

	/** @return the name of the open project, or an empty text */
	public String getLabel() {
		Project project = Workspace.getInstance().getCurrentProject();
		return project == null ? "" : project.getName();
	}

	/** @return the image file a viewer showed last; with loaded, only once its image is read; or null */
	public FileTask getFile(boolean loaded) {
		FileTask file = Operation.getLastFile();
		return file == null || loaded && !file.getCacheSession().getCache().hasImage() ? null : file;
	}

	/** @return whether a grid can be laid on the view: a point cloud is loaded */
	public boolean isGridAvailable() {
		return !getItems(true).isEmpty();
	}
}
