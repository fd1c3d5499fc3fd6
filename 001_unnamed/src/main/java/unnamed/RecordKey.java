/*
 * Record fields; their key strings are set separately and start as an empty array.
 */
package unnamed;

/** Fields of one licence-usage record. */
enum RecordKey {
	LICENCE, DATE_STARTED, DATE_ENDED, DURATION;

	private static String[] keys = new String[0];

	static String[] keys() {
		return keys;
	}

	static void setKeys(String[] values) {
		keys = values;
	}
}
