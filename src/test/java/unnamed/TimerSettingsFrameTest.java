/*
 * Tests that TimerSettingsFrame passes its slider value, unit spinner and buttons on to a
 * TimerListener, which here records each call as a string. Closing the window sends onStop.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

class TimerSettingsFrameTest {

	/**
	 * Records each listener call in order, for example "unit HOURS" followed by "loop true".
	 */
	private final List<String> calls = new ArrayList<>();

	private final TimerListener listener = new TimerListener() {
		@Override
		public void onValueChanged(int value) {
			calls.add("value " + value);
		}

		@Override
		public void onUnitChanged(LengthUnit2 unit) {
			calls.add("unit " + unit);
		}

		@Override
		public void onStop() {
			calls.add("stop");
		}

		@Override
		public void onLoop(boolean selected) {
			calls.add("loop " + selected);
		}
	};

	@Test
	void theChosenIntervalAndCommandsReachTheListener() {
		TimerSettingsFrame frame = new TimerSettingsFrame(listener, "clock", new HashMap<>(), new HashMap<>());
		JSlider value = find(frame.getContentPane(), JSlider.class);
		JSpinner unit = find(frame.getContentPane(), JSpinner.class);

		value.setValue(42);
		unit.setValue(LengthUnit2.HOURS.name());
		frame.skipButton.doClick();
		frame.loopButton.doClick();

		// The first two calls are unit SECONDS and then value 42 from the slider, so unit SECONDS
		// is reported before the slider is moved.
		assertEquals(List.of("unit SECONDS", "value 42"), calls.subList(0, 2));
		assertEquals(List.of("unit HOURS", "loop true"), calls.subList(calls.size() - 2, calls.size()));
		// After the switch to HOURS the slider stands at 1 with a maximum of 24.
		assertEquals(1, value.getValue());
		assertEquals(24, value.getMaximum());
		frame.dispose();
	}

	@Test
	void closingTheWindowStopsThePlayback() {
		TimerSettingsFrame frame = new TimerSettingsFrame(listener, "clock", new HashMap<>(), new HashMap<>());

		frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));

		// The WINDOW_CLOSING event is dispatched directly, and onStop is the last call recorded.
		assertEquals("stop", calls.get(calls.size() - 1));
	}

	/**
	 * Returns the first component of the type in depth-first order, or null when there is none.
	 */
	private static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
