/*
 * ScanFile tracks one panorama, which starts UNCONVERTED. convert with publish settings writes the
 * image into the publish folder, points the file path at the result, keeps the source path, writes
 * a properties file with the same base name and moves to PUBLISHED. Without settings, convert
 * returns false and changes nothing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import imaging.ProcessType;

/** A panorama scan file is converted into the publish folder at the settings' size. */
class ScanFileTest {

	@Test
	void convertsAPanoramaIntoThePublishFolder(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("station.png");
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", source.toFile());
		Path folder = Files.createDirectory(dir.resolve("published"));
		ScanFile scan = new ScanFile(source);
		assertEquals(ScanState.UNCONVERTED, scan.getState());
		// An anonymous subclass that overrides nothing is enough as the task.
		BackgroundTask task = new BackgroundTask() {
		};

		assertTrue(scan.convert(new PublishSettings(folder, ProcessType._2K), task));

		Path published = folder.resolve("station.png");
		assertEquals(published, scan.getFilePath());
		// The 400 by 200 source is resized to 2048 by 1024 for the _2K process type, which keeps
		// the 2:1 ratio.
		assertEquals(new Dimension(2048, 1024), ImageUtils.readDimensions(published.toFile()));
		assertEquals(ScanState.PUBLISHED, scan.getState());
		assertTrue(Files.exists(folder.resolve("station.properties")));
		assertEquals(source, scan.getSourcePath());
	}

	@Test
	void refusesToConvertWithoutSettings(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("station.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", source.toFile());
		ScanFile scan = new ScanFile(source);

		assertFalse(scan.convert(null, new BackgroundTask() {
		}));
		assertEquals(ScanState.UNCONVERTED, scan.getState());
		assertEquals(source, scan.getFilePath());
	}
}
