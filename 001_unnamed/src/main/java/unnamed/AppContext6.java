package unnamed;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/** Keeps the hover popups of notices fitted to their content. */
public class AppContext6 {

	private static final AppContext6 INSTANCE = new AppContext6();

	public static AppContext6 getInstance() {
		return INSTANCE;
	}

	public AppContext6 getHoverManager() {
		return this;
	}

	/** Lays the notice's popup window out again after its content changed. */
	public void update(Component notice) {
		Window window = SwingUtilities.getWindowAncestor(notice);
		if (window != null)
			window.pack();
		else
			notice.revalidate();
	}
}
