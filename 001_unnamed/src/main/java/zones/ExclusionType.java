package zones;

/** Whether a zone keeps the points inside it or those outside it. */
public enum ExclusionType {
	INCLUDE, EXCLUDE
}
