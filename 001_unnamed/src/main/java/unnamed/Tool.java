package unnamed;

import algo.detection.RvDetectionFactory;
import algo.detection.RvDetectionFactory.RvDetectionJob;
import app.project.RvProject;
import app.project.RvProjectManager;
import tuples.Points;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A tool of the 3D view that makes an item from items the user picks: one pick for each of its columns, each of the
 * kind its column names. When the last is picked, the tool computes its result and puts it in the project's selected
 * group. Its button (a toolbar toggle or a menu entry) makes it the active tool.
 */
public abstract class Tool {

	private static Tool active;
	private static String currentKey;

	/** The items picked so far. */
	protected final List<ComponentType> items = new ArrayList<>();
	/** The column being picked: the number of items picked so far. */
	protected int mode;

	protected Tool() {
	}

	/** Adds the tool's entry to the menu entries at the given place. */
	protected Tool(List<MenuEntry> entries, int index) {
		entries.add(Math.min(index, entries.size()), new MenuCommand(getLabel(), getName(), this::activate));
	}

	/** Adds the tool's toggle to the tool bar at the given place. */
	protected Tool(JToolBar toolBar, int index) {
		toolBar.add(createButton(toolBar.getHeight()).build(), Math.min(index, toolBar.getComponentCount()));
	}

	/** Adds the description of the tool's toggle, of the given icon size, to the buttons of a tool row. */
	protected Tool(int size, List<ButtonFactory> factories) {
		factories.add(createButton(size));
	}

	private ButtonFactory createButton(int size) {
		return new ButtonFactory(getLabel(), getLabel(), ButtonFactory.toList(), size, AccessState.ENABLED, false,
				JToggleButton.class).setAction(e -> activate());
	}

	/** @return what the tool asks the user to pick, one column an item */
	public abstract List<ClassSetConfig> getColumns();

	public abstract Messages getLabel();

	public abstract String getName();

	/** @return the item the tool makes of the picked items, or null */
	public abstract Object computeResult();

	/** Whether the value may be picked next: one of the kinds of the column being picked. */
	public boolean isValid(Object value) {
		List<ClassSetConfig> columns = getColumns();
		if (value == null || mode >= columns.size()) {
			return false;
		}
		for (Class<? extends ComponentType> kind : columns.get(mode).getClasses()) {
			if (kind.isInstance(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes a picked item: a picked point is collected as one already known, else inserted; another item is added.
	 * After the last column the result is computed and added to the selected group of the open project, and the
	 * tool starts again.
	 *
	 * @return the result when this pick completed it, else null
	 */
	public Object pick(Object value) {
		if (!(value instanceof ComponentType) || !acceptNode((ComponentType) value)) {
			return null;
		}
		if (value instanceof Waypoint) {
			if (!collectItem((Waypoint) value)) {
				insertItem((Waypoint) value);
			}
		} else {
			addNode((ComponentType) value);
		}
		if (mode < getColumns().size()) {
			return null;
		}
		Object result = computeResult();
		Group group = AppContext.getCurrentGroup();
		if (result instanceof AudioSettings && group != null) {
			group.getItems().add((AudioSettings) result);
		}
		reset();
		return result;
	}

	/** Whether the tool takes the picked item: while it is enabled, an item its column accepts. */
	protected boolean acceptNode(ComponentType node) {
		return isEnabled() && isValid(node);
	}

	/** Whether the tool takes picks: while it is the active one. */
	protected boolean isEnabled() {
		return active == this;
	}

	/** Inserts a picked point as the next item. */
	protected boolean insertItem(Waypoint waypoint) {
		addNode(waypoint);
		return true;
	}

	/** Takes a picked point as one already known. @return false: here none is */
	protected boolean collectItem(Waypoint waypoint) {
		return false;
	}

	/** Adds the item as the one of the column being picked. */
	protected void addNode(ComponentType node) {
		items.add(node);
		mode++;
	}

	/** Starts the picking from the source (the view the picks come from) with nothing picked yet. */
	public void initialize(Object source, Function<Object, Hint> hintProvider) {
		reset();
	}

	/** Drops what was picked. */
	protected void reset() {
		items.clear();
		mode = 0;
	}

	/** Makes this the tool that the picks of the 3D view go to, with nothing picked yet. */
	public void activate() {
		initialize(null, null);
		setActive(true);
	}

	/** Makes this the tool the picks go to, or, if it is, no more. */
	public void setActive(boolean on) {
		if (on) {
			active = this;
		} else if (active == this) {
			active = null;
		}
	}

	/** @return the tool the picks of the 3D view go to, or null */
	public static Tool getActive() {
		return active;
	}

	/** @return columns that each take a point picked in the 3D view, with the text that asks for it */
	protected static List<ClassSetConfig> points(int count, String instructions) {
		List<ClassSetConfig> columns = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			columns.add(new ClassSetConfig(Waypoint.class, new Messages(instructions), null));
		}
		return columns;
	}

	/** @return the point picked for the column of the given index */
	protected Points.Point3d point(int index) {
		return new Points.Point3d(((Waypoint) items.get(index)).getPosition());
	}

	/** @return the project of the point cloud open in the 3D view, or null */
	protected static RvProject cloud() {
		return RvProjectManager.getCurrent().getActiveProject();
	}

	/**
	 * Hands the detection of the given type, on the first point picked, to the detection jobs; its item goes into
	 * the active group of the cloud's project.
	 *
	 * @return the job, or null without a cloud
	 */
	protected Object detect(int type) {
		RvProject project = cloud();
		if (project == null) {
			return null;
		}
		RvDetectionJob job = RvDetectionFactory.createJob(type, getName(), null, point(0), project,
				type == RvDetectionJob.TYPE_CYLINDER ? new BuildOptions() : null, null, null,
				project.getDE().getActiveGroup(true).getGroupStructureNode(), null, null, getName(), 0, 100);
		RvDetectionFactory.pushJob(job);
		return job;
	}

	/** @return the key of the run's current trace, or null outside one */
	public static String getCurrentKey() {
		return currentKey;
	}

	public static void log(String text) {
		AppLog.logger.debug(text);
	}
}
