/*
 * Passes each press of the button on to its owning tool bar panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The reset button of the properties tool bar. */
class PrimaryButtonAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final ToolbarPanel2 owner;

	PrimaryButtonAction(ToolbarPanel2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event itself is not read, so every press resets alike.
		owner.onReset();
	}
}
