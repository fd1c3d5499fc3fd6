package unnamed;

/** The size of the entry table of a cache file: the bytes of point data it points to and its entries. */
public class HeaderInfo {

    public final long byteCount;
    public final int entryCount;

    public HeaderInfo(long byteCount, int entryCount) {
        this.byteCount = byteCount;
        this.entryCount = entryCount;
    }
}
