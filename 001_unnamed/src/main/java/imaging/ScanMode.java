package imaging;

/** How a scan's images are processed. */
public enum ScanMode {
	STANDARD, DEFAULT
}
