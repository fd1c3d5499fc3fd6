package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/** The step panel of a transform tool (move or turn), shown over the window below the tool's button. */
public class ToolPanel extends TransformPanel {

	private static final long serialVersionUID = 1L;

	public ToolPanel(Editor editor, ToolMode mode) {
		super(Application.getInstance(), "", 1, 8, mode);
	}

	/** Places the panel over the window, below the button. */
	public void anchorTo(JComponent button) {
		JRootPane root = SwingUtilities.getRootPane(button);
		if (root == null)
			return;
		JLayeredPane layers = root.getLayeredPane();
		if (getParent() != layers)
			layers.add(this, JLayeredPane.POPUP_LAYER);
		Point at = SwingUtilities.convertPoint(button, 0, button.getHeight(), layers);
		Dimension size = getPreferredSize();
		setBounds(at.x, at.y, size.width, size.height);
	}
}
