package unnamed;

/** Where a search for scans looks: {@code BOTH} is the folder itself and its subfolders. */
public enum SearchMode {
    BOTH
}
