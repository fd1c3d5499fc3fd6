package properties;

import javax.swing.JComponent;

import unnamed.Messages;

/**
 * A field of a panel of properties: the property of a provider that it shows under its caption,
 * laid out by its constraints (null: the default), in the editor of the type of the property.
 */
public class PM_FieldDescriptor implements IFieldDescriptor
{
	protected final Messages m_caption;
	protected final IProperty m_property;
	protected final IRvPropertyProvider m_provider;
	protected final RvConstraints.Mig m_constraints;

	public PM_FieldDescriptor(Messages caption, IProperty property, IRvPropertyProvider provider, RvConstraints.Mig constraints)
	{
		m_caption = caption;
		m_property = property;
		m_provider = provider;
		m_constraints = constraints;
	}

	@Override
	public IProperty getProperty()
	{
		return m_property;
	}

	public IRvPropertyProvider getProvider()
	{
		return m_provider;
	}

	/** The kind of field of the property; a property that names none shows as text */
	public TypeField getType()
	{
		TypeField type = m_property.getTypeField();
		return type != null ? type : TypeField.STRING;
	}

	public Object getValue()
	{
		return m_provider.getValue(m_property);
	}

	/** Sets the value on the provider and tells the world; @return whether it was set */
	public boolean setValue(Object value)
	{
		return m_provider.setValue(m_property, value, true);
	}

	public IProperty.EditableState getEditable()
	{
		return m_provider.isPropertyEditable(m_property, this);
	}

	@Override
	public JComponent render()
	{
		return PM_Helper.createSimpleEditor(this);
	}
}
