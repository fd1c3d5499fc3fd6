package unnamed;

/**
 * The class of the values of a {@link ValueType}: the unit of the measurements a settings row shows.
 */
public enum ValueClass {
	INTEGER, TEXT, SCALAR
}
