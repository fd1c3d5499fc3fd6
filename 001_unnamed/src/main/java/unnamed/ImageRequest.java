package unnamed;

import java.util.Objects;

/**
 * A range of values from a minimum to a maximum: the resolution limits of a scan page, the levels an image load asks
 * for.
 */
public class ImageRequest {

	private double min;
	private double max;

	public ImageRequest(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public ImageRequest(ImageRequest other) {
		this(other.min, other.max);
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public void setMax(double max) {
		this.max = max;
	}

	/** Takes the limits of the other range. */
	public void setFrom(ImageRequest other) {
		min = other.min;
		max = other.max;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImageRequest r && r.min == min && r.max == max;
	}

	@Override
	public int hashCode() {
		return Objects.hash(min, max);
	}
}
