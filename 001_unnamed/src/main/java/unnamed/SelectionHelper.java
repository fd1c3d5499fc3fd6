package unnamed;

import java.util.List;

/** The entries of a context menu that select items in the top view. */
public final class SelectionHelper {

	private SelectionHelper() {
	}

	/** Adds the entry that selects the items chosen together: the given action shows them. */
	public static boolean addForSelection(boolean enabled, List<MenuEntry> entries, Runnable select) {
		entries.add(new MenuCommand(new Messages("Sélectionner"), enabled, null, select));
		return true;
	}

	/** Adds the entry that shows the item in the top view and selects it. */
	public static boolean addForElement(Document2 element, boolean enabled, List<MenuEntry> entries) {
		return addForSelection(enabled, entries, () -> {
			element.setVisibleInTopView(true, true);
			element.select();
		});
	}
}
