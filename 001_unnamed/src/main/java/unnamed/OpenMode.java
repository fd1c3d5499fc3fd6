package unnamed;

/** How a document opens its image: the high definition view or the scan. */
public enum OpenMode {
    UHD, SCAN
}
