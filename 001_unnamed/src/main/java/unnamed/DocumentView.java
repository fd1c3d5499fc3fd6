package unnamed;

import javax.swing.JPanel;

/** The panel that shows a document in a dockable. */
public class DocumentView extends JPanel
{
	private static final long serialVersionUID = 1L;

	private SceneView sceneView;

	/** @return the view of the point renderer that draws the document, or null */
	public SceneView getSceneView()
	{
		return sceneView;
	}
}
