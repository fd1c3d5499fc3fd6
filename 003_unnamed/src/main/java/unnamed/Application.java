package unnamed;

import geometry.Point32;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * The running program as the launcher sees it: it shows messages, chooses the project and runs it.
 * The one instance is the worker that the launcher created.
 */
public abstract class Application {

	/** The kind of user interface of the run. */
	public enum Mode {
		DESKTOP, CONSOLE;

		public boolean isHeadless() {
			return this == CONSOLE;
		}
	}

	public static boolean debugEnabled = false;

	/** The type ids of the items the loads take ({@link AudioSettings#getTypeId}); null: all. */
	public static java.util.Set<Integer> allowedTypeIds;

	/** The display flags and values of the views that 001 GameOptions loads from and saves to its options file. */
	public static boolean particles, shadows, fog, lodEnabled, antiAlias, motionBlur, hdr, waterReflect, entityShadows, clouds, skyDetail,
			stars, weather, sounds, music, ambientOcclusion, lighting, glow, leafDetail, ghostBlocks, wireframe, shaderEnabled;
	public static int shaderLevel, graphicsLow, graphicsHigh, physicsCount, physicsSize, refreshInterval;
	public static float graphicsScale;
	public static double physicsFactor;
	public static String brandingText;

	private static Application instance;

	private final List<KeyHandler> keyHandlers = new CopyOnWriteArrayList<>();
	private final PropertyMap properties = new PropertyMap();

	protected Application() {
		instance = this;
		if (!GraphicsEnvironment.isHeadless()) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.addKeyEventDispatcher(event -> keyHandlers.stream().anyMatch(handler -> handler.acceptsKeys() && handler.handleKey(event)));
		}
	}

	public static Application getInstance() {
		return instance;
	}

	private Config progress;

	/** @return the progress view of the program's long jobs, made when first asked for */
	public Config getProgress() {
		if (progress == null)
			progress = new Config();
		return progress;
	}

	/** @return the point quality the views pick and load points with, kept in the program's properties */
	public imaging.FilterType getQuality() {
		return (imaging.FilterType) properties.getOrDefault("quality", imaging.FilterType.STANDARD);
	}

	public static Application current() {
		return instance;
	}

	/** @return the program's model of the objects the 3D view's creation tools place: this program */
	public Application getModel() {
		return this;
	}

	/**
	 * @return the previews of the objects that can be placed: the image files in the folders of the data folder,
	 *         a folder a kind of object, in name order
	 */
	public List<PreviewRecord> getRecords() {
		AppContext context = AppContext.current();
		Path root = context.getDataDir(context.getStore());
		List<PreviewRecord> records = new java.util.ArrayList<>();
		if (!Files.isDirectory(root))
			return records;
		try (Stream<Path> files = Files.walk(root, 2)) {
			files.filter(p -> p.getNameCount() == root.getNameCount() + 2 && isImage(p)).sorted()
					.forEach(p -> records.add(new PreviewRecord(p.getParent().getFileName().toString(), p.getFileName().toString())));
		} catch (IOException e) {
			AppLog.logger.error(e.getMessage());
		}
		return records;
	}

	private static boolean isImage(Path file) {
		String name = file.getFileName().toString();
		return Files.isRegularFile(file) && Arrays.asList(ImageIO.getReaderFileSuffixes())
				.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT));
	}

	/** @return the running program, if one runs */
	public static java.util.Optional<Application> instance() {
		return java.util.Optional.ofNullable(instance);
	}

	/** @return the open views of the kind: none, this program opens no view of the point renderer (see SceneView) */
	public List<Bundle> getBundles(ViewMode2 mode) {
		return List.of();
	}

	/** Gives the 3D views the time they may spend on a frame, in milliseconds, and has them draw again if asked. */
	public void setDuration(double milliseconds, boolean repaint) {
		for (Bundle bundle : getBundles(ViewMode2.VIEW3D)) {
			SceneView view = bundle.getPanel() == null ? null : bundle.getPanel().getContent().getSceneView();
			if (view != null) {
				view.getTimeSpan().setDuration((long) (milliseconds * 1_000_000));
				if (repaint)
					view.requestRepaint();
			}
		}
	}

	public static Application getActiveContext() {
		return instance;
	}

	/**
	 * @return the kind of user interface of the run: the console when there is no display
	 */
	public static Mode getMode() {
		return GraphicsEnvironment.isHeadless() ? Mode.CONSOLE : Mode.DESKTOP;
	}

	/**
	 * @return what the getter reads from the running application, or the default when none runs
	 */
	public static Object get(Function<Application, Object> getter, Object defaultValue) {
		return instance == null ? defaultValue : getter.apply(instance);
	}

	public static void setLogLevel(Level level) {
		Configurator.setRootLevel(level);
	}

	/**
	 * @return the command line of this process
	 */
	public static ProcessHandle.Info getCommand() {
		return ProcessHandle.current().info();
	}

	/**
	 * Runs the hook with the running application when the process ends.
	 */
	public static void addShutdownHook(Consumer<Application> hook, NamedValue name) {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> hook.accept(instance), String.valueOf(name)));
	}

	/**
	 * Prepares the worker before the command line is read.
	 */
	public void prepare() {
	}

	public void setDebug(boolean debug) {
		debugEnabled = debug;
	}

	/**
	 * @return the program's name, for the headers of the reports
	 */
	public String name() {
		return BuildInfo.getLabel();
	}

	/**
	 * @return the program's version, for the headers of the reports
	 */
	public String version() {
		return BuildInfo.getBuildSummary();
	}

	/**
	 * @return the window the program's messages belong to, or null
	 */
	public JFrame getFrame() {
		return null;
	}

	/**
	 * @return the channel that shows short messages over the program's window, or null when there is none
	 */
	public MessageChannel getChannel() {
		return getFrame() == null ? null : new MessageChannel(getFrame());
	}

	/**
	 * @return the factory of the window's message widgets, or null (then reporters write to the log)
	 */
	public WidgetFactory getWidgetFactory() {
		return null;
	}

	/**
	 * @return the main table of the program's window, or null (the worker with a window overrides it)
	 */
	public Component getTableComponent() {
		return null;
	}

	/** Gives the keyboard focus back to the main table (a search panel's Escape). */
	public void requestTableFocus() {
		Component table = getTableComponent();
		if (table != null) {
			table.requestFocusInWindow();
		}
	}

	/** Shows the program's window again after the shown items changed (a new search). */
	public void refresh(Object changed) {
		if (getFrame() != null) {
			getFrame().repaint();
		}
		for (Object watcher : watchers) {
			if (watcher instanceof ViewComponent) {
				((ViewComponent) watcher).updateView();
			}
		}
	}

	/**
	 * @return whether the open project's working set holds a folder to export; none here
	 */
	public boolean hasWorkspace() {
		return false;
	}

	/**
	 * @return whether the program shows its advanced options: with the advanced edition
	 */
	public Boolean advanced() {
		return ColumnRegistry.isExtended();
	}

	public boolean isAlternateIconSet() {
		return false;
	}

	/**
	 * @return whether the licence in use is a trial
	 */
	public boolean isTrial() {
		LicenceSettings settings = AppContext.current().getSettings();
		return settings != null && settings.isTrialActive();
	}

	public void showDialog(Messages message, Messages title, Severity severity, Icon icon) {
		JOptionPane.showMessageDialog(getFrame(), String.valueOf(message), String.valueOf(title), severity.getMessageType(), icon);
	}

	/** Shows the window of a running task, on the event thread. */
	public void showDialog(java.awt.Window window) {
		javax.swing.SwingUtilities.invokeLater(() -> window.setVisible(true));
	}

	/** Lets go of the window of a task that is done. */
	public void release(java.awt.Window window) {
		javax.swing.SwingUtilities.invokeLater(window::dispose);
	}

	public void showMessage(Messages message, Messages title, Severity severity, Icon icon) {
		showDialog(message, title, severity, icon);
	}

	/** Shows the title, the detail and the lines of a report in a window that does not wait for the user. */
	public void showStatus(Messages title, Messages detail, List<String> entries) {
		String text = detail + "\n" + String.join("\n", entries);
		if (GraphicsEnvironment.isHeadless()) {
			AppLog.logger.info(title + ": " + text);
			return;
		}
		JDialog dialog = new JOptionPane(text, JOptionPane.INFORMATION_MESSAGE).createDialog(getFrame(), String.valueOf(title));
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	public void showNotice(Notice message, Notice title, Severity severity, Icon icon) {
		JOptionPane.showMessageDialog(getFrame(), String.valueOf(message), String.valueOf(title), severity.getMessageType(), icon);
	}

	/**
	 * @return true when the user answers yes
	 */
	public boolean askQuestion(Messages message, Messages title, Severity severity) {
		return JOptionPane.showConfirmDialog(getFrame(), String.valueOf(message), String.valueOf(title),
				JOptionPane.YES_NO_OPTION, severity.getMessageType()) == JOptionPane.YES_OPTION;
	}

	/**
	 * Lets the user choose the project to open.
	 *
	 * @return the project, or null when the user cancels
	 */
	public abstract App selectProject(Map<String, String> argv, AppContext context, ProfileStore store);

	/**
	 * Runs the loaded project.
	 */
	public abstract RunResult run(AppContext context, App project, Map<String, String> argv);

	/**
	 * @return the document the user works on, or null
	 */
	public Document3 getActiveDocument() {
		return null;
	}

	/**
	 * Shows a changed item of the project.
	 */
	public void handleChange(ChangeEvent2 change) {
		if (getFrame() != null) {
			getFrame().repaint();
		}
	}

	/**
	 * Shows the document again after a change of one of its groups.
	 */
	public void applyGroupItem(Object item, Document3 document, Object edit) {
		document.reload();
	}

	/**
	 * Shows the document again after a change of its balance.
	 */
	public void applyBalance(Object balance, Document3 document, Object edit) {
		document.reload();
	}

	/**
	 * Offers the program's key events to the handler first, before the handlers added earlier.
	 */
	public void addKeyHandler(KeyHandler handler) {
		if (!keyHandlers.contains(handler))
			keyHandlers.add(0, handler);
	}

	public void removeKeyHandler(KeyHandler handler) {
		keyHandlers.remove(handler);
	}

	/** Lets the main window leave its wait cursor before a file dialog opens over it. */
	public void prepareFileDialog() {
		JFrame frame = getFrame();
		if (frame != null)
			frame.setCursor(null);
	}

	/** The two archive choices of the preferences, kept in the program's properties. */
	public void setPrimaryFlag(boolean flag) {
		properties.put("primaryFlag", flag);
	}

	public void setSecondaryFlag(boolean flag) {
		properties.put("secondaryFlag", flag);
	}

	public void register(KeyHandler handler) {
		addKeyHandler(handler);
	}

	public void unregister(KeyHandler handler) {
		removeKeyHandler(handler);
	}

	private final List<Object> watchers = new CopyOnWriteArrayList<>();

	/** Adds a window that the program's changes concern while it works. */
	public void register(Object watcher) {
		if (!watchers.contains(watcher))
			watchers.add(watcher);
	}

	public void unregister(Object watcher) {
		watchers.remove(watcher);
	}

	/** Shows the message over the window, with its details below it. */
	public void showMessage(java.awt.Window owner, Messages title, Messages message, String details) {
		new SummaryDialog(owner, String.valueOf(title), String.valueOf(message), details).setVisible(true);
	}

	/** Adds a drawing over the 3D views. */
	public void register(Overlay overlay) {
		watchers.add(overlay);
	}

	/** Adds a watcher of the changes of the model. */
	public void register(KeyHandler3 watcher) {
		if (!watchers.contains(watcher))
			watchers.add(watcher);
	}

	/** Adds a view that shows the model again when the program is refreshed. */
	public void register(ViewComponent view) {
		if (!watchers.contains(view))
			watchers.add(view);
	}

	/** @return the 3D view of the program: the first one registered, or null while none is open */
	public SelectionModel getSelection() {
		for (Object watcher : watchers)
			if (watcher instanceof SelectionModel view)
				return view;
		return null;
	}

	public boolean has3dView() {
		return getSelection() != null;
	}

	/** @return the registered view that shows the documents chosen in the tables, or null */
	public TargetView getTargetView() {
		for (Object watcher : watchers)
			if (watcher instanceof TargetView view)
				return view;
		return null;
	}

	/** @return whether images of high resolution (UHD) can be imported: not in the unpaid edition */
	public boolean supportsHighResolution() {
		return !isRestricted();
	}

	/** Releases the model project once a scan has been made of it, its loading cancelled, and shows the views again. */
	public void cleanUp(Project project) {
		project.release(false, true);
		refresh();
	}

	/** @return whether the program runs with the restricted menus of the unpaid edition */
	public boolean isRestricted() {
		return !ColumnRegistry.isPrimary();
	}

	/** Shows the items in the 3D view, beside those it shows. */
	public void locateAll(SelectionModel view, List<Document2> items) {
		view.applySelection(items, AppContext.getCurrentApp(), true);
	}

	/** Shows the item in the 3D view and turns its camera to it (to the pivot when given). */
	public void locate(Document2 item, SelectionModel view, Point32 pivot) {
		locateAll(view, List.of(item));
		turn(view.getCamera(), item, pivot, true, GameOptions.cameraMode);
	}

	/** Turns the camera of the 3D view, if one is open, to the item (to the pivot when given). */
	public void focus(Document2 item, Point32 pivot, boolean animate, CameraMode mode) {
		SelectionModel view = getSelection();
		if (view != null)
			turn(view.getCamera(), item, pivot, animate, mode);
	}

	/** Turns the camera of the 3D view, if one is open, to the middle of the items, in the placement's frame. */
	public void focusAll(List<Document2> items, ConfigKey placement) {
		ElementBuilder bounds = new ElementBuilder();
		for (Document2 item : items)
			bounds.add(item.getBounds());
		SelectionModel view = getSelection();
		if (view != null && bounds.isValid())
			view.getCamera().lookAt(bounds.getCenter(), placement, -1.0);
	}

	private static void turn(Camera camera, Document2 item, Point32 pivot, boolean animate, CameraMode mode) {
		if (item instanceof AbstractShapeObject shape)
			camera.focus(shape, pivot, animate, mode);
		else
			camera.lookAt(pivot != null ? pivot : item.getBounds().getCenter(), null, -1.0);
	}

	private static final SelectionBus global = new SelectionBus();

	/** @return where the changes of the program's views (selection, hover) go to the windows that follow them */
	public static SelectionBus getGlobal() {
		return global;
	}

	/** @return the columns the search panels of the results windows filter on by default: none beside the text */
	public String[] getDefaultValues() {
		return new String[0];
	}

	/** Adds a watcher of the changes that the tools of the 3D view make. */
	public void register(RangeAware watcher) {
		watchers.add(watcher);
	}

	/** Hands a change of the model to its watchers. */
	public void fire(ModelEvent2 event) {
		for (Object watcher : watchers) {
			if (watcher instanceof KeyHandler3) {
				((KeyHandler3) watcher).onEvent(event);
			}
		}
	}

	/**
	 * Deletes the group of the open project that the record row names (its id, below the group of its category).
	 *
	 * @return the row of the deleted group; null, told to the reporter, when the project has no such group
	 */
	public PropertyMap deleteGroup(PropertyMap row, ErrorReporter reporter) {
		long id = ((Number) row.getOrDefault("id", 0L)).longValue();
		DocumentKind kind = DocumentKind.values()[((Number) row.getOrDefault("category", 0)).intValue()];
		Group top = AppContext.getCurrentApp().getSession().getGroup(kind);
		List<Group> found = new java.util.ArrayList<>();
		top.forEachGroup(group -> {
			if (group != top && group.getId() == id)
				found.add(group);
		});
		if (found.isEmpty()) {
			reporter.warn("No group " + id + " in " + kind.getName());
			return null;
		}
		Group group = found.get(0);
		group.getParent().getChildren().remove(group);
		return group.toKeyedList();
	}

	/** Marks the row (its images have an error to look at), and shows it again. */
	public void mark(DocumentRegistry row) {
		row.setMarked(true);
		refresh(row);
	}

	public void unmark(DocumentRegistry row) {
		row.setMarked(false);
		refresh(row);
	}

	/** Opens the image of the row in the program the system gives its file. */
	public void open(DocumentRegistry row, ImageItem image, Object view) {
		try {
			java.awt.Desktop.getDesktop().open(image.getPath().toFile());
		} catch (java.io.IOException | RuntimeException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
		}
	}

	/** Takes the item out of the group of the open project that holds it, and tells the views so. */
	public void removeItem(AudioSettings item) {
		App project = AppContext.getCurrentApp();
		Group group = project == null ? null : project.getSession().groupOf(item);
		if (group != null && group.getItems().remove(item))
			group.fireChange(ModelEvent.ITEM_REMOVED, false, item);
	}

	/** Tells the views of a change of the given kind of the source: they show it again. */
	public void fire(ModelEvent event, Object source, boolean light, Object detail) {
		refresh(source);
	}

	/** @return whether the event is to be handed on at once: null when no one asked otherwise */
	public Object query(EventType type, Object value) {
		return null;
	}

	public void dispatch(EventType type, Object value) {
		post(type, value);
	}

	/** Tells the user that a job began or ended: the message, with its arguments, goes to the log. */
	public void post(Messages message, int level, Object[] args) {
		AppLog.logger.info(String.valueOf(message) + (args == null || args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
	}

	/** Hands an event of the tools to the views, which show the program again. */
	public void post(EventType type, Object value) {
		refresh(value);
	}

	public void refresh() {
		refresh(null);
	}

	private ProjectState2 currentState;

	/** @return the entries of the data folder, read on first use */
	public ProjectState2 getCurrentState() {
		if (currentState == null) {
			AppContext context = AppContext.current();
			currentState = new ProjectState2(context.getDataDir(context.getStore()));
		}
		return currentState;
	}

	/** The settings of the views, by key. */
	public PropertyMap properties() {
		return properties;
	}

	/** Whether the views draw the surfaces of the 3D items as wires: the display option that GameOptions loads. */
	public boolean isWireframe() {
		return wireframe;
	}

	/** Takes back a database connection that its user is done with: it is closed. */
	public void releaseConnection(java.sql.Connection connection) {
		try {
			connection.close();
		} catch (java.sql.SQLException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
		}
	}

	/**
	 * Closes the program's window and ends the run.
	 */
	public void shutdown() {
		if (getFrame() != null) {
			getFrame().dispose();
		}
		Launcher.shutdown();
	}

	private final Editor editor = new Editor();

	/** @return the editor that moves and turns the items by the transform tools */
	public Editor getEditor() {
		return editor;
	}

	private final Notifier2 notifier = new Notifier2();
	private final ShareDocuments documents = new ShareDocuments();

	/** @return what gives the program's notices */
	public Notifier2 getNotifier() {
		return notifier;
	}

	/** @return the share documents the program knows */
	public ShareDocuments getDocuments() {
		return documents;
	}

	private Consumer<NameMapping> documentOpener = document -> AppLog.logger.warn("No share dialog to show " + document.getName());

	/** Shows the share document to validate it, by the opener the share settings set. */
	public void openDocument(NameMapping document) {
		documentOpener.accept(document);
	}

	public void setDocumentOpener(Consumer<NameMapping> opener) {
		documentOpener = opener;
	}
}
