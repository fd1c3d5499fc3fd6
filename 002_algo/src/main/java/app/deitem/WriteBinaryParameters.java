package app.deitem;

import java.io.DataOutputStream;
import java.nio.file.Path;

/**
 * How items are written in binary form: the stream, the version and format ("light" or full) of
 * the file, and whether their attached files are copied beside it.
 */
public class WriteBinaryParameters
{
	private final DataOutputStream m_dataOut;
	private final String m_versionId;
	private final String m_format;
	private final boolean m_bCopyAttachedData;
	private final Path m_outputDirectory;

	public WriteBinaryParameters(DataOutputStream dataOut, String versionId, String format, boolean bCopyAttachedData, Path outputDirectory)
	{
		m_dataOut = dataOut;
		m_versionId = versionId;
		m_format = format;
		m_bCopyAttachedData = bCopyAttachedData;
		m_outputDirectory = outputDirectory;
	}

	public DataOutputStream getDataOut()
	{
		return m_dataOut;
	}

	/** The version trimmed and in lower case ("V1.2 " gives "v1.2"), "v1.0" when there is none */
	public String getVersionIdSanitized()
	{
		return m_versionId != null ? m_versionId.trim().toLowerCase() : "v1.0";
	}

	public String getFormat()
	{
		return m_format;
	}

	public boolean isCopyAttachedData()
	{
		return m_bCopyAttachedData;
	}

	/** Folder the attached files are copied to, null for none */
	public Path getOutputDirectory()
	{
		return m_outputDirectory;
	}
}
