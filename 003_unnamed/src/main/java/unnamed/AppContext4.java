package unnamed;

/**
 * Knows the main window and its controller.
 */
public final class AppContext4 {

	private static final AppContext4 context = new AppContext4();

	private Project3 controller;
	private MainFrame frame;
	private Calculator calculator;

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

	/** Sets the plan of the open project. */
	public void registerCalculator(Calculator calculator) {
		this.calculator = calculator;
	}

	/** @return the plan the given item belongs to: that of the open project, or null when none is open */
	public static Calculator findCalculator(Document2 item) {
		return context.calculator;
	}

	public Project3 getController() {
		return controller;
	}

	/** @return the running program */
	public AppContext3 getModel() {
		return AppContext3.getInstance();
	}

	public MainFrame getFrame() {
		return frame;
	}
}
