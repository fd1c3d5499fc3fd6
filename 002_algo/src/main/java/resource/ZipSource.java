package resource;

import cache.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import util.logging.Rvlog;

/**
 * The entries of a zip file, found by their path in it.
 */
public class ZipSource
{
	private final Path m_zip;

	public ZipSource(Path zip)
	{
		m_zip = zip;
	}

	/**
	 * The entries as data of class c, each read by loader from its path and stream; the data
	 * read are kept
	 */
	public <T> DataSource<Path, T> wrapData(Class<T> c, BiFunction<Path, InputStream, T> loader)
	{
		Map<Path, T> loaded = new ConcurrentHashMap<>();
		return (key, bLoad) -> {
			T data = loaded.get(key);
			if (data != null || !bLoad || m_zip == null)
				return data;
			try (ZipFile zip = new ZipFile(m_zip.toFile()))
			{
				ZipEntry entry = zip.getEntry(key.toString().replace('\\', '/'));
				if (entry == null)
					return null;
				try (InputStream in = zip.getInputStream(entry))
				{
					data = loader.apply(key, in);
				}
			}
			catch (IOException e)
			{
				Rvlog.logError("Cannot read " + key + " in " + m_zip, e);
				return null;
			}
			if (data != null)
				loaded.put(key, data);
			return data;
		};
	}
}
