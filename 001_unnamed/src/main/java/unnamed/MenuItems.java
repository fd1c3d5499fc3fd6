package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The entries of a project document's context menu for the scene node and the group it loaded. */
final class MenuItems {
	private MenuItems() {
	}

	/**
	 * @return the context menu of the document a group of the project was loaded from: the group's file (its name
	 *         without one), the group as its loaded group, under the group's parent
	 */
	static List<MenuEntry> documentMenu(Group group, ActionContext context) {
		ProjectDocument document = new ProjectDocument(group.getFile() != null ? group.getFile() : Path.of(group.getName()),
				group.getCategory());
		document.setGroup(group.getParent());
		document.setActiveGroup(group);
		return new ArrayList<>(document.getMenuEntries(context));
	}

	/** Adds the entry that builds the node's branch of the render tree again and shows it; enabled when its file exists. */
	static void addNodeEntries(List<MenuEntry> items, SceneNode node) {
		items.add(new MenuCommand(new Messages("Recharger"), node.fileExists(), null,
				() -> Application.getInstance().refresh(node.buildNode(true))));
	}

	/** Parts the node's entries from the group's. */
	static void addNodeActions(List<MenuEntry> items, SceneNode node) {
		items.add(new SeparatorEntry());
	}

	/** Adds the entry that shows the group in the top view and selects it. */
	static void addGroupEntries(List<MenuEntry> items, Group group) {
		SelectionHelper.addForElement(group, true, items);
	}

	/** Adds the entries that show and hide the group in every view. */
	static void addGroupActions(List<MenuEntry> items, Group group) {
		items.add(new MenuCommand(new Messages("Afficher"), null, () -> group.setVisibleInAll(true, true)));
		items.add(new MenuCommand(new Messages("Masquer"), null, () -> group.setVisibleInAll(false, true)));
	}
}
