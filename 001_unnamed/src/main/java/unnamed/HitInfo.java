package unnamed;

import geometry.Point32;

/** A point hit on a shape (by a ray or a sampling): its position, colour and packed normal. */
public interface HitInfo {

	Point32 getPoint();

	void set(float x, float y, float z, int color);

	void setColor(int color);

	void setNormal(int normal);
}
