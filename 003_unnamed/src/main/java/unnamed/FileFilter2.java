package unnamed;

import java.io.File;
import java.util.Locale;

/**
 * The files of one type, told by their extension.
 */
public class FileFilter2 implements IFileFilter {

	protected final String extension;

	/**
	 * @param extension the extension, with or without its dot
	 */
	public FileFilter2(String extension) {
		String ext = String.valueOf(extension).toLowerCase(Locale.ROOT);
		this.extension = ext.startsWith(".") ? ext : "." + ext;
	}

	/**
	 * @return the name with each character that a file name can't hold replaced by '_'
	 */
	public static String filter(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	@Override
	public String getExtension() {
		return extension;
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(extension);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof FileFilter2 && ((FileFilter2) other).extension.equals(extension);
	}

	@Override
	public int hashCode() {
		return extension.hashCode();
	}

	@Override
	public String toString() {
		return "*" + extension;
	}
}
