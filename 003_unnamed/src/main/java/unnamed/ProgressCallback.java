package unnamed;

/** Counts the entries a load has started ({@link BaseLoader#prepareEntry}). */
public class ProgressCallback {

	private int count;

	public void step() {
		count++;
	}
}
