package unnamed;

/** A tile of an item's tiled image: its place in the grid, whether it is shown and how far from the view's centre. */
public class Tile {

	private final int row, column;
	private Visibility visibility = Visibility.HIDDEN;
	private double distance = Double.MAX_VALUE;

	public Tile(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public Visibility getVisibility() {
		return visibility;
	}

	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
