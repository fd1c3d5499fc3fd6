package unnamed;

/** Reads the header of a file the program exported. */
public final class Exporter2 {

	private Exporter2() {
	}

	/**
	 * Reads the header's properties as {@link Group#readProperties} does.
	 *
	 * @return them, or null (reported) when the stream holds no header
	 */
	public static PropertyMap readHeader(Input in, Task reporter) {
		try {
			return Group.readProperties(in, null, null);
		} catch (java.io.IOException e) {
			reporter.report(e);
			return null;
		}
	}
}
