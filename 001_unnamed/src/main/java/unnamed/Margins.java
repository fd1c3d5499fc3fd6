package unnamed;

/** The sizes a chart node is laid out with, in pixels. */
public class Margins {
	public int headerHeight;
	public int rowHeight;
	public int width;

	public Margins(int headerHeight, int rowHeight, int width) {
		this.headerHeight = headerHeight;
		this.rowHeight = rowHeight;
		this.width = width;
	}
}
