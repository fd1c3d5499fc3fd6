package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Stops the playback when the {@link TimerSettingsFrame} is closed. */
class CloseListener extends WindowAdapter {
	final TimerSettingsFrame frame;

	CloseListener(TimerSettingsFrame frame) {
		this.frame = frame;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		frame.listener.onStop();
	}
}
