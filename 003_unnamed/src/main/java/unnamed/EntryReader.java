package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/** Reads an item entry of an archive: what {@link BalanceSaver} wrote for the item. */
public class EntryReader extends DataInputStream {

	public EntryReader(InputStream in) {
		super(in);
	}
}
