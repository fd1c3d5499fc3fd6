/*
 * Tests Project's background load of a folder's sample index and the render tree built from its
 * keys. loaded polls isLoaded and fails if the load does not finish in time. A folder without an
 * index gives no loader and no tree.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectTest {

	private static Project loaded(Path folder) throws InterruptedException {
		Project project = new Project(null, null, folder);
		// 200 polls of 10 ms each give the load about two seconds.
		for (int i = 0; i < 200 && !project.isLoaded(); i++)
			Thread.sleep(10);
		assertTrue(project.isLoaded());
		return project;
	}

	@Test
	void loadsItsSampleIndexInTheBackgroundAndShowsItsKeysAsARenderTree(@TempDir Path folder) throws Exception {
		// Three keys are written; b comes before a, and the last one has the value 0.
		Files.writeString(folder.resolve(SampleIndex.INDEX_FILE), "key.b=4\nkey.a=3\nkey.empty=0\n");

		Project project = loaded(folder);
		assertTrue(project.hasData());
		assertTrue(project.isReady());
		Renderer tree = project.createRenderer(true);
		// Only two children are expected, so the key with value 0 is left out, and a must come
		// before b even though it was written after.
		assertEquals(2, tree.getChildCount());
		assertEquals("a", ((PointKey) ((Renderer) tree.getChildAt(0)).getUserObject()).getName());
		assertEquals("b", ((PointKey) ((Renderer) tree.getChildAt(1)).getUserObject()).getName());
		// The key nodes are leaves and do not allow children.
		assertFalse(((Renderer) tree.getChildAt(0)).getAllowsChildren());
	}

	@Test
	void aFolderWithoutIndexHasNoRenderTree(@TempDir Path folder) throws Exception {
		Project project = loaded(folder);
		// Without an index there is no loader, and createRenderer returns null.
		assertNull(project.getLoader());
		assertNull(project.createRenderer(true));
	}
}
