package unnamed;

import geometry.Matrix4;
import geometry.Point3;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of the schedule chart: a day ({@link Bond}) or an activity ({@link Schedule}). It has a name, a start and a
 * finish, the item it stands in (its owner; the topmost one, the day, is its root), the items it follows
 * ({@link #childItems}: it starts when the last of them finishes) and the items that follow it ({@link #items}), a
 * placement, the sizes it is drawn with and the messages of its last check.
 */
public class ChartItem {

	protected String name = "";
	protected Calendar startTime = Calendar.getInstance();
	protected Calendar finishTime = Calendar.getInstance();
	protected final ArrayList<ChartItem> childItems = new ArrayList<>();
	protected final ArrayList<ChartItem> items = new ArrayList<>();
	protected final ChartItem owner;
	protected final ChartItem root;
	protected Matrix4 matrix = MatrixFactory.identity();
	protected Matrix4 localMatrix;
	protected WorkCalendar workCalendar;
	protected int mode;
	protected int y;
	protected boolean active;
	protected boolean enabled = true;
	protected final Report messages = new Report();
	private final Layout layout;

	public ChartItem(ChartItem owner, Layout layout) {
		this.owner = owner;
		this.root = owner != null ? owner.root : this;
		this.layout = layout;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getStart() {
		return startTime;
	}

	public Calendar getFinish() {
		return finishTime;
	}

	/** @return the time from the start to the finish, in milliseconds */
	public long getDuration() {
		return getFinish().getTimeInMillis() - getStart().getTimeInMillis();
	}

	public String getDurationText() {
		return TimeFormat.formatDuration(getDuration());
	}

	/** A milestone takes no time. */
	public boolean isMilestone() {
		return getDuration() == 0;
	}

	/** @return when the item may start: when the last of the items it follows finishes, else when its calendar opens */
	public Calendar getBaseStart() {
		Calendar base = null;
		for (ChartItem item : childItems)
			if (base == null || item.getFinish().after(base))
				base = item.getFinish();
		if (base == null)
			base = root.getWorkCalendar() != null ? root.getWorkCalendar().getStart() : getStart();
		return base;
	}

	/** Widens the span of the items this one stands in to its new start. */
	protected void updateStart(Calendar start) {
		if (owner != null && start.before(owner.startTime)) {
			owner.startTime.setTimeInMillis(start.getTimeInMillis());
			owner.updateStart(start);
		}
	}

	/** Widens the span of the items this one stands in to its new finish. */
	protected void updateFinish(Calendar finish) {
		if (owner != null && finish.after(owner.finishTime)) {
			owner.finishTime.setTimeInMillis(finish.getTimeInMillis());
			owner.updateFinish(finish);
		}
	}

	public ChartItem getOwner() {
		return owner;
	}

	public ChartItem getAncestor() {
		return root;
	}

	/** @return the name of what the item animates: none for a plain item */
	public String getResourceName() {
		return "";
	}

	/** @return the items this one follows */
	public List<ChartItem> getChildrenItems() {
		return childItems;
	}

	public void addItem(ChartItem item) {
		if (!childItems.contains(item))
			childItems.add(item);
	}

	public void removeItem(ChartItem item) {
		childItems.remove(item);
	}

	/** @return the items that follow this one */
	public List<ChartItem> getItems() {
		return items;
	}

	public void addOwner(ChartItem item) {
		if (!items.contains(item))
			items.add(item);
	}

	public void removeOwner(ChartItem item) {
		items.remove(item);
	}

	public WorkCalendar getWorkCalendar() {
		return workCalendar;
	}

	/** @return the placement the item's resource was given, or null */
	public Matrix4 getLocalMatrix() {
		return localMatrix;
	}

	/** @return the placement the items under this one start from */
	public Matrix4 getBaseMatrix() {
		return matrix;
	}

	/** @return 0 when the items are checked against their calendar */
	public int getMode() {
		return mode;
	}

	public Layout getLayout() {
		return layout;
	}

	public int getTop() {
		return y;
	}

	public boolean setY(int y) {
		this.y = y;
		return true;
	}

	public boolean hasError() {
		return !messages.isEmpty();
	}

	public Report getError() {
		return messages;
	}

	/** Draws the item's row in the structure column; @return whether the pointer lies on it: a plain item draws none */
	public boolean drawStructure(boolean runtime, Point3 parentCoord, Graphics2D g2, Calendar date, TimeScale scale,
			TimelineSelection state, int offset) {
		return false;
	}

	/** Draws the item's bar on the timeline; @return whether the pointer lies on it: a plain item draws none */
	public boolean drawTimeline(boolean runtime, Point3 parentCoord, Graphics2D g2, Calendar date, TimeScale scale,
			TimelineSelection state, int offset) {
		return false;
	}

	/** Saves the item's run state; @return whether it had one: a plain item has none */
	public boolean save(DataOutputStream writer) {
		return false;
	}

	/** Writes the item's name, start and finish. */
	public void write(DataOutputStream writer, String target, boolean export, Path path) {
		try {
			writeLegacy(writer, target, export, path);
		} catch (IOException e) {
			AppLog.log.debug(e.toString());
		}
	}

	public void writeLegacy(DataOutputStream writer, String target, boolean export, Path path) throws IOException {
		writer.writeUTF(name);
		writer.writeLong(startTime.getTimeInMillis());
		writer.writeLong(finishTime.getTimeInMillis());
	}

	/** Reads what {@link #write} wrote. */
	public void read(DataInputStream reader, String format) {
		if (reader == null)
			return;
		try {
			String newName = reader.readUTF();
			long start = reader.readLong();
			long finish = reader.readLong();
			name = newName;
			startTime.setTimeInMillis(start);
			finishTime.setTimeInMillis(finish);
		} catch (IOException e) {
			AppLog.log.debug(e.toString());
		}
	}

	public String describe() {
		return name;
	}

	public String getKind() {
		return getClass().getSimpleName();
	}

	/** @return the items of the project related to this one by the query: none for a plain item */
	public List<ResultItem> getRelatedItems(Filter2 args) {
		return null;
	}

	/** The messages of an item's last check, by kind. */
	public static class Report {
		private final Map<String, String> entries = new LinkedHashMap<>();

		public void add(String kind, String text) {
			entries.put(kind, text);
		}

		public void clear() {
			entries.clear();
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}

		/** @return the messages, each after the prefix, one a line or all on one line */
		public String describe(String prefix, boolean lines) {
			StringBuilder text = new StringBuilder();
			for (String entry : entries.values())
				text.append(prefix != null ? prefix : "").append(entry).append(lines ? "\n" : " ");
			return text.toString();
		}
	}
}
