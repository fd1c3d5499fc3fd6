/*
 * Tests RouteBuilder, a tool that, once activated, takes two picks: an open line first, then a
 * second shape. It returns a Segment placed where the line meets that shape. shape() builds a
 * ParametricShape from points and an open or closed flag.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import geometry.Point32;

class RouteBuilderTest {

	private static ParametricShape shape(boolean closed, Point32... points) {
		ParametricShape shape = new ParametricShape();
		shape.getPoints(false).addAll(List.of(points));
		shape.setClosed(closed);
		return shape;
	}

	@Test
	void pickingALineThenAnAxisMakesTheSegmentWhereTheyMeet() {
		List<ButtonFactory> buttons = new ArrayList<>();
		RouteBuilder tool = new RouteBuilder(24, buttons);
		// The constructor adds one button to the given list.
		assertEquals(1, buttons.size());
		ParametricShape line = shape(false, new Point32(0, 0, 0), new Point32(10, 0, 0));
		ParametricShape axis = shape(false, new Point32(5, 5, 2), new Point32(5, 6, 2));

		// Before activate, every pick returns null.
		assertNull(tool.pick(line), "the tool takes picks once active");
		tool.activate();
		// The first pick keeps the line and returns null; the second pick returns the segment.
		assertNull(tool.pick(line));
		Segment segment = (Segment) tool.pick(axis);

		// The line runs along x at y 0 and z 0, and the axis runs along y at x 5 and z 2. They
		// meet over the line's point (5, 0, 0), which becomes the segment's offset.
		assertEquals(5, segment.getOffset().x, 1e-5);
		assertEquals(0, segment.getOffset().y, 1e-5);
		assertEquals(0, segment.getOffset().z, 1e-5);
		// The segment stores the line's identity under the default entity key and is marked as
		// modified.
		assertEquals(line.getIdentity(), segment.getProperties().get(Entity.defaultKey()));
		assertTrue(segment.isModified());
	}

	@Test
	void theFirstPickMustBeAnOpenLine() {
		RouteBuilder tool = new RouteBuilder(24, new ArrayList<>());
		ParametricShape outline = shape(true, new Point32(0, 0, 0), new Point32(1, 0, 0), new Point32(0, 1, 0));
		// A closed outline and an object that is not a shape are both invalid first picks, while
		// an open two-point line is valid.
		assertFalse(tool.isValid(outline));
		assertFalse(tool.isValid("not a shape"));
		assertNull(tool.pick(outline));
		assertTrue(tool.isValid(shape(false, new Point32(0, 0, 0), new Point32(1, 0, 0))));
	}

	@Test
	void parallelShapesMakeNoSegment() {
		ParametricShape line = shape(false, new Point32(0, 0, 0), new Point32(10, 0, 0));
		ParametricShape parallel = shape(false, new Point32(0, 3, 0), new Point32(4, 3, 0));
		// A line along x and a parallel one at y 3 never meet, so createSegment returns null.
		assertNull(RouteBuilder.createSegment(line, parallel));
	}
}
