package unnamed;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * A type of file the program reads, told by its extension.
 */
public class ImportFile extends FileFilter2 {

	public ImportFile(String extension) {
		super(extension);
	}

	/**
	 * @return the extension, without its dot
	 */
	public String getName() {
		return extension.substring(1);
	}

	/**
	 * @return the type of the file
	 */
	public static ImportFile fromFile(File file) {
		return new ImportFile(FilenameUtils.getExtension(file.getName()));
	}

	/**
	 * @return the extensions of the types, without their dot
	 */
	public static String[] extensions(List<ImportFile> types) {
		return types.stream().map(ImportFile::getName).toArray(String[]::new);
	}
}
