package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A batch of the points of a source, as a GPU projection stage takes them one batch at a time. */
public class EntryBatch extends ArrayHelper implements Iterable<Entry> {

	private final List<Entry> entries;

	public EntryBatch(List<Entry> entries) {
		this.entries = new ArrayList<>(entries);
	}

	@Override
	public Iterator<Entry> iterator() {
		return entries.iterator();
	}

	public long countEntries() {
		return entries.size();
	}

	/** Hands the points back once they are written; these stay in memory, so nothing is to be read again. */
	public void recycle() {
	}
}
