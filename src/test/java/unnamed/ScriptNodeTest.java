/*
 * Checks that a ScriptNode tree built over documents finds nodes by their data and evaluates
 * expressions against that data. The test builds root, then the walls group, then the door below
 * it, and evaluates on the door's node. It then adds a document that is its own Invoker, so
 * evaluation is handed to that document.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ScriptNodeTest {

	/** A document that evaluates expressions itself. */
	static class Scripted extends Document2 implements Invoker {
		/**
		 * Holds the parameters of the last invoke call, so the test can see how the expression was
		 * split.
		 */
		String[] received;

		@Override
		public Object invoke(String key, String... params) {
			received = params;
			return "scripted";
		}
	}

	@Test
	void evaluatesExpressionsOnTheDataOfItsTree() {
		ScriptNode root = new ScriptNode(null);
		Group walls = new Group();
		walls.setName("walls");
		Document2 door = new Document2();
		door.setName("door");
		root.addChildData(walls);
		// The door is added through the walls node rather than the root, so findChild on the root
		// has to search below the first level.
		root.getChildren().get(0).addChildData(door);

		ScriptNode doorNode = root.findChild(door);
		assertSame(root.getChildren().get(0), doorNode.getParent());
		assertEquals("door", doorNode.evaluate("name"));
		assertEquals("door", doorNode.evaluateKey("name"));
		// An unknown value evaluates to an empty string, while evaluate on a node without data
		// gives null.
		assertEquals("", doorNode.evaluateString("noSuchValue"));
		assertNull(new ScriptNode(null).evaluate("name"));
		assertEquals("walls", walls.getEvaluator().invoke("getName"));
		// An extra parameter makes the getter call give null.
		assertNull(walls.getEvaluator().invoke("getName", "extra"));

		Scripted scripted = new Scripted();
		root.addChildData(scripted);
		// "ab" reaches invoke as the two parameters "a" and "b".
		assertEquals("scripted", root.findChild(scripted).evaluateIndex("ab"));
		assertArrayEquals(new String[] { "a", "b" }, scripted.received);

		root.removeChild(door);
		assertNull(root.findChild(door));
	}
}
