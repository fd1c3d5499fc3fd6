package unnamed;

import java.util.List;

/** Makes the submenus of the context menus. */
final class MenuFactory {
	private MenuFactory() {
	}

	static MenuBranch createBranch(Messages text, String help) {
		return new MenuBranch(text, help);
	}

	static void addAll(List<MenuEntry> target, List<MenuEntry> entries) {
		target.addAll(entries);
	}
}
