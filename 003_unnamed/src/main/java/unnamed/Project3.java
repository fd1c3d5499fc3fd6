package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

/**
 * The controller of the main window: the project's items in the trees its tables show, its clock, its
 * display flags and the undo of its changes.
 */
public class Project3 {

	private final List<ItemGroup2> routes = new ArrayList<>();
	private final List<Bond> days = new ArrayList<>();
	private final List<BaseNode2> groups = new ArrayList<>();
	private final List<java.awt.Window> dialogs = new ArrayList<>();

	private final AppContext3 context;
	private final ModelSource treeSource = new ModelSource();
	private final ModelSource rangeSource = new ModelSource();
	private final ModelSource itemSource = new ModelSource();
	private final ModelSource itemStore = new ModelSource();
	private final ModelSource layerSource = new ModelSource();
	private final ModelSource pathSource = new ModelSource();
	private final ModelSource shapeSource = new ModelSource();
	private final ModelSource documentSource = new ModelSource();
	private final ModelSource nodeSource = new ModelSource();
	private final ModelSource gridSource = new ModelSource();
	private final List<ModelSource> sources = new ArrayList<>();
	private final List<ProjectTable> tables = new ArrayList<>();
	private final List<ClockListener> clockListeners = new ArrayList<>();
	private final Calendar calendar = Calendar.getInstance();
	private final UndoManager undoManager = new UndoManager();
	private final EditorTracker editorTracker = new EditorTracker();
	private final PropertyMap filters = new PropertyMap();
	private final PropertyMap sorting = new PropertyMap();
	private final PropertyMap grouping = new PropertyMap();
	private final Properties project = new Properties();
	private FlagSource flagSource;
	private String flag;
	private int[] slots = {};
	private boolean running;

	public Project3(AppContext3 context) {
		this.context = context;
	}

	public ModelSource getTreeSource() {
		return treeSource;
	}

	public ModelSource getRangeSource() {
		return rangeSource;
	}

	/** @return the entries chosen in the data folder */
	public ModelSource getItemStore() {
		return itemStore;
	}

	public ModelSource getItemSource() {
		return itemSource;
	}

	public ModelSource getLayerSource() {
		return layerSource;
	}

	public ModelSource getPathSource() {
		return pathSource;
	}

	public ModelSource getShapeSource() {
		return shapeSource;
	}

	public ModelSource getDocumentSource() {
		return documentSource;
	}

	public ModelSource getNodeSource() {
		return nodeSource;
	}

	public ModelSource getGridSource() {
		return gridSource;
	}

	public void registerTable(ProjectTable table) {
		tables.add(table);
		table.getSource().setTable(table);
	}

	public void registerSource(ModelSource source) {
		sources.add(source);
	}

	/**
	 * @return the table on the open tab, or null
	 */
	public ProjectTable getVisibleTable(JTabbedPane tabs) {
		for (ProjectTable table : tables) {
			if (SwingUtilities.isDescendingFrom(table, tabs.getSelectedComponent())) {
				return table;
			}
		}
		for (ModelSource source : sources) {
			if (source.getTable() != null && SwingUtilities.isDescendingFrom(source.getTable(), tabs.getSelectedComponent())) {
				return source.getTable();
			}
		}
		return null;
	}

	/**
	 * Reads the project: each of its settings becomes an item of the project tree; the fixed groups of the open
	 * project, with their groups and items, become the rows of the documents' table.
	 *
	 * @return whether it was read
	 */
	public boolean loadProject(ProjectReader reader, Object owner, PropertyMap options) throws IOException {
		Properties read = reader.read();
		project.clear();
		project.putAll(read);
		treeSource.getRootNode().removeAllChildren();
		read.stringPropertyNames().stream().sorted().forEach(key -> treeSource.add(key + "=" + read.getProperty(key)));
		documentSource.update(List.of());
		App app = context == null ? null : context.getProject();
		if (app != null)
			new ProjectStatistics().getEntries(app).forEach(group -> addGroup(documentSource.getRootNode(), group));
		showItems();
		undoManager.discardAllEdits();
		refresh();
		return true;
	}

	private void addGroup(FileNode parent, Group group) {
		FileNode node = documentSource.add(parent, group);
		group.getChildren().forEach(child -> addGroup(node, child));
		group.getItems().forEach(item -> documentSource.add(node, item));
	}

	/** Shows the routes, the days with their activities and the groups of entries with their entries as the rows of their tables. */
	private void showItems() {
		layerSource.update(routes);
		pathSource.update(List.of());
		for (Bond day : days) {
			FileNode node = pathSource.add(day);
			day.getTasks().forEach(task -> pathSource.add(node, task));
		}
		shapeSource.update(List.of());
		for (BaseNode2 group : groups) {
			FileNode node = shapeSource.add(group);
			group.getTags().forEach(tag -> shapeSource.add(node, tag));
		}
	}

	/**
	 * Writes the project's settings to the file.
	 */
	public void save(Path file) {
		try (OutputStream out = Files.newOutputStream(file)) {
			project.store(out, null);
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Adds items to the source, as one change that can be taken back.
	 */
	public void addItems(ModelSource source, String[] items) {
		List<FileNode> added = new ArrayList<>();
		for (String item : items) {
			added.add(source.add(item));
		}
		undoManager.addEdit(new AbstractUndoableEdit() {
			private static final long serialVersionUID = 1L;

			@Override
			public void undo() {
				super.undo();
				added.forEach(node -> source.getRootNode().removeChild(node));
				refresh();
			}

			@Override
			public void redo() {
				super.redo();
				added.forEach(node -> source.getRootNode().addChild(node));
				refresh();
			}
		});
		refresh();
	}

	/**
	 * Removes the items of the source, as one change that can be taken back.
	 */
	public void clear(ModelSource source) {
		List<FileNode> removed = new ArrayList<>();
		FileNode root = source.getRootNode();
		for (int i = 0; i < root.getChildCount(); i++) {
			removed.add(root.getChildAt(i));
		}
		removed.forEach(root::removeChild);
		undoManager.addEdit(new AbstractUndoableEdit() {
			private static final long serialVersionUID = 1L;

			@Override
			public void undo() {
				super.undo();
				removed.forEach(root::addChild);
				refresh();
			}

			@Override
			public void redo() {
				super.redo();
				removed.forEach(root::removeChild);
				refresh();
			}
		});
		refresh();
	}

	public EditorTracker getEditorTracker() {
		return editorTracker;
	}

	/** The documents of the session: the items of the documents' table, in tree order. */
	public List<Document2> getObjects() {
		List<Document2> objects = new ArrayList<>();
		java.util.Enumeration<javax.swing.tree.TreeNode> nodes = documentSource.getRootNode().preorderEnumeration();
		while (nodes.hasMoreElements()) {
			Object source = ((FileNode) nodes.nextElement()).getSource();
			if (source instanceof Document2) {
				objects.add((Document2) source);
			}
		}
		return objects;
	}

	/** @return the document of the given name, or null */
	public Document2 findObject(String name) {
		return getObjects().stream().filter(object -> object.getName() != null && object.getName().equals(name)).findFirst().orElse(null);
	}

	/** @return the route of the given name, or null */
	public ItemGroup2 findGroup(String name) {
		return routes.stream().filter(route -> route.getName() != null && route.getName().equals(name)).findFirst().orElse(null);
	}

	/** The waypoint routes of the session. */
	public List<ItemGroup2> getRoutes() {
		return routes;
	}

	/** The route new waypoints go to when none is chosen: the first one, made on first use. */
	public ItemGroup2 getDefaultRoute() {
		if (routes.isEmpty()) {
			addRoute(new ItemGroup2(""));
		}
		return routes.get(0);
	}

	public void addRoute(ItemGroup2 route) {
		if (!routes.contains(route)) {
			routes.add(route);
			showItems();
		}
	}

	/** Shows the edited route. */
	public void updateRoute(ItemGroup2 route) {
		addRoute(route);
		refresh();
	}

	/** The days of the schedule. */
	public List<Bond> getDays() {
		return days;
	}

	public void removeBond(Bond day) {
		days.remove(day);
		showItems();
	}

	/** The groups of entries (tags) that the days are attached to. */
	public List<BaseNode2> getGroups() {
		return groups;
	}

	/** @return what opens the entries of an item that an edit window chose */
	public AttributeTableDialog getHandler() {
		return AttributeTableDialog.getInstance();
	}

	/** Keeps an edit window opened on the session's items. */
	public void addDialog(java.awt.Window dialog) {
		dialogs.add(dialog);
	}

	/** Deletes the activity from its day. */
	public void removeTask(Schedule task) {
		((Bond) task.getAncestor()).getTasks().remove(task);
		showItems();
		refresh();
	}

	/** Takes back the activity's links to other activities. */
	public void clearTask(Schedule task) {
		task.getLinks().clear();
		task.recalculate();
		refresh();
	}

	/** Reads the day's activities anew; @return the item */
	public ChartItem reload(ChartItem item) {
		if (item instanceof Bond)
			((Bond) item).update(null, true);
		return item;
	}

	/** Shows or hides the day's activities in the chart. */
	public void update(Bond day, boolean expanded) {
		day.setExpanded(expanded);
		refresh();
	}

	/** Makes the day the active one, whose activities the chart marks. */
	public void activate(Bond day) {
		for (Bond d : days)
			d.active = d == day;
		day.active = true;
		refresh();
	}

	/** Computes the day's activities before it is shown on its own. */
	public void loadBond(Bond day) {
		day.update(null, true);
	}

	/** Shows the day after the entries it is attached to changed. */
	public void notifyChanged(Bond day) {
		refresh();
	}

	/** Shows the entry after the days attached to it changed. */
	public void registerItem(Tag entry) {
		refresh();
	}

	/** @return the first day of the schedule; one from the schedule's start when it has none */
	public Bond getDefaultBond() {
		if (days.isEmpty())
			addBond(new Bond(getStart().getTime()));
		return days.get(0);
	}

	/** Takes a new activity of a day: the tables show it. */
	public void addTask(Schedule task) {
		showItems();
		refresh();
	}

	public void addBond(Bond day) {
		if (!days.contains(day)) {
			days.add(day);
			showItems();
		}
		refresh();
	}

	/** @return the owner of the sequences made in this session: the user */
	public String getDefaultOwner() {
		return System.getProperty("user.name");
	}

	/** @return the days that pass the test */
	public List<Bond> filter(Predicate<Bond> test) {
		return days.stream().filter(test).toList();
	}

	/** @return the first day of the schedule, or the clock's time when it has none */
	public Calendar getStart() {
		return days.stream().map(Bond::getStart).min(Calendar::compareTo).orElse(calendar);
	}

	/** @return the end of the schedule's last day */
	public Calendar getEnd() {
		Calendar end = (Calendar) days.stream().map(Bond::getStart).max(Calendar::compareTo).orElse(calendar).clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		return end;
	}

	/** @return the number of days from the start to the end */
	public int getZoom() {
		return (int) Math.max(1, TimeUnit.MILLISECONDS.toDays(getEnd().getTimeInMillis() - getStart().getTimeInMillis()));
	}

	/** Removes the route of a schedule activity. */
	public void removeGroup(ItemGroup2 group) {
		routes.remove(group);
		showItems();
		refresh();
	}

	/** @return the activities of the schedule's days that run on the route (LayoutCommands; its flags narrow nothing here) */
	public List<Schedule> findReferences(ItemGroup2 route, boolean direct, boolean nested) {
		return days.stream().flatMap(day -> day.<Schedule>getTasks().stream()).filter(task -> task.getSchedule() == route).toList();
	}

	/** @return the activities of the schedule's days, which place the project's items */
	public List<Schedule> getPlacements() {
		return days.stream().flatMap(day -> day.<Schedule>getTasks().stream()).collect(java.util.stream.Collectors.toCollection(ArrayList::new));
	}

	/** @return the activity that places the item, or null */
	public Schedule find(Document2 item) {
		return getPlacements().stream().filter(task -> task.getResource() == item).findFirst().orElse(null);
	}

	/** @return the selection of the entities, for an action on all of them */
	public EventTargeter createSelection(Object... entities) {
		return new EventTargeter(entities);
	}

	/** Removes the routes of the selection; with {@code refresh}, shows the project anew. */
	public void removeSelection(EventTargeter selection, boolean refresh) {
		routes.removeAll(selection.getTargets());
		showItems();
		if (refresh) {
			refresh();
		}
	}

	/** Applies the item anew to the active document and shows the project anew. */
	public void setDocument(ChangeEvent2 document) {
		if (document instanceof Document2) {
			MainFrame.dispatchChange((Document2) document);
		}
		refresh();
	}

	/** @return the bus the application's views exchange events on */
	public Application getEventBus() {
		return Application.getInstance();
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Shows the trees of all tables and the view of the project anew.
	 */
	public void refresh() {
		for (ProjectTable table : tables) {
			table.setTreeTableModel(table.getTreeTableModel());
		}
		for (ModelSource source : sources) {
			if (source.getTable() != null && !tables.contains(source.getTable())) {
				source.getTable().setTreeTableModel(source.getTable().getTreeTableModel());
			}
		}
		if (context != null && context.getView() != null) {
			context.getView().refresh();
		}
	}

	/**
	 * @return whether the flag was taken
	 */
	public boolean setFlag(String newFlag) {
		if (flagSource != null && !flagSource.accepts(newFlag)) {
			return false;
		}
		flag = newFlag;
		return true;
	}

	public void setFlagSource(FlagSource flagSource) {
		this.flagSource = flagSource;
	}

	/** Sets the order of the timeline's slots. */
	public void applyLayout(int... slots) {
		this.slots = slots;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void addClockListener(ClockListener listener) {
		clockListeners.add(listener);
	}

	/**
	 * Advances the clock by the step and tells the clock's listeners.
	 */
	public void tick(long millis) {
		calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);
		SelectionEvent event = new SelectionEvent(this, new PropertyMap());
		for (ClockListener listener : clockListeners) {
			listener.onClockTick(event);
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public PropertyMap getFilters() {
		return filters;
	}

	public PropertyMap getSorting() {
		return sorting;
	}

	public PropertyMap getGrouping() {
		return grouping;
	}

	private final java.util.Map<Long, Group> sceneGroups = new java.util.HashMap<>();

	/** @return the items the scene shows: those of the nodes' table */
	public List<Document2> getNodes() {
		List<Document2> nodes = new ArrayList<>();
		for (int i = 0; i < nodeSource.getRootNode().getChildCount(); i++) {
			Object source = nodeSource.getRootNode().getChildAt(i).getSource();
			if (source instanceof Document2) {
				nodes.add((Document2) source);
			}
		}
		return nodes;
	}

	/** Shows the item in the scene, as a row of the nodes' table. */
	public void attach(Document2 node) {
		if (!getNodes().contains(node)) {
			nodeSource.add(node);
			refresh();
		}
	}

	/** Takes the item out of the scene. */
	public void detach(Document2 node) {
		for (int i = nodeSource.getRootNode().getChildCount() - 1; i >= 0; i--) {
			FileNode child = nodeSource.getRootNode().getChildAt(i);
			if (child.getSource() == node) {
				nodeSource.getRootNode().removeChild(child);
			}
		}
		refresh();
	}

	/** @return the group under whose node the scene shows the item of the given id, made when first asked for */
	public Group attach(long id) {
		return sceneGroups.computeIfAbsent(id, key -> {
			Group group = new Group();
			group.setId(key);
			new Appearance2(null).setGroup(group);
			return group;
		});
	}

	/** @return the registry of the groups {@link #attach(long)} made */
	public SceneRegistry getRegistry() {
		return new SceneRegistry();
	}

	/** The scene groups of the items by id. */
	public class SceneRegistry {
		/** Forgets the scene group of the item's id. */
		public void unregister(Document2 item) {
			sceneGroups.remove(item.getId());
		}
	}

	/** Keeps the orientation and scale of a 3D view as the project's view: its properties viewRotation and viewScale. */
	public static void applyView(geometry.Quat rotation, float scale, App app) {
		if (app == null) {
			return;
		}
		app.getPropertyHighlighter().setProperty("viewRotation", rotation.x + " " + rotation.y + " " + rotation.z + " " + rotation.w);
		app.getPropertyHighlighter().setProperty("viewScale", String.valueOf(scale));
	}
}
