package util.gen;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import util.indexation.IRvSpatialIndexingRecord;
import util.logging.Rvlog;
import util.units.UnitOfLength;

/**
 * General helpers: emptiness tests, small list helpers, number formatting and point parsing.
 */
public class RvUtil
{
	public static boolean isNullOrEmpty(Collection<?> c)
	{
		return c == null || c.isEmpty();
	}

	public static boolean isNullOrEmpty(Map<?, ?> m)
	{
		return m == null || m.isEmpty();
	}

	public static boolean isNullOrEmpty(Object[] a)
	{
		return a == null || a.length == 0;
	}

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	public static boolean isNullOrEmpty(Path p)
	{
		return p == null || p.toString().isEmpty();
	}

	public static boolean isNullOrEmpty(File f)
	{
		return f == null || f.getPath().isEmpty();
	}

	@SafeVarargs
	public static <T> List<T> listOf(T... elements)
	{
		return new ArrayList<>(Arrays.asList(elements));
	}

	public static <T> T getFirst(Collection<T> c)
	{
		return isNullOrEmpty(c) ? null : c.iterator().next();
	}

	public static <T> T safeIndexWithList(List<T> list, int index, T defaultValue)
	{
		return list != null && index >= 0 && index < list.size() ? list.get(index) : defaultValue;
	}

	public static String sprintf(String format, Object... args)
	{
		return String.format(Locale.ROOT, format, args);
	}

	public static String addPathSeparator(String path)
	{
		if (path == null || path.endsWith("/") || path.endsWith("\\"))
			return path;
		return path + File.separator;
	}

	/**
	 * @return true when a coordinate is NaN or infinite, or the tuple is null
	 */
	public static boolean isSomethingWrongWith(Tuple3d t)
	{
		return t == null || !Double.isFinite(t.x) || !Double.isFinite(t.y) || !Double.isFinite(t.z);
	}

	public static String getStringScalar(double value, int nbDecimals)
	{
		return String.format(Locale.ROOT, "%." + Math.max(0, nbDecimals) + "f", value);
	}

	public static String getStringDistanceNumberOnly(double metres)
	{
		return getStringScalar(metres, 3);
	}

	public static String getStringDistance(double metres, int nbDecimals)
	{
		return getStringDistance(metres, nbDecimals, UnitOfLength.METRE);
	}

	/**
	 * @param metricSystem 0 for metres, otherwise feet
	 */
	public static String getStringDistance(double metres, int nbDecimals, int metricSystem)
	{
		return getStringDistance(metres, nbDecimals, metricSystem == 0 ? UnitOfLength.METRE : UnitOfLength.FOOT);
	}

	public static String getStringDistance(double metres, int nbDecimals, UnitOfLength unit)
	{
		return getStringScalar(unit.fromMetres(metres), nbDecimals) + " " + unit.symbol();
	}

	public static String getStringCoordinatesNoUnit(double x, double y, double z, String separator)
	{
		return getStringScalar(x, 3) + separator + getStringScalar(y, 3) + separator + getStringScalar(z, 3);
	}

	/**
	 * Deletes the files of a folder whose name starts with prefix
	 */
	public static void deletePrefixedFiles(Path folder, String prefix, boolean bLog)
	{
		if (folder == null || prefix == null || !Files.isDirectory(folder))
			return;
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(folder, prefix + "*"))
		{
			for (Path p : ds)
				if (Files.isRegularFile(p))
					Files.delete(p);
		}
		catch (IOException e)
		{
			if (bLog)
				Rvlog.logger.error(Rvlog.toString(e));
		}
	}

	/**
	 * @return the class of the first non-null element, null for an empty list
	 */
	public static Class<?> getPointRecordClass(List<?> points)
	{
		if (points != null)
			for (Object o : points)
				if (o != null)
					return o.getClass();
		return null;
	}

	/**
	 * @return a parser copying the coordinates of a point (3D or 2D tuple, or a spatial indexing
	 *         record) into a double[3], false for an element it cannot read; null for an empty list
	 */
	public static BiPredicate<Object, double[]> getPointParser(List<?> points)
	{
		if (getPointRecordClass(points) == null)
			return null;
		return (o, P) -> {
			if (o instanceof Tuple3d t)
			{	P[0] = t.x; P[1] = t.y; P[2] = t.z; }
			else if (o instanceof Tuple3f t)
			{	P[0] = t.x; P[1] = t.y; P[2] = t.z; }
			else if (o instanceof IRvSpatialIndexingRecord r)
			{	P[0] = r.getXD(); P[1] = r.getYD(); P[2] = r.getZD(); }
			else if (o instanceof Tuple2d t)
			{	P[0] = t.x; P[1] = t.y; P[2] = 0; }
			else if (o instanceof Tuple2f t)
			{	P[0] = t.x; P[1] = t.y; P[2] = 0; }
			else
				return false;
			return true;
		};
	}
}
