/*
 * A timer frame button action that, when fired, calls the frame listener's onSkip.
 */
package unnamed;

import java.awt.event.ActionEvent;

class SkipAction extends TimerAction {
	SkipAction(TimerSettingsFrame frame, String icon) {
		super(frame, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.listener.onSkip();
	}
}
