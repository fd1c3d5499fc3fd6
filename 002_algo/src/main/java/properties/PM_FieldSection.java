/*
 * Builds a panel from field descriptors by rendering each field into a body panel whose left
 * border is the indent. With a title, the body goes into an outer section panel under a label, or
 * under a toggle button once collapsable has been called. The shared AtomicBoolean is read at each
 * render and written on every toggle, so a later render with the same flag keeps the folded state.
 */
package properties;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import unnamed.Messages;

/**
 * A section of a panel of properties: a title (none when null) over its fields, indented by
 * indent pixels. A collapsable section folds when its title is pressed; the flag keeps whether
 * it is folded.
 */
public class PM_FieldSection implements IFieldDescriptor
{
	private final Messages m_title;
	private final int m_indent;
	private final RvConstraints.Mig m_mig;
	private final IFieldDescriptor[] m_fields;
	/**
	 * Not final: it stays null until collapsable is called, and that call must come before render
	 * for the title to become a toggle.
	 */
	private AtomicBoolean m_collapsed;

	public PM_FieldSection(Messages title, List<IFieldDescriptor> fields)
	{
		this(title, 0, PM_Helper.MIG_PM, fields.toArray(new IFieldDescriptor[fields.size()]));
	}

	public PM_FieldSection(Messages title, int indent, RvConstraints.Mig mig, IFieldDescriptor[] fields)
	{
		m_title = title;
		m_indent = indent;
		m_mig = mig;
		m_fields = fields;
	}

	public PM_FieldSection collapsable(AtomicBoolean collapsed)
	{
		m_collapsed = collapsed;
		return this;
	}

	public IFieldDescriptor[] getFields()
	{
		return m_fields;
	}

	@Override
	public IProperty getProperty()
	{
		return null;
	}

	@Override
	public JComponent render()
	{
		JPanel body = new JPanel(m_mig.construct());
		body.setBorder(BorderFactory.createEmptyBorder(0, m_indent, 0, 0));
		// Null entries are skipped, not rendered.
		for (IFieldDescriptor field : m_fields)
			if (field != null)
				body.add(PM_Helper.render(field));
		if (m_title == null)
			return body;
		JPanel section = new JPanel(PM_Helper.MIG_PM.construct());
		if (m_collapsed == null)
			section.add(new JLabel(m_title.toString()));
		else
		{
			// Selected means unfolded, so the button starts selected and the body starts visible
			// only when the flag is false.
			JToggleButton title = new JToggleButton(m_title.toString(), !m_collapsed.get());
			body.setVisible(!m_collapsed.get());
			title.addActionListener(e -> {
				m_collapsed.set(!title.isSelected());
				body.setVisible(title.isSelected());
				// Revalidate so the section lays out again after the body's visibility changes.
				section.revalidate();
			});
			section.add(title);
		}
		section.add(body);
		return section;
	}
}
