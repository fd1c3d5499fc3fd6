package unnamed;

/**
 * A marker of the run; the markers in effect are none until some are applied.
 */
public class Marker {

    private static Marker[] applied;

    public static Marker current() {
        return applied == null || applied.length == 0 ? null : applied[0];
    }

    public static void apply(Marker[] markers) {
        applied = markers;
    }
}
