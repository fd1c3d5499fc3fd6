/*
 * Tests PageExporter. exportAll walks the folder given as the first path of CliOptions, subfolders
 * included, and makes one page for each image it finds while passing over other files. A second
 * test checks that the rotation comes from the two markers placed on a panorama, and only once
 * both are set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geometry.MousePoint;

class PageExporterTest {

	@Test
	void makesAPageOfEachImageOfTheFolder(@TempDir Path dir) throws IOException {
		Path pages = Files.createDirectories(dir.resolve("pages"));
		Path backs = Files.createDirectories(dir.resolve("backs"));
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", pages.resolve("p1.png").toFile());
		// The jpg sits in a subfolder, so the expected list shows that the walk goes down into
		// subdirectories.
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", Files.createDirectories(pages.resolve("sub")).resolve("p2.jpg").toFile());
		// A text file in the same folder must not become a page.
		Files.writeString(pages.resolve("notes.txt"), "not a page");
		CliOptions options = new CliOptions();
		options.pathFirst = pages;
		options.pathSecond = backs;

		Map<Boolean, List<PageExporter>> result = PageExporter.exportAll(options);

		// The result map is split by a boolean. For this input nothing is expected under true, and
		// every page lands under false.
		assertFalse(result.containsKey(true));
		// The names are sorted so the check does not depend on walk order; they are expected
		// without their file extensions.
		assertEquals(List.of("p1", "p2"), result.get(false).stream().map(p -> p.getItem().getName()).sorted().collect(Collectors.toList()));
		// Both images are 8 by 4, so the first page reports a width of 8 whichever it is.
		assertEquals(8, result.get(false).get(0).getItem().getWidth());
	}

	@Test
	void rotationIsTheTurnBetweenTheTwoMarkersOnThePanorama() {
		PageExporter page = new PageExporter(null, null);
		BufferedImage panorama = new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB);
		Marker2 front = new Marker2(panorama);
		front.setPosition(new MousePoint(75, 0));
		Marker2 back = new Marker2(panorama);
		back.setPosition(new MousePoint(25, 0));

		page.setBackOverlay(front);
		// With only the back overlay set, hasRotation must be false.
		assertFalse(page.hasRotation(), "one marker gives no rotation");
		page.setFrontOverlay(back);

		// The markers at x = 75 and x = 25 on a 100-wide panorama are half its width apart, and
		// the test expects this to read as a turn of pi, half a full circle.
		assertEquals(Math.PI, page.getRotation(), 1e-9);
	}
}
