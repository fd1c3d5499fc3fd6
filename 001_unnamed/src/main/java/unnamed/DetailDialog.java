/*
 * Fills the options row with a list of the store's documents and an OK button that passes the
 * chosen one to the callback.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JComboBox;

/** Picks one of the project's documents and hands it to the callback of a links window. */
class DetailDialog extends EventFrame {

	private static final long serialVersionUID = 1L;

	private final java.util.function.Consumer<Document2> callback;

	DetailDialog(SelectionPanel owner, String title, MainFrame context, Schedule schedule,
			java.util.function.Consumer<Document2> callback) {
		super(title, context, schedule);
		this.callback = callback;
	}

	@Override
	protected void buildOptionsRow() {
		// The list is copied from the store once, when the row is built; documents added later
		// don't appear.
		JComboBox<Document2> documents = new JComboBox<>(store.getObjects().toArray(new Document2[0]));
		optionsPanel.add(documents, "wrap");
		JButton apply = new JButton("OK");
		apply.addActionListener(e -> {
			// OK with nothing chosen does nothing, and the window is not closed here either way.
			if (documents.getSelectedItem() != null)
				callback.accept((Document2) documents.getSelectedItem());
		});
		optionsPanel.add(apply);
	}
}
