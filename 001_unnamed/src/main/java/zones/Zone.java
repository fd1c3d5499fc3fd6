package zones;

import geometry.Point32;

/** A solid the sampling zones are made of (the sphere items): whether a point lies in it. */
public interface Zone {

	boolean containsPoint(Point32 point);
}
