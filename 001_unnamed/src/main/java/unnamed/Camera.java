package unnamed;

import java.util.HashMap;
import java.util.Map;

import geometry.Point32;

/**
 * The camera of a 3D view (a stand-in, as the view is): whether the user may move it, its lighting and
 * projection, the shape it looks at, and the nodes of the scene it films, one for each project.
 */
public class Camera {

	/** The nodes of the scene, by project; they show the model again when it changes. */
	public class Nodes implements KeyHandler3 {

		private final Map<App, ProjectNode> nodes = new HashMap<>();

		/** @return the node of the project's items, made on first use */
		public ProjectNode findNode(App project) {
			return nodes.computeIfAbsent(project, p -> new ProjectNode(view));
		}

		@Override
		public void onEvent(ModelEvent2 event) {
			view.updateView();
		}
	}

	private final ViewComponent view;
	private final Nodes nodes = new Nodes();
	private boolean locked;
	private Lighting lighting = Lighting.ESON;
	private ProjectionType projection = ProjectionType.ORTHOGRAPHIC;
	private AbstractShapeObject target;
	private Point32 center;

	Camera(ViewComponent view) {
		this.view = view;
	}

	/** @return the nodes of the scene, which follow the changes of the model */
	public Nodes getListener() {
		return nodes;
	}

	public void setCameraLocked(boolean locked) {
		this.locked = locked;
	}

	public void setLighting(Lighting lighting) {
		this.lighting = lighting;
	}

	public void setProjection(ProjectionType projection) {
		this.projection = projection;
	}

	/** Looks at the whole scene again. */
	public void resetView() {
		target = null;
		view.updateView();
	}

	/**
	 * Looks at the point, given in the frame's local coordinates (world ones when the frame is null), from the
	 * distance (negative: the one it stands at), unless locked.
	 */
	public void lookAt(Point32 point, ConfigKey frame, double distance) {
		if (!locked) {
			target = null;
			center = frame != null ? frame.toWorld(point.x, point.y, point.z, true) : new Point32(point);
			view.updateView();
		}
	}

	/** Looks at the shape (from the given eye point, or from where the camera stands when null), unless locked. */
	public void focus(AbstractShapeObject shape, Point32 eye, boolean animate, CameraMode mode) {
		if (!locked) {
			target = shape;
			view.updateView();
		}
	}
}
