package unnamed;

/** Switches of the build the tools were started from. */
final class BuildConfig {
    /** How often a tool panel checked the build: one count per check. */
    static int checks;

    private BuildConfig() {
    }

    /** True when a tool started without arguments runs on its built-in example arguments (a developer build). */
    static boolean isDefaultRun() {
        return Boolean.getBoolean("build.defaultRun");
    }

    /** Console output ends lines with a line feed unless it goes to an interactive console (there it rewrites the line). */
    static boolean useLineFeed() {
        return System.console() == null;
    }

    static void check() {
        checks++;
    }
}
