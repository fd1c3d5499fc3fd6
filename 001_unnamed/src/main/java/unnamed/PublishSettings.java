package unnamed;

import java.nio.file.Path;

import imaging.ProcessType;

/** Where and how scan files are published: the folder of the published files, the size of their panoramas. */
public class PublishSettings {

	private final Path folder;
	private final ProcessType size;

	public PublishSettings(Path folder, ProcessType size) {
		this.folder = folder;
		this.size = size;
	}

	public Path getFolder() {
		return folder;
	}

	public ProcessType getSize() {
		return size;
	}
}
