package unnamed;

import java.io.File;

/** A file found by the folder scan, with its properties. */
class ScanEntry {
	private final File file;
	private final PropertyMap properties;

	ScanEntry(File file, PropertyMap properties) {
		this.file = file;
		this.properties = properties;
	}

	File getFile() {
		return file;
	}

	PropertyMap getProperties() {
		return properties;
	}
}
