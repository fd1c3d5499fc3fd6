package properties;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import unnamed.Messages;

import util.components.ButtonFeatures;

/**
 * A field that is a button: it runs the action of its features, else sets its property on the
 * provider (the provider acts on it).
 */
public class PM_ButtonFieldDescriptor extends PM_FieldDescriptor
{
	private final ButtonFeatures m_features;

	public PM_ButtonFieldDescriptor(Messages caption, IProperty property, IRvPropertyProvider provider, ButtonFeatures features,
			RvConstraints.Mig constraints)
	{
		super(caption, property, provider, constraints);
		m_features = features;
	}

	@Override
	public JComponent render()
	{
		AbstractButton button = m_features.createComponent();
		if (m_features.action == null)
			button.addActionListener(e -> setValue(null));
		if (m_constraints == null)
			return button;
		JPanel panel = new JPanel(m_constraints.construct());
		panel.add(button);
		return panel;
	}
}
