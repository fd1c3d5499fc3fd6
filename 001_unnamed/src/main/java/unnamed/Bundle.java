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

	private ContentDockable panel;

	/** @return the dockable that shows this view, or null */
	public ContentDockable getPanel() {
		return panel;
	}
}
