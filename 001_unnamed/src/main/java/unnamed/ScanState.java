package unnamed;

/**
 * How far a scanned page or scan file has come: not converted, patched, located from the raw image, published,
 * delivered (DE).
 */
public enum ScanState {
	UNCONVERTED, LOC_RAW, PUBLISHED, PATCH, DE
}
