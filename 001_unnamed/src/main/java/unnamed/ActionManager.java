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

	/** @return whether a grid can be laid on the view: a point cloud is loaded */
	public boolean isGridAvailable() {
		return !getItems(true).isEmpty();
	}
}
