/*
 * A timer-window toggle that hands its selected state to the frame listener's loop setting.
 */
package unnamed;

import java.awt.event.ActionEvent;

class LoopAction extends TimerAction {
	LoopAction(TimerSettingsFrame frame, String icon) {
		super(frame, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.listener.onLoop(isSelected(e));
	}
}
