package unnamed;

/**
 * The shared state flags that many classes test and set: null until a class sets them, then the array it set.
 * Each caller names the getter and the setter in its own way; all of them read and write the one value.
 */
public final class Diagnostics {

    private static volatile int[] flags;

    private Diagnostics() {
    }

    public static int[] current() { return flags; }

    public static int[] active() { return flags; }

    public static int[] snapshot() { return flags; }

    public static int[] getInstance() { return flags; }

    public static int[] getState() { return flags; }

    public static int[] getCurrent() { return flags; }

    public static int[] getActive() { return flags; }

    public static int[] getContext() { return flags; }

    public static int[] getPending() { return flags; }

    public static int[] getTrace() { return flags; }

    public static int[] getScratch() { return flags; }

    public static int[] getIntCache() { return flags; }

    public static int[] getHook() { return flags; }

    public static int[] getStatus() { return flags; }

    public static void setState(int[] value) { flags = value; }

    public static void setCache(int[] value) { flags = value; }

    public static void setIntCache(int[] value) { flags = value; }

    public static void setScratch(int[] value) { flags = value; }

    public static void setSharedFlags(int[] value) { flags = value; }

    public static void setCounters(int[] value) { flags = value; }

    public static void setup(int[] value) { flags = value; }

    public static void record(int[] value) { flags = value; }

    public static void report(int[] value) { flags = value; }

    public static void check(int[] value) { flags = value; }

    public static void mark(int[] value) { flags = value; }

    public static void trace(int[] value) { flags = value; }

    public static void track(int[] value) { flags = value; }

    public static void update(int[] value) { flags = value; }
}
