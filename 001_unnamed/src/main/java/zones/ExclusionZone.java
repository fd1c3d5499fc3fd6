package zones;

import geometry.Point32;

/** A zone the sampling keeps points by: a sphere item (a Route or a Sphere), and whether the points inside it or outside it stay. */
public class ExclusionZone {

	private final Zone zone;
	private final ExclusionType type;

	public ExclusionZone(Zone zone) {
		this(zone, ExclusionType.INCLUDE);
	}

	public ExclusionZone(Zone zone, ExclusionType type) {
		this.zone = zone;
		this.type = type;
	}

	/** Whether the zone keeps the point: inside it for an INCLUDE or ISOLATE zone, outside it for an EXCLUDE zone. */
	public boolean keeps(Point32 point) {
		return zone.containsPoint(point) == (type != ExclusionType.EXCLUDE);
	}
}
