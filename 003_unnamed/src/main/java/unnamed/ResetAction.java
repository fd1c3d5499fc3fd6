/*
 * Swing action that stops the controller's clock, lays the six layout slots out again in their
 * first order and repaints the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Stops the clock and puts the slots back in their first order.
 */
public class ResetAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public ResetAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.getController().setRunning(false);
		// Slots are passed in ascending order, one to six, which gives the first arrangement.
		frame.getController().applyLayout(LayoutPanel.SLOT_ONE, LayoutPanel.SLOT_TWO, LayoutPanel.SLOT_THREE, LayoutPanel.SLOT_FOUR,
				LayoutPanel.SLOT_FIVE, LayoutPanel.SLOT_SIX);
		// Repaint so the new layout shows at once.
		frame.repaint();
	}
}
