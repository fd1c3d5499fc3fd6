package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geometry.Point32;
import geometry.Point33;
import geometry.Vector3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapeElementTest {

	/** A round shape element placed on a plane: three points on its circle, fitted back to the circle they span. */
	@Test
	void placesRoundElementAndFitsItsCircle() {
		ShapeElement element = new ShapeElement();
		element.getProperties().put(null, "round"); // its form, under a key of the hidden string table
		Measurement plane = new Measurement();
		plane.setOrigin(new Point33(1, 2, 3));
		element.setPlacement(plane, 0.2, 0.2);

		assertTrue(element.tryFinishCreation());
		assertFalse(element.bakeTexture()); // no image to fit to

		assertEquals(3, element.getVertices().size());
		assertEquals(0.2, element.getLengthU(), 1e-5);
		assertEquals(ShapeElement.circleSegments, element.getEditedPoints().size());
		assertEquals(0.0, element.distanceTo(1.1, 2, 3), 1e-5);
		assertEquals(0.1, element.distanceTo(1, 2, 3), 1e-5);

		// three points moved unevenly round another circle: the fit goes through the three
		List<Point33> points = element.getVertices();
		points.set(0, new Point33(1.5f, 2, 3));
		points.set(1, new Point33(1, 2.5f, 3));
		points.set(2, new Point33(0.5f, 2, 3));
		element.rebuildGeometry();
		assertEquals(1.0, element.getLengthU(), 1e-5);
		assertEquals(0.0, element.distanceTo(1, 1.5, 3), 1e-5);
	}

	/** The round body made from the source reaches down to the depth, and a ray from the side meets its mantle. */
	@Test
	void roundBodySpansDepthAndIsHit() {
		ShapeElement element = new ShapeElement();
		element.getProperties().put(null, "round");
		element.setPlacement(new Measurement(), 0.2, 0.2);
		element.boxDepth = 0.5;
		element.tryFinishCreation();
		element.loadSource(null);

		assertTrue(element.getBodySurface() instanceof CylinderShape);
		assertEquals(-0.5, element.getSelectionBounds().getMin().z, 1e-5);
		HitInfo hit = element.intersect(new Point32(1, 0, -0.25), new Vector3(-1, 0, 0));
		assertEquals(0.1, hit.getPoint().x, 1e-5);
	}

	/** Fitted to its image: the edges of the dark disc in the photo move the shape onto the disc's centre. */
	@Test
	void fitsToDiscInImage(@TempDir Path dir) throws Exception {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 100);
		g.setColor(Color.BLACK);
		g.fillOval(35, 25, 50, 50); // centre at pixel (60, 50): 0.02 m right of the plane's origin
		g.dispose();
		Path file = dir.resolve("disc.png");
		ImageIO.write(image, "png", file.toFile());

		ShapeElement element = new ShapeElement();
		element.getProperties().put(null, "round");
		element.setPlacement(new Measurement(), 0.2, 0.2);
		element.tryFinishCreation();
		element.addImage(new ImageItem(file, null));

		assertTrue(element.bakeTexture());
		assertEquals(0.02, element.getMeasurementAt(1).getOrigin().x, 0.002);
		assertEquals(0.0, element.getMeasurementAt(1).getOrigin().y, 0.002);
	}
}
