/*
 * A timer frame button action that, when fired, calls the frame listener's onStop.
 */
package unnamed;

import java.awt.event.ActionEvent;

class StopAction extends TimerAction {
	StopAction(TimerSettingsFrame frame, String icon) {
		super(frame, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.listener.onStop();
	}
}
