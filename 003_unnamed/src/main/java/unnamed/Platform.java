package unnamed;

import java.util.Locale;

/** The operating systems the program runs on; a file made for one of them carries its suffix. */
public enum Platform {
	WINDOWS, MAC, LINUX;

	/** The system the program runs on. */
	public static final Platform CURRENT = of(System.getProperty("os.name", ""));

	static Platform of(String osName) {
		String name = osName.toLowerCase(Locale.ROOT);
		return name.startsWith("windows") ? WINDOWS : name.startsWith("mac") ? MAC : LINUX;
	}

	/** @return the suffix of the files made for this system */
	public String getSuffix() {
		return "_" + name().toLowerCase(Locale.ROOT);
	}
}
