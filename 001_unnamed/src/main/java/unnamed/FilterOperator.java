package unnamed;

/** The type a search filter compares its values as. */
public enum FilterOperator
{
	V_DECIMAL, V_STRING
}
