package unnamed;

import geometry.Point32;

/** The hit point of a shape, as the shapes create it. */
public class HitInfoImpl implements HitInfo {

	private float x, y, z;
	private int color;
	private int normal;

	@Override
	public Point32 getPoint() {
		return new Point32(x, y, z);
	}

	@Override
	public void set(float x, float y, float z, int color) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.color = color;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void setNormal(int normal) {
		this.normal = normal;
	}
}
