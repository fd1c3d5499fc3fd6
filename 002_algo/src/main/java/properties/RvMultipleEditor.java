/*
 * Lists the entries of a list-valued property in a single-selection JList inside a scroll pane,
 * refilling the model on every refresh. When the value is a PM_Helper.PropertyList, its selected
 * index is shown, and a user selection commits a SELECT_INDEX ListAction carrying the entry and
 * its index.
 */
package properties;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A caption and the entries of a list; for a list with a selected entry, selecting another
 * sends the provider a SELECT_INDEX action.
 */
public class RvMultipleEditor<T> extends RvPropertyEditor<List<T>>
{
	private final DefaultListModel<T> m_model = new DefaultListModel<>();
	private final JList<T> m_list = new JList<>(m_model);

	public RvMultipleEditor(PM_FieldDescriptor desc)
	{
		super(desc);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setVisibleRowCount(6);
		editor(new JScrollPane(m_list));
		m_list.addListSelectionListener(e -> {
			// The adjusting check ignores intermediate events during a drag; selections set by
			// show are dropped by commit while refreshing.
			if (!e.getValueIsAdjusting() && m_list.getSelectedIndex() >= 0 && value() instanceof PM_Helper.PropertyList)
				commit(new PM_Helper.ListAction(PM_Helper.ListAction.TYPE.SELECT_INDEX, m_list.getSelectedValue(), m_list.getSelectedIndex()));
		});
		refresh();
	}

	@Override
	protected void show(List<T> value)
	{
		m_model.clear();
		if (value != null)
			m_model.addAll(value);
		if (value instanceof PM_Helper.PropertyList<T> list && list.getSelectedIndex() >= 0)
			m_list.setSelectedIndex(list.getSelectedIndex());
	}
}
