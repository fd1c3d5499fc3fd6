package unnamed;

/** Process-wide state switch read by the editor frames; 0 unless set. */
class SystemSettings {
    private static int state;

    static int getState() {
        return state;
    }
}
