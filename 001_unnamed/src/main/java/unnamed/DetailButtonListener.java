/*
 * Binds one resource to one callback when built; each press hands that same resource to the
 * callback.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

/** Hands the resource of the activity to what opens its entries. */
class DetailButtonListener implements ActionListener {
	private final SelectionPanel owner;
	private final Consumer<Document2> callback;
	private final Document2 resource;

	DetailButtonListener(SelectionPanel owner, Consumer<Document2> callback, Document2 resource) {
		this.owner = owner;
		this.callback = callback;
		this.resource = resource;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The resource is the one captured at construction, unchanged by later edits of the
		// activity.
		callback.accept(resource);
	}
}
