package unnamed;

import java.nio.file.Path;

/** An item entry of an archive being read: its number, its reader and where it stands in the archive. */
public class EntryModel {

	private final int index;
	private final EntryReader reader;
	private final Path path;

	public EntryModel(int index, EntryReader reader, Path path) {
		this.index = index;
		this.reader = reader;
		this.path = path;
	}

	public int getIndex() {
		return index;
	}

	public EntryReader getReader() {
		return reader;
	}

	public Path getPath() {
		return path;
	}
}
