package unnamed;

/** Process-wide run flag read by the waypoint frame; 0 unless set. */
class RuntimeState {
    private static int flag;

    static int flag() {
        return flag;
    }
}
