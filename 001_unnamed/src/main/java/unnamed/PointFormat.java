package unnamed;

/** How a point is stored in a cache: its coordinates as three floats, then its colour as three bytes if it has one. */
public enum PointFormat {
    XYZ(12, FileType.PTXBW), XYZ_RGB(15, FileType.PTXRGB);

    private final int pointSize;
    private final FileType fileType;

    PointFormat(int pointSize, FileType fileType) {
        this.pointSize = pointSize;
        this.fileType = fileType;
    }

    /** @return the bytes of a point */
    public int getPointSize() {
        return pointSize;
    }

    public FileType getFileType() {
        return fileType;
    }

    /** @return whether a point carries a colour */
    public boolean hasColor() {
        return pointSize > 12;
    }
}
