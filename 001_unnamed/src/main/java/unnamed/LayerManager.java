package unnamed;

/** The items of the 3D view that the tools work on: the one they hold now, and whether the view takes edits. */
public class LayerManager {

	private static final LayerManager instance = new LayerManager();

	public static LayerManager getInstance() {
		return instance;
	}

	/** @return the item the tools hold, or null */
	public static Document2 getActiveLayer() {
		return AppContext.getDocument();
	}

	/** Pausing the tools' work lets go of the item they hold. */
	public void setPaused(boolean paused) {
		if (paused) {
			AppContext.setDocument(null);
		}
	}

	/** @return whether the view takes no edits: the window only shows the project */
	public boolean isReadOnly() {
		return AppContext4.getContext().isLockedMode();
	}
}
