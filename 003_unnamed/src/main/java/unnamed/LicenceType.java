package unnamed;

/**
 * The licence system a licence comes from.
 */
public enum LicenceType {
	LICENSE4J, CRYPTLEX
}
