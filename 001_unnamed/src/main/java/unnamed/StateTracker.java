package unnamed;

/** Keeps the last state values reported by the editor frames. */
class StateTracker {
    static int[] values;

    static void update(int[] newValues) {
        values = newValues;
    }
}
