package unnamed;

import algo.detection.RvDetectionFactory;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Vector3d;

/**
 * Moves and turns an item by the transform tools: {@link #applyMode} begins on the item's placement, each
 * {@link #applyVector} places it anew from there, {@link #commit} keeps the result.
 */
public class Editor {

	/** The navigation tools of the 3D view: the view's clicks go to the one chosen. */
	public enum ViewTool {
		NONE, FIT, ZOOM, CROP, GRID
	}

	private ViewTool viewTool = ViewTool.NONE;
	private double zoom = 1;
	private final ListenerList stateListeners = new ListenerList();
	private ToolMode mode = ToolMode.DEFAULT;
	private boolean local;
	private PropertyMap base;
	private Tool tool;

	public Editor() {
	}

	/** The edit a pick tool makes: while it is open the tool takes the picks of the 3D view. */
	public Editor(Tool tool, String title) {
		this.tool = tool;
	}

	/** Opens the tool's edit anew. */
	public void refresh() {
		tool.setActive(true);
	}

	/** Ends the tool's edit. */
	public void close() {
		tool.setActive(false);
	}

	/** @return whether a detection that the pick tools handed on is still waiting or running */
	public boolean isBusy() {
		return RvDetectionFactory.isJobWaitingOrRunning();
	}

	/** @return what learns of each change of the tools */
	public ListenerList getStateListeners() {
		return stateListeners;
	}

	/** Chooses the navigation tool, or lets it go when it is the one chosen. */
	public void toggleViewTool(ViewTool tool) {
		viewTool = viewTool == tool ? ViewTool.NONE : tool;
		stateListeners.notifyListeners();
	}

	public boolean isFitMode() {
		return viewTool == ViewTool.FIT;
	}

	public boolean isZoomMode() {
		return viewTool == ViewTool.ZOOM;
	}

	public boolean isCropMode() {
		return viewTool == ViewTool.CROP;
	}

	public boolean isGridMode() {
		return viewTool == ViewTool.GRID;
	}

	/** @return whether zooming is held: the view fits the scene */
	public boolean isZoomLocked() {
		return isFitMode();
	}

	/** Zooms the view in or out by a step. */
	public void setZoom(boolean zoomIn) {
		zoom *= zoomIn ? 1.25 : 0.8;
		stateListeners.notifyListeners();
	}

	public double getZoom() {
		return zoom;
	}

	/** @return whether the items are kept from edits: the window only shows the project */
	public boolean isLocked() {
		return AppContext4.getContext().isLockedMode();
	}

	/** @return whether the view has a project whose scene is loaded */
	public boolean isReady() {
		Project project = Workspace.getInstance().getCurrentProject();
		return project != null && project.isReady();
	}

	/** @return the axes of the view the tools work along */
	public Measurement3 getMeasurement() {
		return new Measurement3(new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1));
	}

	/** Begins a move (TRANSLATE) or turn (ROTATE) of the item from its placement now, along its own axes if local. */
	public void applyMode(Document2 item, ToolMode mode, boolean local) {
		this.mode = mode;
		this.local = local;
		base = new PropertyMap();
		base.putAll(item.getProperties());
	}

	/** Places the item moved by amount along the direction, or turned by amount radians about it, from where it began. */
	public void applyVector(Document2 item, Vector3d direction, double amount, Context context) {
		Matrix4d transform = new Matrix4d();
		transform.setIdentity();
		if (mode == ToolMode.ROTATE) {
			transform.set(new AxisAngle4d(direction, amount));
		} else if (mode == ToolMode.TRANSLATE) {
			Vector3d shift = new Vector3d(direction);
			shift.scale(amount);
			transform.setTranslation(shift);
		}
		context.getParameters().put("result", item.applyTransform(transform, base, local, false, false));
	}

	/** Keeps the placement the edit came to as the item's. */
	public static void commit(Document2 item, Object result, boolean end) {
		if (result != null)
			item.getProperties().put(Document2.MATRIX, result);
	}
}
