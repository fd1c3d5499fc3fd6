package unnamed;

import java.util.HashMap;

/** Opens a {@link TimerSettingsFrame} whose choices are written to the log. */
class AppLauncher4 implements Runnable {
	@Override
	public void run() {
		TimerListener listener = new TimerListener() {
			@Override
			public void onValueChanged(int value) {
				AppLog.logger.info("interval value {}", value);
			}

			@Override
			public void onUnitChanged(LengthUnit2 unit) {
				AppLog.logger.info("interval unit {}", unit);
			}
		};
		new TimerSettingsFrame(listener, "", new HashMap<>(), new HashMap<>()).setVisible(true);
	}
}
