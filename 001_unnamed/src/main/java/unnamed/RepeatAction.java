/*
 * Timer action that passes its selected state to the frame listener's onRepeat.
 */
package unnamed;

import java.awt.event.ActionEvent;

class RepeatAction extends TimerAction {
	RepeatAction(TimerSettingsFrame frame, String icon) {
		super(frame, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.listener.onRepeat(isSelected(e));
	}
}
