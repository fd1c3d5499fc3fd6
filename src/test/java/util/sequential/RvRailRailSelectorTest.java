/*
 * Places two vertical rails 1.435 m apart in X, and checks that a rail-to-rail selector joins
 * them. The selector's first menu item starts it. The two rails are then selected in turn, and the
 * crossing lines appear in a group named after the first rail. The selector refuses items before
 * it is started and after it is done.
 */
package util.sequential;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.appstate.RvSelectionManager;
import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import object.obj3d.volumes.RvGenericTubeItem;
import tuples.Points.Point3d;
import util.components.popup.IRvMenuItem;

class RvRailRailSelectorTest
{
	/**
	 * Each rail is a tube at the given X, from z = 0 to z = 3.2, marked as a rail and added under
	 * the name given to the project's active group.
	 */
	static RvGenericTubeItem rail(RvProject project, String name, double x)
	{
		RvGenericTubeItem rail = new RvGenericTubeItem(null, project);
		rail.setGeometry_DUM(List.of(new Point3d(x, 0, 0), new Point3d(x, 0, 3.2)), 0.06);
		rail.setIsRail_DUM();
		rail.introduceToDE(project.getDE().getActiveGroup(true), name);
		return rail;
	}

	@Test
	void joinsTwoRailsSelectedInTurnEveryMetre(@TempDir Path dir) throws Exception
	{
		RvProject project = new RvProject("track", "1", dir);
		RvGenericTubeItem left = rail(project, "left", 0), right = rail(project, "right", 1.435);
		List<IRvMenuItem> menu = new ArrayList<>();
		RvRailRailSelector selector = new RvRailRailSelector(menu, 24);
		assertFalse(selector.canAddItem(left), "not started");
		// Clicking the selector's first menu entry starts the selection; before this, canAddItem
		// is false.
		menu.get(0).toJMenuItem().doClick();
		RvSelectionManager.getCurrent().selectElement(left);
		RvSelectionManager.getCurrent().selectElement(right);
		RvGroupStructureNode crossings = null;
		// The crossings are made asynchronously, so the group is polled every 50 ms, up to 100
		// times (about 5 s), until it holds four lines.
		for (int i = 0; i < 100 && (crossings == null || crossings.getItemGroup().items().size() < 4); i++)
		{
			Thread.sleep(50);
			crossings = project.getGroupStructure().getFirstGroupNodeByName("left_INTER_RAILS", false);
		}
		RvDEItemGroup group = crossings.getItemGroup();
		// On a 3.2 m rail, crossings fall at 0, 1, 2 and 3 m.
		assertEquals(4, group.items().size(), "a crossing at 0, 1, 2 and 3 m");
		for (RvDEItem line : group.items())
			assertEquals(1.435, line.getBoundingBox().lengthX(), 1e-5);
		assertFalse(selector.canAddItem(left), "done");
	}
}
