package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Re-reads the resize window's state when another output size is chosen. */
class FormatSelectionListener implements ItemListener {
	private final ImageResizerFrame owner;

	FormatSelectionListener(ImageResizerFrame owner) {
		this.owner = owner;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) owner.refreshState(1);
	}
}
