package properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The editor of a field of a panel of properties: its caption, then the component that shows
 * the value of the property and, when the property is editable, sets it on the provider.
 */
public abstract class RvPropertyEditor<T> extends JPanel
{
	protected final PM_FieldDescriptor m_desc;
	/** Set while the value is shown, so that the listeners of the components don't set it back */
	protected boolean m_bRefreshing;

	protected RvPropertyEditor(PM_FieldDescriptor desc)
	{
		super(desc.m_constraints != null ? desc.m_constraints.construct() : new MigLayout("fillx, ins 0", "[][grow,fill]", "[]"));
		m_desc = desc;
		String caption = desc.m_caption == null ? "" : desc.m_caption.toString();
		if (!caption.isEmpty())
			add(PM_Helper.createDefaultLabel(caption));
	}

	/** Adds the component that edits the value, enabled when the property is editable */
	protected <C extends JComponent> C editor(C component)
	{
		component.setEnabled(m_desc.getEditable() == IProperty.EditableState.ENABLED);
		add(component);
		return component;
	}

	@SuppressWarnings("unchecked")
	protected T value()
	{
		return (T) m_desc.getValue();
	}

	/** Sets value on the provider, then shows the value the provider kept */
	protected void commit(Object value)
	{
		if (m_bRefreshing)
			return;
		m_desc.setValue(value);
		refresh();
	}

	/** Shows the value of the provider */
	public final void refresh()
	{
		m_bRefreshing = true;
		try
		{
			show(value());
		}
		finally
		{
			m_bRefreshing = false;
		}
	}

	protected abstract void show(T value);
}
