package unnamed;

/**
 * The markers registered for text parsing: none are registered in this program.
 */
class MarkerRegistry {

    static Marker[] markers() {
        return null;
    }
}
