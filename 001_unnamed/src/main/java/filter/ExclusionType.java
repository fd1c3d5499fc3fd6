package filter;

/** What an exclusion shape does to the points of a view: keeps only those inside it (ISOLATE). */
public enum ExclusionType {
	ISOLATE
}
