/*
 * Drives SearchPlanner through waypoint picks and checks the Route it makes from four points on a
 * sphere. Before each test, an AppContext3 subclass that answers with this test's project is
 * created, and then the tool is created and activated. After each test, a plain AppContext3
 * replaces that context.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import geometry.Point32;

class SearchPlannerTest {

	private final App project = new EmptyProject();
	private SearchPlanner tool;

	@BeforeEach
	void openProject() {
		// Created before the tool, so that getProject answers with this test's project while the
		// tool runs.
		new AppContext3() {
			@Override
			public App getProject() {
				return project;
			}
		};
		tool = new SearchPlanner(24, new ArrayList<>());
		tool.activate();
	}

	@AfterEach
	void closeProject() {
		new AppContext3();
	}

	/**
	 * Picks four points at distance r from (cx, cy, cz), at +x, +y, +z and −x, and returns what
	 * the last pick gives; for (1, 2, 3, 0.5) these are (1.5,2,3), (1,2.5,3), (1,2,3.5) and
	 * (0.5,2,3).
	 */
	private Object pickAll(double cx, double cy, double cz, double r) {
		Object result = null;
		for (Point32 p : new Point32[] { new Point32(cx + r, cy, cz), new Point32(cx, cy + r, cz), new Point32(cx, cy, cz + r),
				new Point32(cx - r, cy, cz) })
			result = tool.pick(new Waypoint(p, null, null));
		return result;
	}

	@Test
	void fourPickedPointsMakeTheSphereThroughThemInTheSelectedGroup() {
		Route sphere = (Route) pickAll(1, 2, 3, 0.5);

		assertEquals(0.5, sphere.getLength(false), 1e-6);
		assertEquals(0, sphere.getPosition().distance(new Point32(1, 2, 3)), 1e-5);
		assertTrue(sphere.isEnabled());
		assertTrue(project.getSession().getSelection(true).getItems().contains(sphere));
	}

	@Test
	void aPointPickedTwiceIsRefused() {
		Point32 p = new Point32(1, 0, 0);
		assertNull(tool.pick(new Waypoint(p, null, null)));
		// A copy of the point already picked is refused, and the count stays at the one point.
		assertFalse(tool.isValid(new Waypoint(new Point32(p), null, null)));
		assertEquals(1, tool.getCount());
	}

	@Test
	void aSphereLargerThanTheFittingLimitIsNoResult() {
		// Points on a sphere of twice the radius limit give no route and leave the selection
		// empty.
		assertNull(pickAll(0, 0, 0, Registry.sphereRadiusMax * 2));
		assertTrue(project.getSession().getSelection(true).getItems().isEmpty());
	}
}
