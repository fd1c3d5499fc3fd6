package unnamed;

/** The sizes, in pixels, a chart item is drawn with: the height of its row, the width of its name column, its icon. */
public class Layout {
	public final int height;
	public final int width;
	public final int iconSize;

	public Layout(int height, int width, int iconSize) {
		this.height = height;
		this.width = width;
		this.iconSize = iconSize;
	}
}
