package unnamed;

/**
 * The tiles of an item's image ({@link TileRenderer} writes them) as a layer: a grid of the descriptor's columns by
 * its rows, the first index the column; an all-round panorama wraps around.
 */
public class LimitSettings implements Layer2 {

	private final ImageStorage storage;
	private final Tile[][] tiles;

	/** The near and far limits of the views, which GraphicsSettings applies and GameOptions saves. */
	private static final int[] limits = new int[2];

	/** @return the far limit if {@code far}, else the near one */
	public static int getLimit(boolean far) {
		return limits[far ? 1 : 0];
	}

	public static void setLimit(boolean far, int limit) {
		limits[far ? 1 : 0] = limit;
	}

	public LimitSettings(ImageStorage storage) {
		this.storage = storage;
		ImageDescriptor descriptor = storage.getDescriptor();
		tiles = new Tile[descriptor.getWidth()][descriptor.getHeight()];
		for (int column = 0; column < tiles.length; column++)
			for (int row = 0; row < tiles[column].length; row++)
				tiles[column][row] = new Tile(row, column);
	}

	public ImageStorage getStorage() {
		return storage;
	}

	/** @return the tiles by column, then row; null when the image has no tiles */
	public Tile[][] getTiles() {
		return tiles.length == 0 ? null : tiles;
	}

	/** @return whether the image goes all around, so that its last column joins its first */
	public boolean isCircular() {
		return storage.getScan().isPolar();
	}
}
