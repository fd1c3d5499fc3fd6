package unnamed;

/**
 * Knows the main window and its controller.
 */
public final class AppContext4 {

	private static final AppContext4 context = new AppContext4();

	private Project3 controller;
	private MainFrame frame;

	private AppContext4() {
	}

	public static AppContext4 getContext() {
		return context;
	}

	public void registerController(Project3 controller) {
		this.controller = controller;
	}

	public void registerFrame(MainFrame frame) {
		this.frame = frame;
	}

	public Project3 getController() {
		return controller;
	}

	public MainFrame getFrame() {
		return frame;
	}
}
