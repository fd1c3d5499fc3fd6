/*
 * Shows a Boolean property as a check box, unchecked for null, and commits the new state on every
 * click.
 */
package properties;

import javax.swing.JCheckBox;

/**
 * A caption and a check box.
 */
public class RvBooleanPropertyEditor extends RvPropertyEditor<Boolean>
{
	private final JCheckBox m_check;

	public RvBooleanPropertyEditor(PM_FieldDescriptor desc)
	{
		super(desc);
		m_check = editor(new JCheckBox());
		m_check.addActionListener(e -> commit(m_check.isSelected()));
		refresh();
	}

	@Override
	protected void show(Boolean value)
	{
		m_check.setSelected(Boolean.TRUE.equals(value));
	}
}
