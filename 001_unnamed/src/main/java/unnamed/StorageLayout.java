package unnamed;

/** How the files of a point cache lie in its folder. */
public enum StorageLayout {
    /** Every node file beside the others in the cache folder. */
    FLAT
}
