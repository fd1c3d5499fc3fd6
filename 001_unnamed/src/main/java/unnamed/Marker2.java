package unnamed;

import java.awt.image.BufferedImage;

import org.jogamp.vecmath.Point2f;

import geometry.MousePoint;
import geometry.Point3;

/** A marker placed on an image, at a pixel position. */
public class Marker2 {

	private final BufferedImage image;
	private Point2f position;

	public Marker2(BufferedImage image) {
		this.image = image;
	}

	public void setPosition(Point3 p) {
		position = new Point2f(p.x, p.y);
	}

	public void setPosition(MousePoint p) {
		position = new Point2f(p.x, p.y);
	}

	public Point3 getPosition() {
		return position == null ? null : new Point3(position.x, position.y);
	}

	public void setPoint(MousePoint p) {
		position = new Point2f(p.x, p.y);
	}

	public MousePoint getPoint() {
		return position == null ? null : new MousePoint(position.x, position.y);
	}

	/** Fraction of the image width at which the marker stands (the x pixel itself without an image). */
	double widthFraction() {
		return image == null ? position.x : position.x / (double) image.getWidth();
	}
}
