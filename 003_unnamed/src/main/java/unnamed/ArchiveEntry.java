package unnamed;

/**
 * The physical layout of a scan file, from its header: where its XML section lies and its page size.
 */
class ArchiveEntry {

    final long fileLength;
    final long xmlOffset;
    final long xmlLength;
    /** The page size: the last 4 bytes of every page hold its checksum. */
    final long options;

    ArchiveEntry(long fileLength, long xmlOffset, long xmlLength, long pageSize) {
        this.fileLength = fileLength;
        this.xmlOffset = xmlOffset;
        this.xmlLength = xmlLength;
        this.options = pageSize;
    }
}
