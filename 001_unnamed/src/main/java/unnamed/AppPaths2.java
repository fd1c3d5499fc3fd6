package unnamed;

import java.io.File;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.prefs.Preferences;

import core.DemoType;
import core.EffectSettings;

/**
 * The user's side of the program: where it is installed, the user's directories and name, and the stored
 * choices (language, default name), kept in the user's preferences.
 */
public class AppPaths2 {

    private static final AppPaths2 INSTANCE = new AppPaths2();
    private static final Preferences PREFERENCES = Preferences.userNodeForPackage(AppPaths2.class);
    private static final String LANGUAGE = "language", DEFAULT_NAME = "defaultName";

    private final BrushState brushState = new BrushState();
    private final Map<DemoType, EffectSettings> effectSettings = new EnumMap<>(DemoType.class);

    protected AppPaths2() {
    }

    /** The paint colours of the brush, kept while the program runs. */
    public BrushState getBrushState() {
        return brushState;
    }

    /** The settings of the demonstration, kept while the program runs: its defaults until some are set. */
    public synchronized EffectSettings getEffectSettings(DemoType type) {
        return effectSettings.computeIfAbsent(type, EffectSettings::new);
    }

    public synchronized void setEffectSettings(EffectSettings settings) {
        effectSettings.put(settings.getType(), settings);
    }

    public static AppPaths2 getInstance() { return INSTANCE; }

    public static AppPaths2 instance() { return INSTANCE; }

    public static AppPaths2 current() { return INSTANCE; }

    /** The stored language code, or null when none was chosen. */
    public static String getLanguage() {
        return PREFERENCES.get(LANGUAGE, null);
    }

    public static void storeLanguage(String language) {
        if (language == null) {
            PREFERENCES.remove(LANGUAGE);
        } else {
            PREFERENCES.put(LANGUAGE, language);
        }
    }

    /** The name the user set to sign documents with, or "" when none. */
    public static String getDefaultName() {
        return PREFERENCES.get(DEFAULT_NAME, "");
    }

    /** {@code name} with the characters a file name can't hold replaced by '_'. */
    public static String sanitize(String name) {
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** The program's name and version as its jar's manifest gives them ("" out of a jar), for the headers of the reports. */
    public String getName() {
        return Objects.toString(AppPaths2.class.getPackage().getImplementationTitle(), "");
    }

    public String getVersion() {
        return " " + Objects.toString(AppPaths2.class.getPackage().getImplementationVersion(), "");
    }

    /** The program's folder as a text. */
    public static String getPath() {
        return INSTANCE.getInstallDir().toString();
    }

    /** The directory that holds the program's classes or jar. */
    public Path getInstallDir() {
        try {
            File code = new File(AppPaths2.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return (code.isFile() ? code.getParentFile() : code).toPath();
        } catch (URISyntaxException | SecurityException | NullPointerException e) {
            return AppPaths.root;
        }
    }

    /** @return the folder where the project's exports go: the project's own folder */
    public Path getDirectory(App project) {
        return project.getDirectory();
    }

    /** @return the folder exports go to when the project's folder can't be made: the user's folder, made when asked */
    public Path getFallback(App project, boolean create) {
        Path folder = getUserDir();
        if (create)
            folder.toFile().mkdirs();
        return folder;
    }

    public String getBaseDirectory() {
        return getInstallDir().toString();
    }

    public Path getUserDir() {
        return AppPaths.home();
    }

    public Path getConfigDir() {
        return getUserDir();
    }

    public Path getWorkspacePath() {
        return getUserDir();
    }

    public Path getDataPath() {
        return getUserDir();
    }

    public String getDataDirectory() {
        return getDataPath().toString();
    }

    public Path getTempPath() {
        return Paths.get(System.getProperty("java.io.tmpdir"));
    }

    public String getUserName() {
        return System.getProperty("user.name");
    }

    public String getUserId() {
        return getUserName();
    }

    /** @return the name of the profile the user works in, the user name when none is stored */
    public String getProfile() {
        return PREFERENCES.get("profile", getUserName());
    }

    /** @return the stored list under the key, its entries split by the path separator; empty when none is stored */
    public java.util.List<String> getList(String key) {
        String value = key == null ? "" : PREFERENCES.get(key, "");
        java.util.List<String> list = new java.util.ArrayList<>();
        for (String entry : value.split(java.util.regex.Pattern.quote(File.pathSeparator)))
            if (!entry.isBlank())
                list.add(entry.trim());
        return list;
    }

    /** @return the absolute form of the path, a leading ~ standing for the user's home; its folder made when asked */
    public String resolvePath(String path, boolean create) {
        Path resolved = path.startsWith("~") ? getUserDir().resolve(path.substring(1).replaceFirst("^[/\\\\]", ""))
                : Paths.get(path);
        resolved = resolved.toAbsolutePath().normalize();
        if (create)
            resolved.toFile().mkdirs();
        return resolved.toString();
    }

    /** @return the stitching program's path on this machine, as the user stored it ("" when none is) */
    public String toolLocation() {
        return PREFERENCES.get("toolLocation", "");
    }

    /** The language to show texts in: the stored one, else the default locale's. */
    public String getLocaleName() {
        String language = getLanguage();
        return language == null || language.isEmpty() ? Locale.getDefault().getLanguage() : language;
    }

    /** The full name of this computer in its domain, or null when it can't be found. */
    public String getDnsName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
