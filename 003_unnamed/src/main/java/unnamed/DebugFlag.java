/*
 * Keeps one process-wide static debug flag that callers read with isDebug, or inverted with
 * isRelease, and change with setDebug. The flag starts out true once the class is initialized.
 */
package unnamed;

public class DebugFlag {

	private static boolean debug;
	static {
		// Static blocks run in source order, and the field still holds its default false here, so
		// this always sets the flag to true.
		if (!isDebug()) {
			setDebug(true);
		}
	}

	private static final String tag;

	final static String placeholder;

	// Decodes the class's encoded string; placeholder always stays null.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			if (chars.length == 0) break;
			int mask;
			switch (index % 7) {
			case 0:
				mask = 74;
				break;
			case 1:
				mask = 95;
				break;
			case 2:
				mask = 127;
				break;
			case 3:
				mask = 20;
				break;
			case 4:
				mask = 83;
				break;
			case 5:
				mask = 112;
				break;
			default:
				mask = 82;
				break;
			}
			chars[index] = (char) (chars[index] ^ (80 ^ mask));
			index++;
		} while (index < chars.length);
		tag = new String(chars).intern();
		placeholder = null;
	}

	private DebugFlag() {
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isRelease() {
		return !isDebug();
	}
}
