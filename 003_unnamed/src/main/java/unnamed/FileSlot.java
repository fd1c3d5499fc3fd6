package unnamed;

import java.util.Locale;

/**
 * An image of a scan that the batch export writes ({@link ImageSlot} names its kind), at a tile position in
 * pixels; a slot made by {@link #of} holds the position alone.
 */
public final class FileSlot {

    static final FileSlot PRIMARY = new FileSlot(ImageSlot.PRIMARY, 0, 0);
    static final FileSlot SECONDARY = new FileSlot(ImageSlot.SECONDARY, 0, 0);
    static final FileSlot TERTIARY = new FileSlot(ImageSlot.TERTIARY, 0, 0);
    static final FileSlot QUATERNARY = new FileSlot(ImageSlot.QUATERNARY, 0, 0);
    static final FileSlot QUINARY = new FileSlot(ImageSlot.QUINARY, 0, 0);
    static final FileSlot SENARY = new FileSlot(ImageSlot.SENARY, 0, 0);
    static final FileSlot SEPTENARY = new FileSlot(ImageSlot.SEPTENARY, 0, 0);
    static final FileSlot OCTONARY = new FileSlot(ImageSlot.OCTONARY, 0, 0);

    private final ImageSlot kind;
    private final int x;
    private final int y;

    private FileSlot(ImageSlot kind, int x, int y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }

    /** This kind of image at the tile position (x, y). */
    FileSlot at(int x, int y) {
        return new FileSlot(kind, x, y);
    }

    static FileSlot of(int x, int y) {
        return new FileSlot(null, x, y);
    }

    ImageSlot getKind() {
        return kind;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    boolean isValid() {
        return kind != null && x >= 0 && y >= 0;
    }

    /** The position as a file name suffix, {@code _x_y}. */
    String getSuffix() {
        return "_" + x + "_" + y;
    }

    @Override
    public String toString() {
        return (kind == null ? "" : kind.name().toLowerCase(Locale.ROOT)) + getSuffix();
    }
}
