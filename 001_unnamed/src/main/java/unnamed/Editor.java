package unnamed;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Vector3d;

/**
 * Moves and turns an item by the transform tools: {@link #applyMode} begins on the item's placement, each
 * {@link #applyVector} places it anew from there, {@link #commit} keeps the result.
 */
public class Editor {

	private ToolMode mode = ToolMode.DEFAULT;
	private boolean local;
	private PropertyMap base;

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
