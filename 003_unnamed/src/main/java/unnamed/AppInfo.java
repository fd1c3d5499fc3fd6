package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * The information of an opened project: its identity, the hosts it may run on and its project licence.
 */
public class AppInfo extends ProjectData {

	public static final String ENTRY_NAME = "entryName", PROJECT_ID = "projectId", LICENSE_CHECK = "licenseCheck",
			LICENSE_FOLDER = "licenseFolder", INSTALL_PATH = "installPath";

	/** The settings of a project that its file doesn't set. */
	public static final Properties defaultSettings = new Properties();

	/** The settings a project file is read against. */
	public static final Properties SCHEMA = defaultSettings;

	/**
	 * Opens the project file; a missing file gives a new project there when {@code create} is set.
	 *
	 * @return the project, or null
	 */
	public static AppInfo open(Path file, boolean create) {
		if (!Files.exists(file)) {
			if (!create) {
				return null;
			}
			AppInfo info = new AppInfo();
			info.file = file;
			info.defaults = defaultSettings;
			info.properties.putAll(defaultSettings);
			return info;
		}
		return read(file, AppInfo.class, defaultSettings);
	}

	/**
	 * Reads the project file again.
	 */
	public void refresh() {
		AppInfo read = file == null ? null : read(file, AppInfo.class, defaultSettings);
		if (read != null) {
			properties.clear();
			properties.putAll(read.properties);
		}
	}

	public String getKey() {
		return getUuid().toString();
	}

	/**
	 * @return the project's identity, made on first use
	 */
	public UUID getUuid() {
		String id = properties.getProperty(UUID_KEY);
		if (id == null) {
			id = UUID.randomUUID().toString();
			properties.setProperty(UUID_KEY, id);
		}
		return UUID.fromString(id);
	}

	public void setEntryName(String name) {
		properties.setProperty(ENTRY_NAME, name);
	}

	/**
	 * @return the hosts the project may be opened on
	 */
	public Localizer getLocalizer() {
		String hosts = properties.getProperty(HOSTS, "").trim();
		return new Localizer(hosts.isEmpty() ? Collections.emptyList() : Arrays.asList(hosts.split("\\s*,\\s*")));
	}

	/**
	 * @param compact true for the name without blanks in lower case
	 * @return the name of the platform the project runs on
	 */
	public String getPlatformName(boolean compact) {
		String name = System.getProperty("os.name") + " " + System.getProperty("os.arch");
		return compact ? name.replace(" ", "").toLowerCase(Locale.ROOT) : name;
	}

	public boolean isLicenseCheckEnabled() {
		return Boolean.parseBoolean(properties.getProperty(LICENSE_CHECK));
	}

	public Path getLicenseFolder() {
		return getBaseDir().resolve(properties.getProperty(LICENSE_FOLDER, ""));
	}

	public String getProjectId() {
		return properties.getProperty(PROJECT_ID, getKey());
	}

	public Path getInstallPath() {
		return getBaseDir().resolve(properties.getProperty(INSTALL_PATH, ""));
	}

	public String getInstallLocation() {
		return getInstallPath().toAbsolutePath().toString();
	}

	/* The settings that the diagnostics log (SystemDiagnostics): as the project file sets them, else empty. */
	public String getStatus() { return properties.getProperty("status", ""); }
	public String getMode() { return properties.getProperty("mode", ""); }
	public String getEdition() { return properties.getProperty("edition", ""); }
	public String getLanguage() { return properties.getProperty("language", ""); }
	public String getTheme() { return properties.getProperty("theme", ""); }
	public String getDataPath() { return properties.getProperty("dataPath", ""); }
	public String getLogPath() { return properties.getProperty("logPath", ""); }
	public String getProfile() { return properties.getProperty("profile", ""); }
	public String getLevel() { return properties.getProperty("level", ""); }

	/* What a support report tells of the product (BrowserSupport): the project file's settings, and the system's. */
	public String getReportTarget() { return properties.getProperty("reportTarget", ""); }
	public String getLicenseType() { return properties.getProperty("licenseType", ""); }
	public String getBuildNumber() { return properties.getProperty("buildNumber", ""); }
	public String getRevision() { return properties.getProperty("revision", ""); }
	public String getOsName() { return System.getProperty("os.name"); }
	public String getOsVersion() { return System.getProperty("os.version"); }
}
