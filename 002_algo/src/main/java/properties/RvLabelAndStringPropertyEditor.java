package properties;

import javax.swing.JTextField;

/**
 * A caption and the value as text; Enter sets the text.
 */
public class RvLabelAndStringPropertyEditor extends RvPropertyEditor<Object>
{
	private final JTextField m_text;

	public RvLabelAndStringPropertyEditor(PM_FieldDescriptor desc)
	{
		super(desc);
		m_text = editor(new JTextField());
		m_text.addActionListener(e -> commit(m_text.getText()));
		refresh();
	}

	@Override
	protected void show(Object value)
	{
		m_text.setText(value == null ? "" : value.toString());
	}
}
