package unnamed;

/** Switches of the context menus: the diagnostics entries, and the two menu layouts. */
final class MenuFlags {
	private static boolean enabled;
	private static boolean alternate;

	private MenuFlags() {
	}

	/** Whether the menus show the diagnostics entries. */
	static boolean isEnabled() {
		return enabled;
	}

	static boolean isAlternate() {
		return alternate;
	}

	static boolean isDefault() {
		return !alternate;
	}

	/** @return the view the component belongs to: the 3D view, the tables of the groups, or none known */
	static ViewMode2 viewModeOf(java.awt.Component component) {
		if (component instanceof SelectionModel)
			return ViewMode2.VIEW3D;
		return component instanceof javax.swing.JTable ? ViewMode2.GROUP_BROWSER : ViewMode2.UNKNOWN;
	}

	/** @return the entries that locate the ends of a single open shape in the 3D view, or null */
	static MenuBranch locateBranch(java.util.List<Document2> elements, java.awt.Component origin) {
		SelectionModel view = Application.getInstance().getSelection();
		if (view == null || !(elements.get(0) instanceof ParametricShape shape) || shape.isClosed())
			return null;
		MenuBranch branch = MenuFactory.createBranch(new Messages(shape.getName()), null);
		ViewMenuAction.addPointItems(shape, view, branch);
		return branch;
	}
}
