package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Keeps what a load reports: its messages, each also logged, and the fraction (0 to 100) of it done. */
public class Recordator {

	private final List<String> messages = new ArrayList<>();
	private float fraction;

	public void report(String message) {
		messages.add(message);
		AppLog.LOGGER.info(message);
	}

	public void setFraction(Float fraction) {
		this.fraction = fraction;
	}

	public List<String> getMessages() {
		return messages;
	}

	public float getFraction() {
		return fraction;
	}
}
