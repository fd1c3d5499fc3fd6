/*
 * Tests TaskRunner.prepareTarget and mergeNode. A scene file is read into a TreeNode tree and
 * merged with a snapshot of an earlier load, whose meta data is copied onto matching nodes. Nodes
 * that have no counterpart are logged as errors in the TaskContext log.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The load of a scene file's tree: its objects read, and what a snapshot of an earlier load kept of them. */
class TaskRunnerTest {

	@Test
	void theObjectsReadTakeWhatTheSnapshotOfTheEarlierLoadKeptOfThem(@TempDir Path dir) throws Exception {
		// The scene holds one object, "pipe", with two face lines; the extensionless file "site"
		// beside it is the snapshot that gives pipe the material steel.
		Path scene = Files.writeString(dir.resolve("site.obj"), "v 0 0 0\no pipe\nf 1 1 1\nf 1 1 1\n");
		Files.writeString(dir.resolve("site"), "o pipe\nusemtl steel\n");
		TaskContext context = new TaskContext(null, scene.toFile());

		SyncSession session = new TaskRunner(context).prepareTarget();

		TreeNode pipe = session.getRootNode().getChild(0);
		assertEquals("site/pipe", pipe.getDisplayPath());
		assertEquals("steel", pipe.getMeta().get("material"));
		// The count of 2 matches the two face lines of the scene.
		assertEquals(2, context.getImportedCount());
	}

	@Test
	void theNodesOfNoCounterpartAreLoggedAsErrors(@TempDir Path dir) throws Exception {
		TaskContext context = new TaskContext(null, dir.resolve("site.obj").toFile());
		TreeNode read = node("site", node("pipe"), node("valve"));
		TreeNode kept = node("site", node("pipe"), node("tank"));
		kept.getChild(0).getMeta().put("material", "steel");

		// Pipe matches in both trees and takes the material. Valve has no counterpart among the
		// kept nodes and tank none among the read ones, which gives the two error entries.
		assertTrue(new TaskRunner(context).mergeNode(read, kept));
		assertEquals("steel", read.getChild(0).getMeta().get("material"));
		assertEquals(2, context.getLog().getEntries(Severity.ERROR.getCode()).size());
		// Roots with different names do not merge, and mergeNode returns false.
		assertFalse(new TaskRunner(context).mergeNode(node("site"), node("yard")));
	}

	/**
	 * Builds a named node with the given children added in order.
	 */
	private static TreeNode node(String name, TreeNode... children) {
		TreeNode node = new TreeNode();
		node.setName(name);
		for (TreeNode child : children)
			node.addChild(child);
		return node;
	}
}
