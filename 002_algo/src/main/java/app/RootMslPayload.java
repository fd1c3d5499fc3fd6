package app;

import io.CountingDataInputStream;

import java.io.DataOutputStream;
import java.io.IOException;

import util.indexation.BlockType;

/**
 * The root of the tree of an MSL container: whether its station is of ultra high definition.
 */
public class RootMslPayload extends MslPayload
{
	private boolean m_bUHD;

	public RootMslPayload(boolean bUHD)
	{
		super(0, 0);
		m_bUHD = bUHD;
	}

	public boolean isUHD()
	{
		return m_bUHD;
	}

	@Override
	public BlockType getBlockType()
	{
		return BlockType.ROOT;
	}

	@Override
	public RootMslPayload cloneSelf()
	{
		return new RootMslPayload(m_bUHD);
	}

	@Override
	public boolean serializePayload(DataOutputStream dos) throws IOException
	{
		dos.writeBoolean(m_bUHD);
		return true;
	}

	@Override
	public boolean serializePayload(CountingDataInputStream dis) throws IOException
	{
		m_bUHD = dis.readBoolean();
		return true;
	}
}
