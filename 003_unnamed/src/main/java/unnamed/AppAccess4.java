package unnamed;

/**
 * Gives the project open in the program.
 */
public final class AppAccess4 {

	private static final AppAccess4 instance = new AppAccess4();

	private AppAccess4() {
	}

	public static AppAccess4 getInstance() {
		return instance;
	}

	/**
	 * @return the open project, or null
	 */
	public AppInfo getCurrent() {
		ProjectData info = AppContext.current().getInfo();
		return info instanceof AppInfo ? (AppInfo) info : null;
	}
}
