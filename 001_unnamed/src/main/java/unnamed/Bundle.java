package unnamed;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/** A view's component with its named cursors and whether the mouse is over it. */
public class Bundle {

	public JComponent component;

	public boolean hovered;

	public final Map<String, CursorLoader> resources = new HashMap<>();

	public Bundle(JComponent component) {
		this.component = component;
	}
}
