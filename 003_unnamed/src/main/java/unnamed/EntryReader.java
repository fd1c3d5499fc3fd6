package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.file.Path;

/** Reads an item entry of an archive: what {@link BalanceSaver} wrote for the item. */
public class EntryReader extends DataInputStream {

	public EntryReader(InputStream in) {
		super(in);
	}

	/** Reads an item of a loaded file as {@link ItemFactory#create} does. */
	public static AudioSettings read(Input in, Project options, String version, String metadata, Path path) throws Exception {
		return ItemFactory.create(new ItemSource(new EntryModel(-1, new EntryReader(in), path), null, true,
				path == null ? null : path.toString(), metadata, options));
	}
}
