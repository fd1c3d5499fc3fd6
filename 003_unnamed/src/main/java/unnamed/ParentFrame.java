package unnamed;

import java.util.prefs.Preferences;

/**
 * The stored settings of sharing: the edit mode (whether a share is saved locally, may be or must be sent for
 * validation), and the share handler that works with the share folders.
 */
public class ParentFrame {

	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(ParentFrame.class);
	static final String EDIT_MODE = "editMode", VALIDATORS = "validators";

	private ShareHandler shareHandler;

	/** @return the stored edit mode, the default one when none or an unknown one is stored */
	public EditMode getEditMode() {
		try {
			return EditMode.valueOf(PREFERENCES.get(EDIT_MODE, EditMode.DEFAULT.name()));
		} catch (IllegalArgumentException e) {
			return EditMode.DEFAULT;
		}
	}

	public void setEditMode(EditMode mode) {
		PREFERENCES.put(EDIT_MODE, mode.name());
	}

	/** @return the share handler of the stored share folders; the users named as validators validate */
	public synchronized ShareHandler getShareHandler() {
		if (shareHandler == null) {
			AppPaths2 paths = AppPaths2.getInstance();
			shareHandler = new ShareHandler(this, paths, new Localizer(paths.getList(VALIDATORS)), Application.getInstance());
		}
		return shareHandler;
	}
}
