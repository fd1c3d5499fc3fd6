package app;

import io.CountingDataInputStream;

import java.io.DataOutputStream;
import java.io.IOException;

import properties.IRvPropertyProvider;

import util.indexation.BlockType;

/**
 * The content of a node of an MSL container. Its range is where its data lies in the container.
 * A payload lies in the light part of the tree (what describes the content) or under the heavy
 * node (the data); a partnerable payload is paired with its partner on the other side.
 */
public abstract class MslPayload
{
	protected long m_iMin;
	protected long m_iMax;
	private MslNode m_node;

	protected MslPayload(long iMin, long iMax)
	{
		m_iMin = iMin;
		m_iMax = iMax;
	}

	protected MslPayload(MslPayload src)
	{
		this(src.m_iMin, src.m_iMax);
	}

	public abstract BlockType getBlockType();

	/** A copy of this payload, outside any node */
	public abstract MslPayload cloneSelf();

	public MslNode getNodeMsl()
	{
		return m_node;
	}

	void setNodeMsl(MslNode node)
	{
		m_node = node;
	}

	public String getType()
	{
		return getBlockType().name();
	}

	/** The element whose properties the payload shows, null for none */
	public IRvPropertyProvider getProvider()
	{
		return null;
	}

	public long getMin()
	{
		return m_iMin;
	}

	public long getMax()
	{
		return m_iMax;
	}

	public void setRange(long iMin, long iMax)
	{
		m_iMin = iMin;
		m_iMax = iMax;
	}

	public String getRangePayload()
	{
		return "[" + m_iMin + ", " + m_iMax + "[";
	}

	/** Whether the payload is outside the heavy part of the tree */
	public boolean isLight()
	{
		return !(this instanceof HeavyMslPayload) && (m_node == null || m_node.findAncestorPayload(HeavyMslPayload.class) == null);
	}

	public boolean isPartnerable()
	{
		return false;
	}

	public MslPayload getPartner()
	{
		return null;
	}

	public boolean hasPartner()
	{
		return getPartner() != null;
	}

	/** @return whether partner was taken */
	protected boolean setPartner(MslPayload partner)
	{
		return false;
	}

	/** Whether p can be the partner of this payload: of its class, on the other side */
	public boolean isPartner(MslPayload p)
	{
		return p != null && p != this && p.getClass() == getClass() && p.isLight() != isLight();
	}

	/** Looks in the tree for the partner of this payload and takes it; @return whether one was found */
	public boolean findThenSetPartner()
	{
		MslNode root = m_node == null ? null : m_node.getRoot() != null ? m_node.getRoot() : m_node;
		MslPayload partner = root == null ? null : root.findFirstPayload(n -> isPartner(n.getPayload()), ITreeNode.SearchStyle.DESCENDANT);
		return partner != null && setPartner(partner);
	}

	/** Writes the fields of the payload (its range and type are written by the container) */
	public boolean serializePayload(DataOutputStream dos) throws IOException
	{
		return true;
	}

	/** Reads the fields of the payload */
	public boolean serializePayload(CountingDataInputStream dis) throws IOException
	{
		return true;
	}

	@Override
	public String toString()
	{
		return getType() + " " + getRangePayload() + (isLight() ? " light" : " heavy");
	}
}
