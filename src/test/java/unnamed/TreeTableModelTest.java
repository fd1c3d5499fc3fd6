/*
 * Checks that TreeTableModel reads each column from a property path on a node's object. Headers
 * are given for leading columns only, and a path that cannot be followed gives null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class TreeTableModelTest {

	/**
	 * A row whose name is "first", whose done flag is true and whose next row is null, for the
	 * column paths to read.
	 */
	public static class Row implements Resolvable {
		public String getName() {
			return "first";
		}

		public boolean isDone() {
			return true;
		}

		public Row getNext() {
			return null;
		}
	}

	@Test
	void showsTheValuesAtTheColumnPathsOfEachNode() {
		Renderer root = new Renderer();
		root.add(new RenderNode(null));
		Renderer branch = new Renderer();
		root.add(branch);
		RenderNode node = new RenderNode(new Row());
		branch.add(node);

		// Four paths but only one header: column 0 is named "Name", and the others fall back to
		// their path, such as "done" for column 1.
		TreeTableModel model = new TreeTableModel(root, List.of("name", "done", "next.name", "missing"), List.of("Name"));
		assertEquals(4, model.getColumnCount());
		assertEquals("Name", model.getColumnName(0));
		assertEquals("done", model.getColumnName(1));
		assertEquals(2, model.getChildCount(root));
		assertEquals(branch, model.getChild(root, 1));
		assertEquals(0, model.getIndexOfChild(branch, node));
		assertEquals("first", model.getValueAt(node, 0));
		assertEquals(true, model.getValueAt(node, 1));
		// "next.name" stops at the null that getNext returns; "missing" has no getter; both read
		// as null.
		assertNull(model.getValueAt(node, 2));
		assertNull(model.getValueAt(node, 3));
		// The root is a Renderer with no row object behind it, so even the name column is null.
		assertNull(model.getValueAt(root, 0));
	}
}
