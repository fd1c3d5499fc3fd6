package zones;

import geometry.Point32;

import unnamed.Route;

/** A zone the sampling keeps points by: a sphere item, and whether the points inside it or outside it stay. */
public class ExclusionZone {

	private final Route zone;
	private final ExclusionType type;

	public ExclusionZone(Route zone) {
		this(zone, ExclusionType.INCLUDE);
	}

	public ExclusionZone(Route zone, ExclusionType type) {
		this.zone = zone;
		this.type = type;
	}

	/** Whether the zone keeps the point: inside it for an INCLUDE or ISOLATE zone, outside it for an EXCLUDE zone. */
	public boolean keeps(Point32 point) {
		return zone.containsPoint(point) == (type != ExclusionType.EXCLUDE);
	}
}
