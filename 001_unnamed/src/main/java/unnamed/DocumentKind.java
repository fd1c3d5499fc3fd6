package unnamed;

/** The kinds of the fixed groups a project document holds. */
public enum DocumentKind {
	NULL, Subscriptions, ImportedFiles, RecycleBin, AutoloadFiles, DacElements, ConnectedImports, ValidationProcess,
	PlanningImports, TagElements, ViewportObjects;

	public int getId() {
		return ordinal();
	}

	public String getName() {
		return name();
	}

	/** @return the kind of the group */
	public static DocumentKind of(Group group) {
		return group.getCategory();
	}

	/** @return whether the group is one of this kind's: its fixed group or a group made under it */
	public boolean contains(Group group) {
		return group.getCategory() == this;
	}
}
