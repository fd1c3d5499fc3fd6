package unnamed;

import java.util.List;

import org.jogamp.java3d.Transform3D;

import geometry.Quat;

/**
 * Utility methods for rendering documents and entities into the 3D scene.
 */
public class SceneHelper {

	/**
	 * Creates or updates a 3D entity for the specified document and adds it to the scene.
	 *
	 * @param s session context
	 * @param doc document model
	 */
	public static void updateNode(Project3 s, Document2 doc) {

		if (s == null || doc == null) {
			return;
		}
		Document2 sceneObject = null;
		if (doc instanceof Document2) {
			Document2 docModel = doc;
			Appearance2 app = s.attach(docModel.getId()).getAppearance();
			if (doc instanceof AudioSettings) {
				sceneObject = Entity.create((AudioSettings) doc, app, doc.getBounds());
			} else {
				Group groupModel = (Group) docModel;
				sceneObject = Entity.create(groupModel.getAppearance(), app, true, doc.getBounds(), true, null);
			}
		} else {
			sceneObject = doc;
		}
		s.attach(sceneObject);
	}

	/**
	 * Removes the specified document or entity from the scene.
	 */
	public static void removeNode(Project3 s, Document2 obj) {
		if (s == null || obj == null) {
			return;
		}
		List<?> list = s.getNodes();
		if (list == null || !list.contains(obj)) {
			return;
		}
		if (obj instanceof Document2) {
			Document2 model = obj;
			s.getRegistry().unregister(model);
		}
		s.detach(obj);
	}

	/**
	 * Updates the current 3D view so that it matches the model validator orientation.
	 */
	public static void updateView(MainFrame window, Bundle bundle, App app) {
		if (window == null || bundle == null) {
			return;
		}
		Project3 controller = window.getController();
		if (window.getProject() == null || controller == null) {
			return;
		}
		Validator validator = bundle.getValidator();
		Transform3D tr = validator.getTransform();
		Quat quat = new Quat();
		tr.get(quat);
		float scaleF = (float) validator.getScale();
		Project3.applyView(quat, scaleF, app);
	}

}
