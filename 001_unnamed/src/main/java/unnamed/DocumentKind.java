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
}
