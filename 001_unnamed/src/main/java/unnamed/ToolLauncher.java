package unnamed;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/** Makes the tool window of an item over the main window. */
public class ToolLauncher {

	private ToolLauncher() {
	}

	/**
	 * @param scale the size of the window as a part of the main window's (of the screen's without one)
	 * @return the tool window of the item, not shown yet, or null when it has nothing to show
	 */
	public static ToolWindow launch(AudioSettings item, double scale) {
		if (item == null || !item.isToolAvailable())
			return null;
		Window owner = Application.getInstance() != null ? Application.getInstance().getFrame() : null;
		Dimension base = owner != null && owner.isShowing() ? owner.getSize() : Toolkit.getDefaultToolkit().getScreenSize();
		return new ToolWindow(owner, item, new Dimension((int) (base.width * scale), (int) (base.height * scale)));
	}
}
