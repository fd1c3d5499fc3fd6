package unnamed;

/** What the export does with a file that is already there: {@link #INSTANCE} writes it anew. */
public enum CopyMode {
	INSTANCE
}
