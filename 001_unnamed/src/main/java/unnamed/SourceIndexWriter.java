package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.List;

/** Writes the list of a point cache's scan files, one path a line, as the cache's LOCATORS source reads it. */
final class SourceIndexWriter
{
	private SourceIndexWriter()
	{
	}

	/**
	 * @param separate whether each scan stands as its own entry; else the files of one folder make one entry
	 * @return the number of entries
	 */
	static int write(List<ScanSource> sources, File file, boolean separate, StringBuilder log)
	{
		file.getParentFile().mkdirs();
		int entries = 0;
		String lastFolder = null;
		try (PrintWriter out = new PrintWriter(file, "UTF-8"))
		{
			for (ScanSource source : sources)
			{
				File scan = source.getSourceFile().getAbsoluteFile();
				out.println(scan.getPath());
				if (separate || !scan.getParent().equals(lastFolder))
					entries++;
				lastFolder = scan.getParent();
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		log.append(sources.size()).append(" scans, ").append(entries).append(" entries: ").append(file);
		return entries;
	}
}
