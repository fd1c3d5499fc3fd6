package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

/** Hands the resource of the activity chosen as the source of a link to what opens its entries. */
class EditButtonListener implements ActionListener {
	private final SelectionPanel owner;
	private final Consumer<Document2> callback;

	EditButtonListener(SelectionPanel owner, Consumer<Document2> callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Schedule source = owner.itemMap.get((String) owner.sourceCombo.getSelectedItem());
		if (source != null)
			callback.accept((Document2) source.getResource());
	}
}
