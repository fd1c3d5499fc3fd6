package util.indexation;

import app.MslPayload;

import properties.IProperty;
import properties.IRvPropertyProvider;

/**
 * A payload that shows an element (its provider) and, for a leaf, one of its properties.
 */
public abstract class ProviderMslPayload<T> extends MslPayload implements IRvPropertyProvider
{
	private final BlockType m_blockType;
	protected T m_provider;

	protected ProviderMslPayload(BlockType blockType, T provider, long iMin, long iMax)
	{
		super(iMin, iMax);
		m_blockType = blockType;
		m_provider = provider;
	}

	protected ProviderMslPayload(ProviderMslPayload<T> src)
	{
		super(src);
		m_blockType = src.m_blockType;
		m_provider = src.m_provider;
	}

	@Override
	public BlockType getBlockType()
	{
		return m_blockType;
	}

	/** The value of the property of the payload, null for none */
	public abstract Object getValue();

	/** The property the payload shows, null for none */
	public abstract IProperty getProperty();

	/** Sets the property of the payload on its provider */
	public boolean setValue(Object value, boolean bInformWorld)
	{
		IRvPropertyProvider prov = getProvider();
		return prov != null && getProperty() != null && prov.setValue(getProperty(), value, bInformWorld);
	}
}
