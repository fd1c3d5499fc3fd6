/*
 * Checks that ScaledStyle.createModel turns a node with a name, attributes, options and an x scale
 * into an OrientedBoxShape. The shape carries that name, has the attributes in both its property
 * views and has options.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScaledStyleTest {

	@Test
	void theNodeMakesANamedBoxShapeWithItsAttributesAndOptions() {
		ScaledStyle node = new ScaledStyle();
		node.name = "crate";
		node.attributes.put("colour", "red");
		node.options.put("wireframe", "true");
		node.scaleX = 2;

		AudioSettings item = node.createModel(true, null, null, true, false);

		OrientedBoxShape box = assertInstanceOf(OrientedBoxShape.class, item);
		assertEquals("crate", box.getName());
		assertEquals("red", box.getProperties().get("colour"));
		assertEquals("red", box.getPropertyMap().get("colour"));
		assertTrue(box.hasOptions());
	}
}
