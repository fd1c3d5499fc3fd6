/*
 * Tests TileRenderer.readRegion, which reads a rectangle of a source image and advances a
 * BackgroundTask's progress by the given share. Each source pixel stores its own position, so the
 * corners of the region read can be checked against where they came from.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileRendererTest {

	@TempDir
	Path dir;

	/** A 40x20 image whose pixels tell their own position. */
	private File source() throws Exception {
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 20; y++)
				image.setRGB(x, y, x << 16 | y << 8);
		File file = dir.resolve("station.png").toFile();
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	void readsTheAskedRegionAndMovesTheTaskProgress() throws Exception {
		TileRenderer renderer = new TileRenderer(1, "station", FileType.PANO, source(), dir);
		BackgroundTask task = new BackgroundTask() {
		};
		BufferedImage region = renderer.readRegion(task, 0.14f, new Rectangle(10, 5, 8, 4), false);
		assertNotNull(region);
		assertEquals(8, region.getWidth());
		assertEquals(4, region.getHeight());
		assertEquals(10 << 16 | 5 << 8, region.getRGB(0, 0) & 0xFFFFFF);
		// The last pixel of the 8x4 region starting at (10, 5) is source pixel (17, 8).
		assertEquals(17 << 16 | 8 << 8, region.getRGB(7, 3) & 0xFFFFFF);
		assertEquals(14, task.getProgress()); // the read takes its 14 % share
	}

	@Test
	void aMissingSourceReadsNothing() {
		TileRenderer renderer = new TileRenderer(1, "station", FileType.PANO, dir.resolve("none.png").toFile(), dir);
		// For a file that does not exist the result is null, even with a null task and a null
		// region.
		assertNull(renderer.readRegion(null, 0.14f, null, false));
	}
}
