package unnamed;

import geometry.Point3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Stream;

/**
 * A timed entry of a timeline: a key and a name, a time span, the nodes taking part, and its overlap flag. As an entry of
 * a group of the project ({@link BaseNode2}) it holds the days (sequences) attached to it.
 */
public class Tag extends BaseNode2 implements Attachable {

	private final String key;
	private final String name;
	private final Calendar start;
	private final Calendar end;
	private final List<Node3> nodes = new ArrayList<>();
	private final List<Bond> members = new ArrayList<>();
	private boolean enabled;

	public Tag(String key, String name, Calendar start, Calendar end) {
		super(name);
		this.key = key;
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name == null || name.isEmpty() ? key : name;
	}

	/** Whether this entry is the one with the given key. */
	public boolean matches(String otherKey) {
		return key != null && key.equals(otherKey);
	}

	public List<Node3> getNodes() {
		return nodes;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}

	/** Marks the entry as overlapping another one. */
	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Draws the bar of the span from {@code from} to {@code to} of {@code appointment} in this entry's row, or only
	 * picks it when {@code paint} is false.
	 *
	 * @return whether the pointer of {@code result} lies on the bar
	 */
	public boolean draw(boolean paint, Point3 origin, Graphics2D g, Appointment appointment, PickResult result, Calendar current,
			TimeScale scale, int height, Calendar from, Calendar to) {
		double x0 = origin.x + scale.toPixels(from, current);
		double x1 = origin.x + scale.toPixels(to, current);
		Rectangle2D bar = new Rectangle2D.Double(x0, origin.y, Math.max(1.0, x1 - x0), height);
		if (paint) {
			g.setColor(enabled ? Color.ORANGE : Color.LIGHT_GRAY);
			g.fill(bar);
			g.setColor(Color.DARK_GRAY);
			g.draw(bar);
		}
		return result != null && result.point != null && bar.contains(result.point);
	}

	/** Whether the item carries this entry's key among its properties. */
	public boolean accept(AudioSettings item) {
		return item != null && key != null && item.getProperties().containsKey(key);
	}

	/** @return the days attached to this entry */
	public List<Bond> getMembers() {
		return members;
	}

	@Override
	public Stream<?> getEntries() {
		return members.stream();
	}

	@Override
	public boolean hasDetails() {
		return false;
	}

	@Override
	public void bindTo(Bond directory) {
		if (!members.contains(directory))
			members.add(directory);
	}

	@Override
	public void unbind(Bond directory) {
		members.remove(directory);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
