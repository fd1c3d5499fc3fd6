package util.indexation;

import app.MslPayload;

import io.CountingDataInputStream;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The bytes of a file in an MSL container. Written, its file is the source of the bytes; read,
 * only its name is known, and the bytes are its range of the container.
 */
public abstract class RawFilePayload extends MslPayload
{
	protected File m_file;

	protected RawFilePayload(File file, long iMin, long iMax)
	{
		super(iMin, iMax);
		m_file = file;
	}

	protected RawFilePayload(RawFilePayload src)
	{
		super(src);
		m_file = src.m_file;
	}

	public File getFile()
	{
		return m_file;
	}

	/** Size of the bytes: its range once placed in the container, else the size of its file */
	public long getByteSizePayload()
	{
		return m_iMax > m_iMin ? m_iMax - m_iMin : m_file != null ? m_file.length() : 0;
	}

	@Override
	public boolean serializePayload(DataOutputStream dos) throws IOException
	{
		dos.writeUTF(m_file.getName());
		return true;
	}

	@Override
	public boolean serializePayload(CountingDataInputStream dis) throws IOException
	{
		m_file = new File(dis.readUTF());
		return true;
	}
}
