package unnamed;

/** Where a shape lies against a selection volume. */
public enum ContainmentResult {
	INCLUDED, PARTIALLY, EXCLUDED
}
