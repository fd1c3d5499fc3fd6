package unnamed;

/** Receives the interval and the playback commands chosen in a {@link TimerSettingsFrame}. */
public interface TimerListener {
	void onValueChanged(int value);

	void onUnitChanged(LengthUnit2 unit);

	default void onRewind() {
	}

	default void onPause() {
	}

	default void onStop() {
	}

	default void onSkip() {
	}

	default void onLoop(boolean selected) {
	}

	default void onRepeat(boolean selected) {
	}
}
