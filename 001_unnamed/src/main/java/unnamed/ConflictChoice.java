package unnamed;

/** What to do with a file that already stands at the target. */
public enum ConflictChoice
{
	NOTHING, SKIP, REPLACE, SKIPALL, REPLACEALL, CANCEL
}
