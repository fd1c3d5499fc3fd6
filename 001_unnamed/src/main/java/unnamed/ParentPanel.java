/*
 * Builds a search field above a scrolling list whose model holds one PanelProperty per key, in the
 * order given. The field's document changes go to a SearchFilterListener that gets this panel, the
 * field and the list. Presses on the list go to a ConsumePressListener.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** A list of property keys, filtered by the text typed above it. */
class ParentPanel extends JPanel
{
	final DefaultListModel entryModel = new DefaultListModel();

	ParentPanel(List<String> keys)
	{
		super(new BorderLayout());
		for (String key : keys)
			entryModel.addElement(new PanelProperty(this, key));
		JTextField searchField = new JTextField();
		JList list = new JList(entryModel);
		searchField.getDocument().addDocumentListener(new SearchFilterListener(this, searchField, list));
		list.addMouseListener(new ConsumePressListener(this));
		add(searchField, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}
}
