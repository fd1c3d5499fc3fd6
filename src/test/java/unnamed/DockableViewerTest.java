/*
 * Tests the image panel Operation and the DockableViewer that opens it. It covers opening a file
 * into a dock, fitting to the view versus natural size, stepping back and forth through shown
 * files, and choosing between the plain image and cached SNAP or EDIT results. The images are
 * solid-colour PNGs in a temporary folder. Pixels are read by printing the panel into an RGB
 * image.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import imaging.ConvertResult;

class DockableViewerTest {

	@TempDir
	Path dir;

	/**
	 * Fills every pixel with one colour, writes the image as PNG under the given name, and returns
	 * its path.
	 */
	private Path image(String name, Color color, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, color.getRGB());
		Path file = dir.resolve(name);
		ImageIO.write(image, "png", file.toFile());
		return file;
	}

	/**
	 * Prints the panel at its current size and returns one pixel with alpha masked off. That makes
	 * it directly comparable with Color.getRGB() & 0xffffff.
	 */
	private static int pixel(Operation panel, int x, int y) {
		BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		panel.print(shot.getGraphics());
		return shot.getRGB(x, y) & 0xffffff;
	}

	@Test
	void opensAnImageInAViewerDock() throws Exception {
		Path file = image("photo.png", Color.RED, 40, 30);
		DockableViewer[] viewer = new DockableViewer[1];
		// the title buttons load their icons through BuildInfo, whose texts are blank: a touch screen has none
		Feature.TOUCH_SCREEN.set(true);
		try {
			SwingUtilities.invokeAndWait(() -> viewer[0] = ViewerWindow.open(file));
		} finally {
			// Clearing the flag in finally keeps it from carrying over into later tests.
			Feature.TOUCH_SCREEN.set(false);
		}

		Operation content = viewer[0].getContent();
		assertNotNull(viewer[0].getDockParent());
		assertTrue(content.isOpen());
		assertEquals(40, content.getImage().getWidth());
		assertEquals(Color.RED.getRGB() & 0xffffff, content.getImage().getRGB(5, 5) & 0xffffff);
		// getLastFile is static, so it points at the file the viewer just opened.
		assertEquals(file, Operation.getLastFile().getSource());

		// Closing the dock also closes the image it holds.
		SwingUtilities.invokeAndWait(viewer[0]::onDockClosed);
		assertFalse(content.isOpen());
	}

	@Test
	void fitsTheImageToTheViewOrShowsItInItsOwnSize() throws IOException {
		Operation panel = new Operation();
		panel.setBackground(Color.BLACK);
		panel.setFile(new FileTask(image("small.png", Color.RED, 10, 10)));
		panel.setSize(100, 100);

		// Auto fit is not switched on here, yet the 10x10 red image fills the 100x100 panel, so
		// even the centre pixel is red.
		assertEquals(Color.RED.getRGB() & 0xffffff, pixel(panel, 50, 50));

		panel.setAutoFit(false);
		assertEquals(new Dimension(10, 10), panel.getPreferredSize());
		assertEquals(Color.RED.getRGB() & 0xffffff, pixel(panel, 5, 5));
		// At natural size the image covers only the top-left 10x10 pixels. The centre shows the
		// black background.
		assertEquals(0, pixel(panel, 50, 50));
	}

	@Test
	void goesBackAndForthThroughTheFilesShown() throws IOException {
		Operation panel = new Operation();
		FileTask a = new FileTask(image("a.png", Color.RED, 2, 2));
		FileTask b = new FileTask(image("b.png", Color.GREEN, 2, 2));
		FileTask c = new FileTask(image("c.png", Color.BLUE, 2, 2));
		panel.setFile(a);
		panel.setFile(b);
		panel.setFile(c);
		// The previous-paths list puts the most recently left file first.
		assertArrayEquals(new String[] { "b.png", "a.png" }, panel.getPrevPaths());

		panel.previous();
		panel.previous();
		// Two steps back from c reach a. The forward list then holds b, then c.
		assertEquals(a, panel.getFile());
		assertArrayEquals(new String[] { "b.png", "c.png" }, panel.getNextPaths());

		panel.next();
		// One step forward lands on b. Setting c there drops the forward history and puts b in
		// front of a.
		panel.setFile(c);
		assertEquals(0, panel.getNextPaths().length);
		assertArrayEquals(new String[] { "b.png", "a.png" }, panel.getPrevPaths());
	}

	@Test
	void showsTheSnappedOrEditedImageWhereTheFileHasIt() throws Exception {
		Operation content = new Operation();
		content.setCacheFlag(CacheFlag.SNAP);
		content.setFile(new FileTask(image("plain.png", Color.RED, 4, 4)));
		assertEquals(Color.RED.getRGB() & 0xffffff, content.getImage().getRGB(0, 0) & 0xffffff);

		FileTask sheet = new FileTask(image("sheet.png", Color.RED, 4, 4));
		// Each CacheFlag keys its own result in the file's cache session. With SNAP selected, the
		// blue snap image is shown instead of the red file.
		sheet.getCacheSession().putCache(CacheFlag.SNAP, new ConvertResult(image("snap.png", Color.BLUE, 4, 4)));
		sheet.getCacheSession().putCache(CacheFlag.EDIT, new ConvertResult(image("edit.png", Color.GREEN, 4, 4)));
		content.setFile(sheet);
		assertTrue(sheet.hasFlag(CacheFlag.SNAP));
		assertEquals(Color.BLUE.getRGB() & 0xffffff, content.getImage().getRGB(0, 0) & 0xffffff);

		// Locking and then toggling snap turns SNAP into EDIT_LOCKED. That makes the panel
		// read-only, forbids snap, and shows the green edit result.
		content.setCacheFlag(content.getCacheFlag().withLock(true).toggleSnap());
		assertEquals(CacheFlag.EDIT_LOCKED, content.getCacheFlag());
		assertTrue(content.isReadOnly());
		assertFalse(content.isSnapAllowed());
		assertEquals(Color.GREEN.getRGB() & 0xffffff, content.getImage().getRGB(0, 0) & 0xffffff);
	}
}
