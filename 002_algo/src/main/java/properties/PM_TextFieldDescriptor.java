/*
 * Renders a property as a caption label plus a text component, in a panel laid out by the field's
 * constraints, or by a plain JPanel layout when they are null. The text is filled once from the
 * provider at render time. A JTextField writes its text back through setValue when Enter is
 * pressed; other text components only display the value.
 */
package properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import unnamed.Messages;

import util.components.TextFeatures;

/**
 * A field that shows the value of its property as text, in the component its features name;
 * an editable field sets the value when Enter is pressed.
 */
public class PM_TextFieldDescriptor extends PM_FieldDescriptor
{
	private final TextFeatures m_features;

	public PM_TextFieldDescriptor(Messages caption, IProperty property, IRvPropertyProvider provider, TextFeatures features,
			RvConstraints.Mig constraints)
	{
		super(caption, property, provider, constraints);
		m_features = features;
	}

	@Override
	public JComponent render()
	{
		JPanel panel = m_constraints != null ? new JPanel(m_constraints.construct()) : new JPanel();
		if (m_caption != null)
			panel.add(PM_Helper.createDefaultLabel(m_caption.toString()));
		JTextComponent text;
		try
		{
			// The component class is built through its no-argument constructor; a class that fails
			// to construct or is not a JTextComponent falls back to a plain JTextField.
			text = (JTextComponent) m_features.componentClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			text = new JTextField();
		}
		Object value = getValue();
		text.setText(value == null ? "" : value.toString());
		if (m_features.tooltip != null && !m_features.tooltip.toString().isEmpty())
			text.setToolTipText(m_features.tooltip.toString());
		// A state in the features overrides the provider's. DISABLED greys the text, and any state
		// other than ENABLED or DISABLED leaves it enabled but not editable.
		IProperty.EditableState editable = m_features.editable != null ? m_features.editable : getEditable();
		text.setEnabled(editable != IProperty.EditableState.DISABLED);
		text.setEditable(editable == IProperty.EditableState.ENABLED);
		if (text instanceof JTextField field)
			field.addActionListener(e -> setValue(field.getText()));
		panel.add(text);
		return panel;
	}
}
