package unnamed;

import java.util.Objects;

import geometry.Point3;
import geometry.Point33;

/** Two corners of a page image (pixels) and the two world points they sit at; a corner not set is null. */
public class CropCorners {
	public Point33 worldA;
	public Point33 worldB;
	public Point3 imageA;
	public Point3 imageB;

	public CropCorners() {
	}

	public CropCorners(CropCorners from) {
		mergeFrom(from);
	}

	public void setWorldA(Point33 point) {
		worldA = point;
	}

	public void setWorldB(Point33 point) {
		worldB = point;
	}

	public void setImageA(Point3 point) {
		imageA = point;
	}

	public void setImageB(Point3 point) {
		imageB = point;
	}

	public void clear() {
		worldA = worldB = null;
		imageA = imageB = null;
	}

	/** Takes over the corners that {@code from} has set. */
	public void mergeFrom(CropCorners from) {
		if (from.worldA != null) worldA = new Point33(from.worldA);
		if (from.worldB != null) worldB = new Point33(from.worldB);
		if (from.imageA != null) imageA = new Point3(from.imageA);
		if (from.imageB != null) imageB = new Point3(from.imageB);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CropCorners)) return false;
		CropCorners c = (CropCorners) o;
		return Objects.equals(worldA, c.worldA) && Objects.equals(worldB, c.worldB) && Objects.equals(imageA, c.imageA)
				&& Objects.equals(imageB, c.imageB);
	}

	@Override
	public int hashCode() {
		return Objects.hash(worldA, worldB, imageA, imageB);
	}
}
