package unnamed;

/** How far a scanned page has come: not converted, located from the raw image, published. */
public enum ScanState {
	UNCONVERTED, LOC_RAW, PUBLISHED
}
