package imaging;

/** Constants shared by the loaders. */
public final class AppConstants {
    /** The class-path folder that holds the program's own resource files. */
    public static final String APP_PACKAGE = "unnamed";

    private AppConstants() {
    }
}
