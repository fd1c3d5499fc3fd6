package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Point3f;

/**
 * A line item drawn through the points of its outline, open or closed, with a width (twice its radius): the
 * detailed report lists its segments.
 */
public class Mesh extends AudioSettings {

	private final Group parentGroup;
	private final List<Point3f> outline = new ArrayList<>();
	private boolean closed, exportable = true;
	private float radius;
	private String description;
	private ConfigKey configKey;

	public Mesh() {
		this(null);
	}

	public Mesh(Group parentGroup) {
		this.parentGroup = parentGroup;
	}

	public Group getParentGroup() {
		return parentGroup;
	}

	/** The outline's points, in the project's frame ({@code world}: in the world frame; the same list here). */
	public List<Point3f> getOutline(boolean world) {
		return outline;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isExportable() {
		return exportable;
	}

	public float getRadius(boolean scaled) {
		return radius;
	}

	public String getDescription() {
		return description;
	}

	public ConfigKey getConfigKey() {
		return configKey;
	}

	/** The length along the outline, with the closing segment of a closed outline. */
	public double getRatio() {
		return Shape.length(outline, closed);
	}

	/** The number of the outline's points. */
	public int getCount() {
		return outline.size();
	}
}
