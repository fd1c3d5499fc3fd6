package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The worker of a desktop run: it lets the user choose the project and shows the project in the main window,
 * with the view of the project's items on a tab of its own.
 */
public class AppContext3 extends Application {

	/** The states the worker has passed. */
	public static class Status {

		private final EnumSet<ComponentState> states = EnumSet.noneOf(ComponentState.class);

		public boolean has(ComponentState state) {
			return states.contains(state);
		}
	}

	private static final List<AppContext3> instances = new CopyOnWriteArrayList<>();

	private final Status status = new Status();
	private final Document3 document = new Document3(this);
	private final PropertyMap iconPaths = new PropertyMap();
	private Project3 controller;
	private MainFrame mainFrame;
	private ProjectView view;
	private int zoomSpeed, zoomSpeed3D;
	private boolean zoomInverted, zoomInverted3D;
	private int brushSize = BrushPreset.SMALL.getWidth(), radius = QualityPresets.SMALL.getMinValue(),
			softness = QualityPresets.SMALL.getMaxValue(), spacing = QualityPresets.SMALL.getStepSize();
	private boolean autoExposure;
	private float opacity;
	private double zoom = 1;
	private double distance, baseDistance, scaleValue, offset, altitude;
	private ImportModel importModel;
	private App project;
	private final SaveResult workspace = new SaveResult();
	private final WindowWidgetFactory widgetFactory = new WindowWidgetFactory();

	public AppContext3() {
		instances.add(this);
	}

	/** @return the project open in the main window, or null */
	public App getProject() {
		return project;
	}

	/** @return the samples of the current project's scene, or null while no project is loaded */
	public static SampleIndex getScene() {
		Project current = Workspace.getInstance().getCurrentProject();
		return current != null ? current.getScene() : null;
	}

	/** @return the folders of the open project's working set */
	public SaveResult getWorkspace() {
		return workspace;
	}

	@Override
	public boolean hasWorkspace() {
		return workspace.getRoot() != null;
	}

	/** @return the path as the user reads it: absolute, without . and .. */
	public String toDisplayPath(java.nio.file.Path path) {
		return path.toAbsolutePath().normalize().toString();
	}

	/** @return the import area of the open project */
	public ImportModel getImportModel() {
		if (importModel == null)
			importModel = new ImportModel();
		return importModel;
	}

	private final ParentFrame settingsStore = new ParentFrame();

	/** @return the stored settings of sharing */
	public ParentFrame getSettingsStore() {
		return settingsStore;
	}

	/** @return the share documents the program knows */
	public ShareDocuments getDocumentRegistry() {
		return getDocuments();
	}

	public static AppContext3 getInstance() {
		return instances.isEmpty() ? null : instances.get(instances.size() - 1);
	}

	public static AppContext3 getCurrent() {
		return getInstance();
	}

	public static void forEachInstance(Consumer<AppContext3> action) {
		instances.forEach(action);
	}

	/** The mouse zoom of the 2D and 3D views, as the settings page sets it. */
	public void setZoomSpeed(int speed) {
		zoomSpeed = speed;
	}

	public void setZoomInverted(boolean inverted) {
		zoomInverted = inverted;
	}

	public void setZoomSpeed3D(Integer speed) {
		zoomSpeed3D = speed;
	}

	public void setZoomInverted3D(boolean inverted) {
		zoomInverted3D = inverted;
	}

	/** The marker distances of the views (metres) and their scale and offset factors, as the settings dialog sets them; {@code redraw} redraws the views. */
	public void setDistance(double distance, boolean redraw) {
		this.distance = distance;
		if (redraw)
			refresh();
	}

	public void setBaseDistance(double baseDistance, boolean redraw) {
		this.baseDistance = baseDistance;
		if (redraw)
			refresh();
	}

	public void setScaleValue(double scaleValue, boolean redraw) {
		this.scaleValue = scaleValue;
		if (redraw)
			refresh();
	}

	public void setOffset(double offset, boolean redraw) {
		this.offset = offset;
		if (redraw)
			refresh();
	}

	public void setAltitude(double altitude, boolean redraw) {
		this.altitude = altitude;
		if (redraw)
			refresh();
	}

	/** @return the project selected in the projects' table, or null */
	public ProjectState getProjectState() {
		return AppContext4.getInstance().getContentModel().getSelectedProject();
	}

	/** @return the detail of the 3D view, as the graphics settings hold it */
	public DetailLevel getDetailLevel() {
		return GraphicsSettings.getSavedSnapshot().getDetail();
	}

	/** Sets the zoom of the views; {@code redraw} redraws them. */
	public void setZoom(double zoom, boolean redraw) {
		this.zoom = zoom;
		if (redraw)
			refresh();
	}

	/** The brush of the views' paint tool, as the brush settings set it; {@code redraw} redraws the views. */
	public int getBrushSize() {
		return brushSize;
	}

	public void setBrushSize(int size, boolean redraw) {
		brushSize = size;
		if (redraw)
			refresh();
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity, boolean redraw) {
		this.opacity = opacity;
		if (redraw)
			refresh();
	}

	public boolean isAutoExposure() {
		return autoExposure;
	}

	public void setAutoExposure(int on, boolean redraw) {
		autoExposure = on != 0;
		if (redraw)
			refresh();
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius, boolean redraw) {
		this.radius = radius;
		if (redraw)
			refresh();
	}

	public int getSoftness() {
		return softness;
	}

	public void setSoftness(int softness, boolean redraw) {
		this.softness = softness;
		if (redraw)
			refresh();
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing, boolean redraw) {
		this.spacing = spacing;
		if (redraw)
			refresh();
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * @return the document that later starts of the program hand their command line to
	 */
	public Document3 getHandler() {
		return document;
	}

	public Document3 getDocument() {
		return document;
	}

	@Override
	public Document3 getActiveDocument() {
		return document;
	}

	/** A window of the run gained the focus: the views show the model again. */
	public void focusGained() {
		refresh();
	}

	/** A window of the run lost the focus: the menus it left open close. */
	public void focusLost() {
		javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
	}

	/** Called before a dialog opens its file chooser: the menus still open close. */
	public void beforeBrowse() {
		javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
	}

	/** @return the factory of the progress widgets that the main window shows at its foot */
	@Override
	public WindowWidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	@Override
	public JFrame getFrame() {
		return mainFrame;
	}

	public ProjectView getView() {
		return view;
	}

	public void setController(Project3 controller) {
		this.controller = controller;
	}

	/**
	 * @return the icons of the main window's tables by name
	 */
	/** @return the settings of the views, by key */
	public PropertyMap getSettings() {
		return properties();
	}

	/** @return the notice area of the main window, where the dialogs of running jobs show */
	public UiConstants getWindow() {
		return UiConstants.getInstance();
	}

	public PropertyMap getIconPaths() {
		return iconPaths;
	}

	@Override
	public App selectProject(Map<String, String> argv, AppContext context, ProfileStore store) {
		return new ProjectDialog(context, store).getProject();
	}

	/**
	 * Opens the main window with the view of the project, loads the project's folder into it, and ends the program's run when it closes. The window
	 * gets no label settings: its buttons take their texts from their actions.
	 */
	@Override
	public RunResult run(AppContext context, App project, Map<String, String> argv) {
		this.project = project;
		if (project != null && project.getDirectory() != null)
			workspace.restore(project.getDirectory());
		try {
			SwingUtilities.invokeAndWait(() -> {
				mainFrame = new MainFrame(this, null);
				if (project != null && project.getDirectory() != null)
					mainFrame.loadProjectFile(new Command(project.getDirectory().toString(), new PropertyMap()));
				view = new ProjectView(controller);
				mainFrame.getTabbedPane().addTab(project instanceof ProjectData ? ((ProjectData) project).getName() : "", view);
				mainFrame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						Launcher.shutdown();
					}
				});
				status.states.add(ComponentState.INITIALIZED);
				mainFrame.setVisible(true);
			});
		} catch (InterruptedException | InvocationTargetException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
			return RunResult.FAILED;
		}
		Launcher.notifyWorker(this);
		return RunResult.SUCCESS;
	}

	/** @return the point of the one project in the frame of the other: the projects of a run share the scene's frame */
	public static geometry.Point32 convert(geometry.Point32 point, App from, App to) {
		return new geometry.Point32(point);
	}

	/** @return the direction of the one project in the frame of the other (see {@link #convert(geometry.Point32, App, App)}) */
	public static geometry.Vector3 convert(geometry.Vector3 direction, App from, App to) {
		return new geometry.Vector3(direction);
	}

	/**
	 * @return the scan points the shape tools fit around: those of the sample index in the open project's results
	 *         folder, none without one
	 */
	public static List<Entry> getObstacles() {
		List<Entry> points = new java.util.ArrayList<>();
		App app = AppContext.getCurrentApp();
		SampleIndex index = app == null || app.getDirectory() == null ? null : new IndexLoader<>(SampleIndex.class, app.getFolder(true)).load();
		if (index != null) {
			index.getRoot().visit(tile -> {
				((Collection2) tile).forEach(points::add);
				return true;
			});
		}
		return points;
	}
}
