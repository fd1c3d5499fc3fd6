package unnamed;

/**
 * The row indexes of the layout in effect: none unless one is set.
 */
class LayoutUtil {

    private static int[] current;

    private LayoutUtil() {
    }

    static int[] current() {
        return current;
    }
}
