package unnamed;

/**
 * Builds the keys under which a shape keeps the values of its labels and dimensions: the label's name, then the
 * mode and view it stands for, then its flags.
 */
public final class LabelParser {

	private LabelParser() {
	}

	public static String buildKey(String name, int mode, int view, boolean total, boolean min, boolean max, boolean delta,
			boolean unit) {
		StringBuilder key = new StringBuilder(String.valueOf(name));
		if (mode >= 0)
			key.append('#').append(mode);
		if (view >= 0)
			key.append('@').append(view);
		boolean[] flags = { total, min, max, delta, unit };
		String[] marks = { "total", "min", "max", "delta", "unit" };
		for (int i = 0; i < flags.length; i++)
			if (flags[i])
				key.append('.').append(marks[i]);
		return key.toString();
	}

	/** The key of the result of a label's check in the given mode and view. */
	public static String buildLabel(String name, int mode, int view) {
		return buildKey(name, mode, view, false, false, false, false, false);
	}

	/** The key of a label's name alone, with no mode, view or flags. */
	public static String prefixName(String name) {
		return buildKey(name, -1, -1, false, false, false, false, false);
	}
}
