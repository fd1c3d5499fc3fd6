package unnamed;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser;

/** Where a session keeps its files. */
public enum StorageKind
{
	CLOUD, GROUP;

	/** @return the format of the file among those the kind keeps (those of {@link FileType}), or null */
	public Object find(FileFilter2 file) {
		for (FileType type : FileType.values())
			if (type.matches(file))
				return type;
		return null;
	}

	/**
	 * @return a chooser filter per file type that has an extension; with {@code allFirst}, one of all of them first,
	 *         with {@code anyLast}, one of any file last
	 */
	public List<FileChooser.ExtensionFilter> getExtensionFilters(boolean allFirst, boolean anyLast) {
		List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
		List<String> all = new ArrayList<>();
		for (FileType type : FileType.values())
			if (!type.getExtension().isEmpty() && !all.contains("*" + type.getExtension())) {
				all.add("*" + type.getExtension());
				filters.add(new FileChooser.ExtensionFilter(type.name(), "*" + type.getExtension()));
			}
		if (allFirst)
			filters.add(0, new FileChooser.ExtensionFilter(name(), all));
		if (anyLast)
			filters.add(new FileChooser.ExtensionFilter("*.*", "*.*"));
		return filters;
	}
}
