package unnamed;

import geometry.MousePoint;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

/**
 * A group of entries ({@link Tag}s) of the project: a row of the tree of groups and tags that
 * {@link DialogActions#showTreeDialog} shows. The group itself is not attached to a day; its tags are.
 */
public class BaseNode2 implements ItemNode {

	protected String name;
	private boolean active = true;
	private final List<Tag> tags = new ArrayList<>();

	/* As a block of the schedule chart (TextNode): its rows, where it stands, the day it is drawn in, its dates and notes. */
	protected final List<BaseNode2> children = new ArrayList<>();
	protected int yPos;
	protected boolean hidden;
	protected Bond model;
	protected ArrayList<String> notes;
	private Calendar startDate, endDate;
	private final Margins layout = new Margins(24, 20, 200);

	public BaseNode2(String name) {
		this.name = name;
	}

	public BaseNode2() {
		this((String) null);
	}

	/** A block of the chart with its dates and its notes, one a line; the other values are not kept. */
	public BaseNode2(String[] params, String name, ArrayList<String> codes, String type, String owner, String tags,
			Calendar startDate, Calendar endDate, Calendar completedDate, Calendar abortedDate, Calendar scheduleDate,
			Calendar dueDate, String text, String notes) {
		this(name);
		this.startDate = startDate;
		this.endDate = endDate;
		this.notes = notes == null ? null : new ArrayList<>(Arrays.asList(notes.split("\n")));
	}

	/** @return the sizes the block is drawn with */
	public Margins getLayout() {
		return layout;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	/** @return the time from the start to the end, in days */
	public double getDuration() {
		return (endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86_400_000.0;
	}

	public ArrayList<String> getNotes() {
		return notes;
	}

	/** Places the row at {@code y}. */
	public boolean arrange(int y) {
		yPos = y;
		return true;
	}

	/** Draws the row, or only picks it when {@code ok} is false: a plain row draws nothing. @return whether it is hit */
	public boolean paint(boolean ok, MousePoint cursorInfo, Graphics2D g2, Calendar modelTime, TimeScale renderContext,
			PickResult pickResult, int w) {
		return false;
	}

	public boolean paintOverlay(boolean ok, MousePoint cursorInfo, Graphics2D g2, Calendar modelTime,
			TimeScale renderContext, PickResult pickResult, int w) {
		return false;
	}

	/** Whether the item passes the row's filter: a plain row lets every item pass. */
	public boolean acceptAll(AudioSettings item) {
		return true;
	}

	public String describe() {
		return name;
	}

	public String getKind() {
		return getClass().getSimpleName();
	}

	/** Whether the group is shown. */
	public boolean isActive() {
		return active;
	}

	public List<Tag> getTags() {
		return tags;
	}

	@Override
	public Stream<?> getEntries() {
		return tags.stream();
	}

	@Override
	public boolean hasDetails() {
		return false;
	}

	@Override
	public void bindTo(Bond directory) {
	}

	@Override
	public void unbind(Bond directory) {
	}

	@Override
	public String toString() {
		return name;
	}
}
