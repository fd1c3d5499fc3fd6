package unnamed;

import java.util.EventListener;

/** Told of the progress of a task scheduler: its stage, result, index and progress. */
public interface StatusListener2 extends EventListener {
	void statusChanged(EventData event);
}
