/*
 * Checks the view submenus that ViewMenuAction.buildMenus adds for items. Before each test, a
 * context whose project is an EmptyProject is opened, and a SelectionModel is registered in it as
 * the 3D view component. choose finds the submenu labelled for an action kind and clicks its first
 * item. Hide and show switch only the item's 3D display, and a null action context still builds
 * the menus. Isolate hides the other groups' items in 3D. With no 3D view, buildMenus returns
 * false and adds a single entry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ViewMenuActionTest {

	private final App project = new EmptyProject();

	/**
	 * Each call makes a fresh context; it answers with the same EmptyProject, so items and groups
	 * set up in a test belong to that project.
	 */
	private AppContext3 openProject() {
		return new AppContext3() {
			@Override
			public App getProject() {
				return project;
			}
		};
	}

	@BeforeEach
	void openProjectWith3dView() {
		openProject().register((ViewComponent) new SelectionModel() {
			private static final long serialVersionUID = 1L;
		});
	}

	@AfterEach
	void closeProject() {
		// A plain context is opened after each test, so the 3D view registered in set-up does not
		// carry over.
		new AppContext3();
	}

	private static void choose(List<MenuEntry> menu, ActionKind kind) {
		for (MenuEntry entry : menu)
			if (entry.createMenuItem() instanceof JMenu branch && branch.getText().equals(kind.getLabel().toString())) {
				JMenuItem command = branch.getItem(0);
				// The command must be enabled before it is clicked; a disabled one fails the test
				// here.
				assertTrue(command.isEnabled());
				command.doClick();
				return;
			}
		// Reached only when no submenu carries the label.
		fail("no " + kind + " menu");
	}

	@Test
	void theViewMenusOfAnItemHideItIn3dAndShowItAgain() {
		AudioSettings item = new AudioSettings();
		List<MenuEntry> menu = new ArrayList<>();

		assertTrue(ViewMenuAction.buildMenus(menu, List.of(item), new ActionContext(null, item, 0, 0), null));
		choose(menu, ActionKind.HIDE);
		// Hiding in 3D leaves the top-view display on.
		assertFalse(item.isDisplayedIn3D());
		assertTrue(item.isDisplayedInTopView());
		choose(menu, ActionKind.SHOW);
		assertTrue(item.isDisplayedIn3D());
	}

	@Test
	void withoutAnActionContextTheViewMenusAreBuiltForTheMainWindow() {
		AudioSettings item = new AudioSettings();
		List<MenuEntry> menu = new ArrayList<>();

		assertTrue(ViewMenuAction.buildMenus(menu, List.of(item), null, null));
		choose(menu, ActionKind.HIDE);
		assertFalse(item.isDisplayedIn3D());
	}

	@Test
	void isolatingAnItemHidesTheItemsOfTheOtherGroupsIn3d() {
		Group other = new Group();
		AudioSettings hidden = new AudioSettings(), item = new AudioSettings();
		other.getItems().add(hidden);
		// The item starts hidden in 3D, so isolating it must show it again.
		item.setDisplayed(ViewMode2.VIEW3D, false);
		// Links the group holding hidden to the project's root appearance, giving the project a
		// group other than item's whose items isolate hides.
		new Appearance2(((Group) project.getSession().getDocumentModel()).getAppearance()).setGroup(other);
		List<MenuEntry> menu = new ArrayList<>();

		ViewMenuAction.buildMenus(menu, List.of(item), new ActionContext(null, item, 0, 0), null);
		choose(menu, ActionKind.ISOLATE);
		assertFalse(hidden.isDisplayedIn3D());
		assertTrue(item.isDisplayedIn3D());
	}

	@Test
	void withoutA3dViewTheRestrictedEditionOffersNoViewMenu() {
		// A second context opened with nothing registered replaces set-up's, so there is no 3D
		// view here.
		openProject();
		List<MenuEntry> menu = new ArrayList<>();

		assertFalse(ViewMenuAction.buildMenus(menu, List.of(new AudioSettings()), new ActionContext(null, null, 0, 0), null));
		assertEquals(1, menu.size());
	}
}
