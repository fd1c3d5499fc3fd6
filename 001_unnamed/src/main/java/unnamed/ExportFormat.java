package unnamed;

import java.io.File;

/** What an import or export format allows: the options the import dialog offers for its files. */
public interface ExportFormat {

	/** @return the extension of the format's files, with its dot */
	String getExtension();

	/** @return the file type of the format, by its extension */
	default ImportFile getDescriptor() {
		return new ImportFile(getExtension());
	}

	/** @return whether the files of a folder's sub-folders may be imported with it */
	default boolean allowsSubfolders() {
		return true;
	}

	/** @return whether the file is placed in the default coordinate system */
	default boolean prefersDefaultFormat(File file) {
		return true;
	}

	/** @return whether the unit and coordinate system of the file may be chosen */
	default boolean hasUnitOptions() {
		return true;
	}

	/** @return whether the imported file may be opened at once */
	default boolean supportsAutoOpen() {
		return true;
	}
}
