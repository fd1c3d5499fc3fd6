/*
 * A timer button action; each press calls the frame listener's onPause.
 */
package unnamed;

import java.awt.event.ActionEvent;

class PauseAction extends TimerAction {
	PauseAction(TimerSettingsFrame frame, String icon) {
		super(frame, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.listener.onPause();
	}
}
