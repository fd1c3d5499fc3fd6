package unnamed;

/**
 * The images an item keeps: the kinds of file (original, output, thumbnail, mask, tile ...) that the image
 * stores and exporters ask for by slot.
 */
public enum ImageSlot {
    MAIN, PRIMARY, SECONDARY, TERTIARY, QUATERNARY, QUINARY, SENARY, SEPTENARY, OCTONARY,
    FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH, FIRST_AUX, SECOND_AUX, THIRD_AUX, FOURTH_AUX,
    ORIGINAL, SOURCE, SOURCE_EXTRA, OUTPUT, OUTPUT_EXTRA, THUMBNAIL, THUMBNAIL_EXTRA,
    PREVIEW, TEXT, MASK, TILE, SCAN, NAME, CREATE;

    /** The slot of an item's main image. */
    public static ImageSlot primary() {
        return PRIMARY;
    }
}
