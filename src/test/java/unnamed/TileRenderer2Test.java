/*
 * Tests TileRenderer2 on a 200x100 panorama whose tiles are held by a LimitSettings layer. Render
 * picks the tiles around a view, marks them VISIBLE and every other tile HIDDEN, and returns them
 * nearest first, up to the count asked for. The layer is built on the item's storage and attached
 * after the item is set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileRenderer2Test {

	@TempDir
	Path dir;

	private TileRenderer2 renderer;
	private LimitSettings layer;

	/** A 200x100 panorama cut into 8 columns by 4 rows of tiles. */
	@BeforeEach
	void panorama() throws Exception {
		Path file = dir.resolve("station.png");
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
		ImageItem item = new ImageItem(file, null, true);
		item.getDescriptor().setTileCount(8);
		renderer = new TileRenderer2(null);
		renderer.setItem(item);
		layer = new LimitSettings(item.getStorage());
		renderer.attachLayer(layer);
	}

	@Test
	void showsTheTilesAroundTheViewDirectionAcrossTheSeam() {
		// The expected set joins columns 7 and 0, so the shown region wraps across the panorama's
		// left and right edges; rows 1 and 2 are the middle two of the four rows.
		List<Tile> shown = renderer.render(new Position2(Math.PI / 2, Math.PI / 4, 0), new Geometry.Point2(Math.PI, 0), 100);
		Set<String> places = shown.stream().map(t -> t.getColumn() + "/" + t.getRow()).collect(Collectors.toSet());
		assertEquals(Set.of("0/1", "0/2", "7/1", "7/2"), places);
		// Every tile of the layer is checked: each returned tile is VISIBLE and each other tile
		// HIDDEN.
		for (Tile[] column : layer.getTiles())
			for (Tile tile : column)
				assertEquals(shown.contains(tile) ? Visibility.VISIBLE : Visibility.HIDDEN, tile.getVisibility());
	}

	@Test
	void showsNoMoreThanAskedNearestFirst() {
		List<Tile> shown = renderer.render(new Position2(Math.PI, Math.PI / 2, 0), new Geometry.Point2(Math.PI / 2, 0), 3);
		assertEquals(3, shown.size());
		// Only the first and last distances are compared, so the check is that the list starts no
		// farther away than it ends.
		assertTrue(shown.get(0).getDistance() <= shown.get(2).getDistance());
	}

	@Test
	void refusesALayerThatIsNotTiles() {
		// An anonymous Layer2, which cannot be a LimitSettings, is refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> renderer.attachLayer(new Layer2() {
		}));
	}
}
