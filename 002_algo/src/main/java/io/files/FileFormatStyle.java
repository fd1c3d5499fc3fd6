package io.files;

import util.images.IRvFileExt;

/**
 * Families of file formats.
 */
public enum FileFormatStyle
{
	CLOUD(CloudFileFormat.values());

	private final IFileExporterEnumValue[] m_formats;

	FileFormatStyle(IFileExporterEnumValue[] formats)
	{
		m_formats = formats;
	}

	/** The format of this family with extension ext (any case), null when none has it */
	public IFileExporterEnumValue getByExt(IRvFileExt ext)
	{
		for (IFileExporterEnumValue f : m_formats)
			if (ext != null && f.getExtensionMain().getExt().equalsIgnoreCase(ext.getExt()))
				return f;
		return null;
	}
}
