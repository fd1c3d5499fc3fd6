package unnamed;

/** The size of a shape: its width, its height, and its extent (the larger of the two). */
public class Dimensions {

	public final double width;
	public final double height;
	public final double extent;

	public Dimensions(double width, double height) {
		this.width = width;
		this.height = height;
		this.extent = Math.max(width, height);
	}
}
