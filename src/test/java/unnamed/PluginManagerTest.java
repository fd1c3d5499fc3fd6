/*
 * Tests PluginManager. A Plugin subclass on the classpath is activated by its class name and adds
 * menu entries for a packet. The second test checks that polling the watched folders goes on when
 * one of them does not exist.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginManagerTest {

	/**
	 * The id is the class name, which is what isPluginActive is asked with. Each call adds one
	 * menu entry whose item shows the packet as its text.
	 */
	public static class SamplePlugin extends Plugin {

		@Override
		public String getId() {
			return SamplePlugin.class.getName();
		}

		@Override
		public void addHandlers(Object packet, List<MenuEntry> output) {
			output.add(() -> new JMenuItem(String.valueOf(packet)));
		}
	}

	@Test
	void registersAPluginByItsClassAndCollectsItsMenuHandlers(@TempDir Path plugins) {
		PluginManager manager = new PluginManager(null, new File[] { plugins.toFile() }, new File[0]);
		// No handlers exist before the plugin is asked for. After isPluginActive names the sample
		// class, one handler appears, so in this test that call is what registers it.
		assertTrue(manager.collectHandlers("scan").isEmpty());

		assertTrue(manager.isPluginActive(SamplePlugin.class.getName()));
		List<MenuEntry> handlers = manager.collectHandlers("scan");
		assertEquals(1, handlers.size());
		assertEquals("scan", handlers.get(0).createMenuItem().getText());
		assertFalse(manager.isPluginActive("no.such.Plugin"));
	}

	@Test
	void thePollOfTheWatchedFoldersGoesOnWhenALaterFolderIsMissing(@TempDir Path plugins) throws Exception {
		PluginManager manager = new PluginManager(null, new File[0],
				new File[] { plugins.toFile(), plugins.resolve("missing").toFile() });
		// processWatchEvents is private, so it is reached by reflection. The test passes if
		// calling it with the second folder missing does not throw.
		Method poll = PluginManager.class.getDeclaredMethod("processWatchEvents");
		poll.setAccessible(true);
		poll.invoke(manager);
	}
}
