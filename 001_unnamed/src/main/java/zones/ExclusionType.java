package zones;

/** Whether a zone keeps the points inside it or those outside it; an ISOLATE zone keeps only those inside, as INCLUDE. */
public enum ExclusionType {
	INCLUDE, EXCLUDE, ISOLATE
}
