package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds to the activity a link on the activity chosen as its source, named by the name field, from the end of the
 * source to the end of the activity, and shows it in the table.
 */
class AddButtonListener implements ActionListener {
	private final SelectionPanel owner;

	AddButtonListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Schedule source = owner.itemMap.get((String) owner.sourceCombo.getSelectedItem());
		if (source == null)
			return;
		Link link = new Link(owner.nameField2.getText(), source, source.getFinish().getTimeInMillis(),
				owner.schedule.getFinish().getTimeInMillis());
		owner.schedule.getLinks().add(link);
		owner.schedule.setLink(link);
		owner.tableModel.setRowCount(0);
		owner.loadRows();
	}
}
