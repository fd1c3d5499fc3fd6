package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

/** Helpers for the paths and the field maps of the file tools. */
public final class PathUtils
{
	private static String[] defaults;

	/** @return an empty map of field names to values, for one found file. */
	public static HashMap<String, String> newFieldMap()
	{
		return new HashMap<>();
	}

	public static String[] defaultPaths()
	{
		return defaults;
	}

	public static File resolve(String path)
	{
		return new File(path);
	}

	/** @return whether the path has no root whose file store can be asked. */
	public static boolean isExcluded(Path path)
	{
		return path == null || path.getRoot() == null;
	}
}
