/*
 * A timer action whose trigger calls onRewind on the frame's listener.
 */
package unnamed;

import java.awt.event.ActionEvent;

class RewindAction extends TimerAction {
	RewindAction(TimerSettingsFrame frame, String icon) {
		super(frame, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.listener.onRewind();
	}
}
