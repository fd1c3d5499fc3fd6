package io.files;

import util.images.IRvFileExt;

/**
 * ASCII point cloud formats: one point a line, "x y z" followed by the intensity and/or the
 * colour; PTS starts with a line holding the number of points.
 */
public enum CloudFileFormat implements IFileExporterEnumValue
{
	PTS("pts"),
	XYZ("xyz");

	private final IRvFileExt m_ext;

	CloudFileFormat(String ext)
	{
		m_ext = new IRvFileExt.RvFileExt(ext);
	}

	public IRvFileExt getExtensionMain()
	{
		return m_ext;
	}
}
