package util.images;

import java.nio.file.Path;

/**
 * Image file extensions.
 */
public enum ImageFileExt implements IRvFileExt
{
	PNG("png"),
	JPG("jpg");

	private final String m_ext;

	ImageFileExt(String ext)
	{
		m_ext = ext;
	}

	public String getExt()
	{
		return m_ext;
	}

	/** The image extension of a file name ("jpeg" counting as JPG), null when it is none */
	public static ImageFileExt find(String fileName)
	{
		String ext = IRvFileExt.RvFileExt.of(fileName).getExt().toLowerCase();
		if (ext.equals("jpeg"))
			return JPG;
		for (ImageFileExt e : values())
			if (e.m_ext.equals(ext))
				return e;
		return null;
	}

	public static ImageFileExt find(Path path)
	{
		return path == null || path.getFileName() == null ? null : find(path.getFileName().toString());
	}

	@Override
	public String toString()
	{
		return getDotExt();
	}
}
