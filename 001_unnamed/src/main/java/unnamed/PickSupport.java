package unnamed;

import geometry.Point32;
import geometry.Point33;

/** What the shapes read from parameter texts and from drags in a 3D view. */
public class PickSupport {

	/** @return the parameters of the text ("name=value" lines) */
	public static PropertyMap parse(String text) {
		PropertyMap map = new PropertyMap();
		map.load(text);
		return map;
	}

	/**
	 * The factor a drag scales a shape by: how far the pointer (x, y) lies from the shape's centre on screen, against
	 * the reference point (picked where the drag began at (startX, startY)).
	 *
	 * @return the factor, or -1 where the reference point shows on the centre
	 */
	public static double scaleFactor(int startX, int startY, int x, int y, Validator view, Point32 reference, Point32 centre, App app) {
		Point32 c = PickUtil.toPixel(ConfigKey.toWorld(new Point33(centre), app), null, view);
		Point32 r = PickUtil.toPixel(ConfigKey.toWorld(new Point33(reference), app), null, view);
		double base = Math.hypot(r.x - c.x, r.y - c.y);
		return base > 0 ? Math.hypot(x - c.x, y - c.y) / base : -1.0;
	}
}
