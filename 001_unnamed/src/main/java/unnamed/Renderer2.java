package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the renderers that show an item's tiled image in a 3D view: for a view, {@link #render} has the subclass
 * collect the tiles that the view sees ({@link #collectTiles}), shows the nearest of them up to the given number,
 * and hides the rest. A render that a newer one overtakes stops ({@link #checkBudget}).
 */
public abstract class Renderer2 {

	protected final Bundle bundle;
	/** The image item shown. */
	protected ImageItem item;
	private volatile long frame;

	protected Renderer2(Bundle bundle) {
		this.bundle = bundle;
	}

	public void setItem(ImageItem item) {
		this.item = item;
	}

	public abstract void clearLayer();

	/** Shows the layer's tiles; a renderer refuses a layer it can't show. */
	public abstract void attachLayer(Layer2 layer);

	/** Adds the tiles that the view (its angles of view, and its direction as yaw x and pitch y) sees to tiles. */
	protected abstract boolean collectTiles(Position2 raster, Geometry.Point2 loc, List<Tile> tiles, long frame);

	protected abstract boolean hasLayer();

	protected abstract Layer2 getLayer();

	protected abstract Model getModel();

	/** @return whether the render of the frame may go on: no newer render began */
	protected boolean checkBudget(long frame) {
		return frame == this.frame;
	}

	/**
	 * @return the tiles the view sees, nearest first, at most max of them, made visible; empty when there is no
	 *         layer or a newer render overtook this one
	 */
	public List<Tile> render(Position2 raster, Geometry.Point2 loc, int max) {
		long current;
		synchronized (this) {
			current = ++frame;
		}
		List<Tile> tiles = new ArrayList<>();
		if (!hasLayer() || !collectTiles(raster, loc, tiles, current))
			return new ArrayList<>();
		tiles.sort(Comparator.comparingDouble(Tile::getDistance));
		for (int i = 0; i < tiles.size(); i++)
			tiles.get(i).setVisibility(i < max ? Visibility.VISIBLE : Visibility.HIDDEN);
		return new ArrayList<>(tiles.subList(0, Math.min(max, tiles.size())));
	}
}
