package util.images;

import java.io.File;
import java.nio.file.Path;

/**
 * A file extension.
 */
public interface IRvFileExt
{
	/** The extension without its dot, e.g. "png" */
	String getExt();

	default String getDotExt()
	{
		return getExt().isEmpty() ? "" : "." + getExt();
	}

	default boolean isFileExtension(String fileName)
	{
		String ext = RvFileExt.of(fileName).getExt();
		return ext.equalsIgnoreCase(getExt());
	}

	default boolean isFileExtension(File file)
	{
		return file != null && isFileExtension(file.getName());
	}

	default boolean isFileExtension(Path path)
	{
		return path != null && isFileExtension(path.getFileName() != null ? path.getFileName().toString() : "");
	}

	IRvFileExt NONE = new RvFileExt("");

	/** Any extension */
	class RvFileExt implements IRvFileExt
	{
		public static final RvFileExt EMPTY = new RvFileExt("");

		private final String m_ext;

		public RvFileExt(String ext)
		{
			m_ext = ext.startsWith(".") ? ext.substring(1) : ext;
		}

		/** Extension of a file name, EMPTY when it has none */
		public static RvFileExt of(String fileName)
		{
			int i = fileName.lastIndexOf('.');
			return i < 0 || i < fileName.lastIndexOf('/') || i < fileName.lastIndexOf('\\') ? EMPTY : new RvFileExt(fileName.substring(i + 1));
		}

		public String getExt()
		{
			return m_ext;
		}

		/** fileName ending with this extension, appended unless it ends with it already (any case when bIgnoreCase) */
		public String ensureAppend(String fileName, boolean bIgnoreCase)
		{
			String dot = getDotExt();
			boolean bHas = bIgnoreCase ? fileName.toLowerCase().endsWith(dot.toLowerCase()) : fileName.endsWith(dot);
			return bHas ? fileName : fileName + dot;
		}

		@Override
		public String toString()
		{
			return getDotExt();
		}
	}
}
