/*
 * Checks that the last menu entry of an item opens a tool window of the item's properties, and how
 * the item's actions look up property values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ItemActionsTest {

	/**
	 * Each test instance gets its own empty project, which the overridden context below returns.
	 */
	private final App project = new EmptyProject();

	@AfterEach
	void closeProjectAndWindows() {
		// After each test a plain context is constructed and any tool windows left open are
		// disposed, so later tests do not find them.
		new AppContext3();
		for (Window window : Window.getWindows())
			if (window instanceof ToolWindow)
				window.dispose();
	}

	@Test
	void theToolEntryOfAnItemOpensAWindowOfItsProperties() {
		// The anonymous subclass makes the context return this test's project.
		new AppContext3() {
			@Override
			public App getProject() {
				return project;
			}
		};
		AudioSettings item = new AudioSettings();
		item.setName("pump");
		item.getProperties().put("progress", 0.25);
		item.getProperties().put("site", "north");
		AtomicReference<AudioSettings> changed = new AtomicReference<>();
		ItemActions actions = new ItemActions(changed::set, item);

		List<MenuEntry> menu = actions.buildMenuItems(new ActionContext(null, item, 0, 0));
		// The tool entry is the last entry of the menu.
		JMenuItem tool = menu.get(menu.size() - 1).createMenuItem();
		assertTrue(tool.isEnabled());
		tool.doClick();

		ToolWindow window = (ToolWindow) Arrays.stream(Window.getWindows()).filter(w -> w instanceof ToolWindow && w.isShowing())
				.findFirst().orElseThrow();
		assertEquals("pump", window.getTitle());
		// The item has two properties, so the window shows two rows.
		assertEquals(2, window.getRows().getRowCount());
		assertEquals("north", actions.invoke("site"));
		// Asking for a property the item does not have gives an empty string.
		assertEquals("", actions.invoke("colour"));
	}
}
