package unnamed;

import java.awt.Window;

/** The 3D view of a results window (a stand-in, see {@link SelectionModel}), drawn when asked (RenderMode.MANUAL). */
public class ViewerPanel extends SelectionModel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner the window it stands in
	 * @param app the program
	 * @param mode when it draws
	 * @param withToolBar whether it shows its tool bar
	 * @param scene the scene it shows, or null for the items handed to it
	 */
	public ViewerPanel(Window owner, Application app, RenderMode mode, boolean withToolBar, Object scene) {
		setToolbarVisible(withToolBar);
	}
}
