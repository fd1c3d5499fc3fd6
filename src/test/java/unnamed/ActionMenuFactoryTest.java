/*
 * Tests the menus ActionMenuFactory builds for a route group and for a tree node. The first entry
 * of a route's menu is triggered through the first action listener of its menu item, which should
 * open an EntryTableFrame. The test finds that frame among the open windows and walks its
 * components to reach the table. The after-each step disposes those frames so a later test cannot
 * pick up a stale one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import geometry.Vector3;

class ActionMenuFactoryTest {

	/**
	 * Window.getWindows lists windows from every earlier test, so frames left open would be found
	 * again.
	 */
	@AfterEach
	void closeWindows() {
		for (Window window : Window.getWindows())
			if (window instanceof EntryTableFrame)
				window.dispose();
	}

	@Test
	void theFirstEntryOfARouteMenuOpensTheTableOfItsWaypoints() {
		ItemGroup2 route = new ItemGroup2("route");
		route.addWaypoint(1, new Vector3(1, 2, 3), 0f, null, null, 0L, "start");
		route.addWaypoint(2, new Vector3(4, 5, 6), 0f, null, null, 0L, "end");

		// The action context carries the route and zeros for the two numeric arguments, with a
		// fresh AppContext3 for each call.
		List<MenuEntry> menu = ActionMenuFactory.createGroupActions(new ActionContext(null, route, 0, 0), new AppContext3());
		// Calls the listener directly with a null event, so the action must not read its event.
		menu.get(0).createMenuItem().getActionListeners()[0].actionPerformed(null);

		// Takes the first showing EntryTableFrame; orElseThrow fails the test if the action opened
		// none.
		EntryTableFrame frame = (EntryTableFrame) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof EntryTableFrame && w.isShowing()).findFirst().orElseThrow();
		JTable table = findTable(frame);
		assertEquals(2, table.getRowCount());
		// Row 1 is the second waypoint: column 1 holds its first coordinate 4.0 and column 7 its
		// label, so rows follow insertion order.
		assertEquals(4.0, table.getModel().getValueAt(1, 1));
		assertEquals("end", table.getModel().getValueAt(1, 7));
	}

	@Test
	void theTableOfARouteWithoutWaypointsOpensEmpty() {
		List<MenuEntry> menu = ActionMenuFactory.createGroupActions(new ActionContext(null, new ItemGroup2("route"), 0, 0), new AppContext3());
		menu.get(0).createMenuItem().getActionListeners()[0].actionPerformed(null);

		EntryTableFrame frame = (EntryTableFrame) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof EntryTableFrame && w.isShowing()).findFirst().orElseThrow();
		assertEquals(0, findTable(frame).getRowCount());
	}

	@Test
	void aTreeEntryHasNoMenuWhileNoMainWindowIsOpen() {
		// With no main window the factory returns null for a tree node rather than an empty list.
		assertNull(ActionMenuFactory.createItemNodeActions(new ActionContext(null, new RootNode(), 0, 0), new AppContext3()));
	}

	/**
	 * Depth-first search of the component tree that returns the first JTable found, or null when
	 * there is none.
	 */
	private static JTable findTable(Container container) {
		for (Component child : container.getComponents()) {
			JTable found = child instanceof JTable ? (JTable) child : child instanceof Container ? findTable((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
