package unnamed;

/**
 * The build's version text, once it is known; none until then.
 */
class ResourceUtil {

    private static String versionString;

    private ResourceUtil() {
    }

    static String getVersionString() {
        return versionString;
    }

    static void update(String version) {
        versionString = version;
    }
}
