package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The project of a run without user interface: no file, only the libraries given on the command line.
 */
public class EmptyProject extends App {

	private static final List<Path> libraries = new ArrayList<>();

	public static void applyLibraries(List<Path> files) {
		libraries.addAll(files);
	}

	public static List<Path> getLibraries() {
		return libraries;
	}
}
