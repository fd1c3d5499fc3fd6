/*
 * Tests SceneHelper on a Project3 session. updateNode wraps an item or a group in a scene node
 * group named after it and holding its items, and removeNode takes the node out again. For a
 * group, the items of its sub-groups are gathered into the node.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import geometry.Matrix4;

class SceneHelperTest {

	@Test
	void anItemIsShownInTheSceneAtItsPlaceAndTakenOutAgain() {
		Project3 session = new Project3(null);
		AudioSettings item = new AudioSettings();
		item.setName("pillar");
		Matrix4 placement = new Matrix4();
		placement.setIdentity();
		// The translation column of the placement matrix, (2, 3, 4), places the item, so the
		// node's bounds are centred at y 3.
		placement.m03 = 2;
		placement.m13 = 3;
		placement.m23 = 4;
		item.getProperties().put(Document2.MATRIX, placement);

		SceneHelper.updateNode(session, item);

		assertEquals(1, session.getNodes().size());
		Group node = (Group) session.getNodes().get(0);
		assertEquals("pillar", node.getName());
		assertSame(item, node.getItems().get(0));
		assertEquals(3, node.getBounds().getCenter().y, 1e-9);
		// The node's appearance becomes a child of the appearance that the session attaches for
		// the item's id.
		assertTrue(session.attach(item.getId()).getAppearance().getChildren().contains(node.getAppearance()));

		SceneHelper.removeNode(session, node);
		assertTrue(session.getNodes().isEmpty());
	}

	@Test
	void aGroupIsShownWithTheItemsOfItsSubGroups() {
		Project3 session = new Project3(null);
		Group group = new Group();
		// The sub-group is linked under the group only through its appearance, and its item still
		// reaches the node.
		new Appearance2(null).setGroup(group);
		Group sub = new Group();
		new Appearance2(group.getAppearance()).setGroup(sub);
		AudioSettings item = new AudioSettings();
		sub.getItems().add(item);

		SceneHelper.updateNode(session, group);

		Group node = (Group) session.getNodes().get(0);
		assertEquals(java.util.List.of(item), node.getItems());
	}
}
