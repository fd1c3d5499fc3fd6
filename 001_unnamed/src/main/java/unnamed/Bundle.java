package unnamed;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/** A 3D view: its scene canvas, the component that shows it, its named cursors and whether the mouse is over it. */
public class Bundle {

	public Component component;

	public boolean hovered;

	public final Map<String, CursorLoader> resources = new HashMap<>();

	private final SceneGraph scene;

	private final Validator validator;

	public Bundle(SceneGraph scene) {
		this.scene = scene;
		this.component = scene;
		this.validator = new Validator(scene);
	}

	public Validator getValidator() {
		return validator;
	}

	/** @return what projects the world onto this view */
	public Validator getRenderer() {
		return validator;
	}

	public SceneGraph getScene() {
		return scene;
	}

	/**
	 * @return a group that shows the source in this view: it holds the source, moved so that the offset point stands
	 *         at the origin, scaled by the factor and, {@code lying}, laid on its side ({@link ReportFactory#TRANSFORM})
	 */
	public Group render(Group source, boolean lying, double scale, geometry.Point32 offset, boolean dirty, boolean ready) {
		geometry.Transform place = new geometry.Transform();
		place.setIdentity();
		place.setTranslation(new org.jogamp.vecmath.Vector3d(-offset.x, -offset.y, -offset.z));
		geometry.Transform size = new geometry.Transform();
		size.set(scale);
		Group shown = new Group();
		shown.setName(source.getName());
		shown.applyTransform(lying ? MatrixFactory.multiply(ReportFactory.TRANSFORM, size, place) : MatrixFactory.multiply(size, place),
				null, false, false, true);
		shown.add(source);
		return shown;
	}

	private ContentDockable panel;
	/** Marks the view as showing old settings; it is drawn again. */
	public void setUpToDate(boolean upToDate) {
		if (!upToDate && component != null)
			component.repaint();
	}

	/** @return the 2D view of this bundle, or null */
	public ZoomablePanel getZoomablePanel() {
		return component instanceof ZoomablePanel ? (ZoomablePanel) component : null;
	}

	/** @return the dockable that shows this view, or null */
	public ContentDockable getPanel() {
		return panel;
	}

	/** @return the display mode as the options store it: its value (a number) or its name */
	public static DisplayMode parseDisplayMode(String text) {
		return text.matches("\\d+") ? DisplayMode.values()[Integer.parseInt(text)] : DisplayMode.valueOf(text);
	}
}
