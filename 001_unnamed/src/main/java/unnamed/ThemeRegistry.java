package unnamed;

/** The diagnostics registered for the current theme: none until a theme registers them. */
public class ThemeRegistry {

	private static Diagnostics[] diagnostics;

	public static Diagnostics[] getDiagnostics() {
		return diagnostics;
	}
}
