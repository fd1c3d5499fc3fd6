package unnamed;

/** Receives the events of the views it is bound to. */
public interface EventHandler2 {

	void handleEvent(Event event);
}
