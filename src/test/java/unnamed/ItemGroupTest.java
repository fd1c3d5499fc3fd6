package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** A tab of the detection results: the shapes of the results group that its filter accepts, as a tree. */
class ItemGroupTest {

	@Test
	void takesTheShapesOfTheResultsGroupThatItsFilterAccepts() {
		Entity world = new Entity(1, "site");
		List<AudioSettings> shapes = world.getGroup(DocumentKind.DacElements).getItems();
		AbstractShapeObject pipe = shape("pipe"), elbow = shape("elbow"), wall = shape("wall");
		shapes.addAll(List.of(pipe, elbow, wall));

		ItemGroup tab = new ItemGroup(null, null, shape -> !shape.getName().equals("wall"));
		tab.initialize(world);

		assertEquals(List.of(pipe, elbow), tab.items());
		DefaultMutableTreeNode root = tab.getRenderer();
		assertEquals(2, root.getChildCount());
		assertEquals(elbow, ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject());

		shapes.remove(elbow);
		tab.initialize(world);
		assertEquals(List.of(pipe), tab.items());
		assertEquals(1, root.getChildCount());
	}

	private static AbstractShapeObject shape(String name) {
		AbstractShapeObject shape = new AbstractShapeObject() {
		};
		shape.setName(name);
		return shape;
	}
}
