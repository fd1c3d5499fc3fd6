package unnamed;

import org.jogamp.vecmath.Vector3f;

/** The placement of a project's scene that its file keeps: an offset and rotation angles. */
public class ProjectTransform {

	private final Vector3f offset = new Vector3f();
	private final Vector3f angles = new Vector3f();

	public void setOffset(float x, float y, float z) {
		offset.set(x, y, z);
	}

	public Vector3f getOffset() {
		return offset;
	}

	public Vector3f getAngles() {
		return angles;
	}
}
