package unnamed;

import javax.swing.SwingUtilities;

/**
 * Knows the main window and its controller.
 */
public final class AppContext4 {

	private static final AppContext4 context = new AppContext4();

	private Project3 controller;
	private MainFrame frame;
	private Calculator calculator;
	private ContentModel contentModel;
	private int uiMode = AppContext.getStoredUiMode();
	private final PopupMenus menus = new PopupMenus();
	private final PropertyMap properties = new PropertyMap();

	private AppContext4() {
	}

	/** @return whether the items of the project can be loaded into the scene: it has a group, of the project's program */
	public static boolean isCompatible(DocumentRef scene, Project project) {
		return scene.getBalance() != null
				&& (project == null || project.getApp() == null || project.getApp() == scene.getBalance().getProject());
	}

	public static AppContext4 getContext() {
		return context;
	}

	public static AppContext4 getInstance() {
		return context;
	}

	/** @return the run's service of the given type: its project information, or null */
	public <T> T lookup(Class<T> type) {
		Object info = AppContext.current().getInfo();
		return type.isInstance(info) ? type.cast(info) : null;
	}

	/** @return the profile store of the run */
	public ProfileStore getConfigKey() {
		return AppContext.current().getStore();
	}

	/** @return the settings of the run */
	public AppContext getRegistry() {
		return AppContext.current();
	}

	/** @return the running program, which hands the windows' events on */
	public Application getEventBus() {
		return Application.getInstance();
	}

	/** @return the icon size of the windows: 16, 32 or 48 */
	public int getUiMode() {
		return uiMode;
	}

	public void setUiMode(int mode) {
		uiMode = mode;
	}

	/** @return the popup menus of the program's windows */
	public PopupMenus getMenus() {
		return menus;
	}

	/** Gives the main window the current look. */
	public void applyStyle() {
		if (frame != null)
			SwingUtilities.updateComponentTreeUI(frame);
	}

	/** Lays the main window out again. */
	public void refreshUi() {
		if (frame != null)
			frame.validate();
	}

	/** The placement mode the settings dialog chose (markers placed or not): the main window is laid out and drawn again. */
	public void applyModeSelection(boolean placed) {
		refreshUi();
	}

	public void updateModeSelection(boolean placed) {
		revalidateUi();
	}

	public void revalidateUi() {
		if (frame != null)
			frame.repaint();
	}

	public void registerController(Project3 controller) {
		this.controller = controller;
	}

	public void registerFrame(MainFrame frame) {
		this.frame = frame;
		frame.getContentPane().addMouseListener(new MenuDismissListener(this));
	}

	/** Sets the plan of the open project. */
	public void registerCalculator(Calculator calculator) {
		this.calculator = calculator;
	}

	/** @return the plan the given item belongs to: that of the open project, or null when none is open */
	public static Calculator findCalculator(Document2 item) {
		return context.calculator;
	}

	/** @return the table of the projects, made on first use */
	public ContentModel getContentModel() {
		if (contentModel == null)
			contentModel = new ContentModel();
		return contentModel;
	}

	/** @return the filters the projects' search panel offers: none beside the plain text */
	public String[] getSearchIndex() {
		return new String[0];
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

	public MainFrame getMainFrame() {
		return frame;
	}

	/** @return whether the window only shows the project: without a paid edition no item is created in it */
	public boolean isLockedMode() {
		return !ColumnRegistry.isPrimary();
	}

	/** @return whether the tools of the advanced edition are offered */
	public boolean isExtended() {
		return ColumnRegistry.isExtended();
	}

	/** @return the settings of the program's views (where a viewer dock keeps its layout, ...) */
	public PropertyMap getProperties() {
		return properties;
	}

	/** Opens the file in the program the system gives it; with focus the main window comes forward first. */
	public void openFile(FileTask file, boolean open, boolean focus) {
		if (focus && frame != null)
			frame.toFront();
		try {
			if (open)
				java.awt.Desktop.getDesktop().open(file.getSource().toFile());
		} catch (java.io.IOException | RuntimeException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
		}
	}

	/** Hands a tool's event to the views. */
	public void fireEvent(EventType type, Object value) {
		Application application = Application.getInstance();
		if (application != null)
			application.dispatch(type, value);
	}

	/** @return the panel the main window shows, or null before it opens */
	public java.awt.Component getActivePanel() {
		return frame == null ? null : frame.getContentPane();
	}

	/** Shows the panel again once a tool is let go. */
	public void showPanel(java.awt.Component panel) {
		if (panel != null) {
			panel.revalidate();
			panel.repaint();
		}
	}

	/** @return the item the tools hold, where it is a measured item, or null */
	public AudioSettings getSettings() {
		return AppContext.getDocument() instanceof AudioSettings item ? item : null;
	}

	/** @return whether the transform tools hold an item now */
	public boolean isEditing() {
		return AppContext.getDocument() != null;
	}

	/** @return whether a creation tool (its item type code, the member it adds to) may begin: not while an item is edited */
	public boolean canSelect(int code, String memberId) {
		return !isEditing();
	}
}
