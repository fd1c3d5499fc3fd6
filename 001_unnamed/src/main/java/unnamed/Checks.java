package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.Objects;

/** Small null and emptiness checks. */
final class Checks {
	private Checks() {
	}

	static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	static boolean isNull(Object o) {
		return o == null;
	}

	static boolean isMissing(File f) {
		return f == null || !f.exists();
	}

	static <T> T firstNonNull(T a, T b) {
		return a != null ? a : b;
	}

	/** Whether {@code name} is the feature {@code feature}. */
	static boolean isEnabled(String name, String feature) {
		return Objects.equals(name, feature);
	}

	/** Makes the folder that {@code file} is to be written in. */
	static void check(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
	}
}
