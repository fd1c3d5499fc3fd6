/*
 * Checks how an image item builds its slot images from the original file. It covers the thumbnail
 * size and path, the mask, and failure once the file is gone. It also checks writing the item in a
 * target format to another folder, the file filter, and the error raised for a file that is not an
 * image.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import imaging.ConvertOption;
import imaging.ConvertResult;

class ImageItemTest {

	/**
	 * Writes a black RGB PNG of the given size with one white pixel at (1, 1), so mask output can
	 * be told apart pixel by pixel.
	 */
	private static Path image(Path dir, String name, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xFFFFFF);
		Path file = dir.resolve(name);
		ImageIO.write(img, "png", file.toFile());
		return file;
	}

	@Test
	void makesTheSlotImagesFromTheOriginal(@TempDir Path dir) throws IOException {
		// The name is the file name without its extension.
		ImageItem item = new ImageItem(image(dir, "page.png", 1024, 512), null, true);
		assertEquals("page", item.getName());
		assertTrue(item.isPolar());
		ImageStorage storage = item.getStorage();

		// The thumbnail is written beside the original as page_thumbnail.png, with width
		// THUMBNAIL_SIZE and height 128 taken from the 1024 × 512 original.
		ConvertResult thumb = storage.convert(ImageSlot.THUMBNAIL, ConvertOption.NONE);
		assertTrue(thumb.isSuccess());
		assertEquals(dir.resolve("page_thumbnail.png"), thumb.getPath());
		assertEquals(ImageStorage.THUMBNAIL_SIZE, thumb.getWidth());
		assertEquals(128, thumb.getHeight());
		assertEquals(item.getPath(), storage.getPath(ImageSlot.PRIMARY));

		// The mask is opaque white where the original is white and opaque black elsewhere.
		BufferedImage mask = storage.loadImage(ImageSlot.MASK);
		assertEquals(0xFFFFFFFF, mask.getRGB(1, 1));
		assertEquals(0xFF000000, mask.getRGB(0, 0));

		// Once the original is deleted, converting the text slot with reload fails. A new item on
		// that path is failed with no result, and an item made from a name alone is failed with
		// width 0.
		Files.delete(item.getPath());
		assertFalse(storage.convert(ImageSlot.TEXT, ConvertOption.RELOAD).isSuccess());
		ImageItem gone = new ImageItem(item.getPath(), null, true);
		assertTrue(gone.isFailed());
		assertNull(gone.getResult());
		ImageItem unmade = new ImageItem("later");
		assertTrue(unmade.isFailed());
		assertEquals(0, unmade.getWidth());
	}

	@Test
	void writesTheImageInTheTargetFormat(@TempDir Path dir) throws IOException {
		ImageItem item = new ImageItem(image(dir, "scan.png", 40, 30), null, false);
		Path out = dir.resolve("out");
		// The image is written to the out folder as scan_x.jpg at its original width of 40, with a
		// PNG thumbnail beside it.
		item.process(out.toString(), "_x", false, false, true, true, "jpg", p -> { }, 1);
		File written = out.resolve("scan_x.jpg").toFile();
		assertEquals(40, ImageIO.read(written).getWidth());
		assertTrue(Files.exists(out.resolve("scan_x_thumbnail.png")));
		// The filter accepts the image file and rejects the folder.
		assertTrue(ImageItem.fileFilter().test(item.getPath()));
		assertFalse(ImageItem.fileFilter().test(dir));

		// A file named .png that holds plain text makes process throw IOException.
		ImageItem broken = new ImageItem(Files.writeString(dir.resolve("bad.png"), "no image"), null, false);
		assertThrows(IOException.class, () -> broken.process(out.toString(), "", true, false, false, false, "png", p -> { }, 1));
	}
}
