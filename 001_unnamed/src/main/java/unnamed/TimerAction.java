package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** A playback button of a {@link TimerSettingsFrame}: hands its command to the frame's listener. */
abstract class TimerAction extends AbstractAction {
	final TimerSettingsFrame frame;

	TimerAction(TimerSettingsFrame frame, String icon) {
		super(null);
		this.frame = frame;
		putValue(ACTION_COMMAND_KEY, icon);
	}

	static boolean isSelected(ActionEvent e) {
		return e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).isSelected();
	}
}
