package unnamed;

import java.io.File;
import java.util.Locale;

/** The types of the scan, image and model files a project imports or exports, known by their extensions. */
public enum FileType implements ExportFormat {
	UNDEFINED, PTX("ptx"), PTXBW("ptx"), PTXRGB("ptx"), PTXRGBBW("ptx"), E57("e57"), E57BW("e57"), E57RGB("e57"),
	E57RGBBW("e57"), PANO("jpg", "jpeg", "png"), UHD("jpg", "jpeg", "png"), POI, USERDATA, VIRTUAL, SNAPSHOT,
	CSV("csv"), MSZ("msz"), MSZ2("msz2"), VSZ("vsz"), OBJ("obj"), RVM("rvm");

	private final String[] extensions;

	FileType(String... extensions) {
		this.extensions = extensions;
	}

	/** @return the first extension of the type, with its dot; none: empty */
	public String getExtension() {
		return extensions.length == 0 ? "" : "." + extensions[0];
	}

	/** The scan type the scan export counts against the licence's first limit: E57. */
	public static FileType getPrimaryType() {
		return E57;
	}

	/** The scan type the scan export counts against the licence's second limit: PTX. */
	public static FileType getSecondaryType() {
		return PTX;
	}

	public static boolean isProfessional(FileType type) {
		return type == getPrimaryType();
	}

	public static boolean isPremium(FileType type) {
		return type == getSecondaryType();
	}

	/** Whether the file has one of this type's extensions. */
	public boolean matches(File file) {
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			if (name.endsWith("." + extension))
				return true;
		}
		return false;
	}

	/** Whether the filter is for one of this type's extensions. */
	public boolean matches(FileFilter2 filter) {
		for (String extension : extensions) {
			if (filter.getExtension().equals("." + extension))
				return true;
		}
		return false;
	}

	/** @return the name of the point-cache file of points of this type */
	public String getCacheFileName() {
		return name().toLowerCase(Locale.ROOT) + ".chd";
	}
}
