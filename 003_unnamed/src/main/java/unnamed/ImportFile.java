package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * A type of file the program reads, told by its extension.
 */
public class ImportFile extends FileFilter2 {

	public ImportFile(String extension) {
		super(extension);
	}

	/** The type of the given file. */
	public ImportFile(File file) {
		this(FilenameUtils.getExtension(file.getName()));
	}

	/**
	 * @return the extension, without its dot
	 */
	public String getName() {
		return extension.substring(1);
	}

	/**
	 * @return the name with this extension, its characters that a file name can't hold replaced when {@code filter}
	 */
	public String toFileName(String name, boolean filter) {
		return (filter ? filter(name) : name) + extension;
	}

	/**
	 * @return the path with this extension: kept when it has it, else put in place of its own ({@code replace}) or
	 *         added
	 */
	public Path applyTo(Path path, boolean replace) {
		String name = path.getFileName().toString();
		if (name.toLowerCase().endsWith(extension))
			return path;
		return path.resolveSibling((replace ? FilenameUtils.removeExtension(name) : name) + extension);
	}

	/**
	 * @return the type of the file
	 */
	public static ImportFile fromFile(File file) {
		return new ImportFile(file);
	}

	/**
	 * @return the extensions of the types, without their dot
	 */
	public static String[] extensions(List<ImportFile> types) {
		return types.stream().map(ImportFile::getName).toArray(String[]::new);
	}
}
