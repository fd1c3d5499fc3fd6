/*
 * Refills the owner panel's second combo, and its name-to-entry map, from whichever name the
 * source combo shows, looked up in the owner's item map.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lists the entries of the resource of the activity chosen as the source of a link. */
class SourceComboListener implements ActionListener {
	private final SelectionPanel owner;

	SourceComboListener(SelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.secondItemCombo == null)
			return;
		// Clearing first means an unknown source or one without a resource leaves both empty
		// instead of showing the previous source's entries.
		owner.secondItemCombo.removeAllItems();
		owner.secondItemsByName.clear();
		Schedule source = owner.itemMap.get((String) owner.sourceCombo.getSelectedItem());
		Document2 resource = source != null ? (Document2) source.getResource() : null;
		if (resource == null)
			return;
		for (ItemEntry entry : resource.getEntries()) {
			// Entries sharing a name keep only the last in the map, while the combo lists each.
			owner.secondItemsByName.put(entry.getName(), entry);
			owner.secondItemCombo.addItem(entry.getName());
		}
	}
}
