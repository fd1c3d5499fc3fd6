package unnamed;

import java.nio.file.Path;

/** An item entry of an archive being read: its reader. */
public class EntryModel {

	private final EntryReader reader;

	public EntryModel(int index, EntryReader reader, Path path) {
		this.reader = reader;
	}

	public EntryReader getReader() {
		return reader;
	}
}
