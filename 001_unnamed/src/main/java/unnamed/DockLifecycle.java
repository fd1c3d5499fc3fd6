package unnamed;

/** Hears what the content of a viewer dock ({@link Operation}) does. */
public interface DockLifecycle {

	void onEvent(DockEvent event);
}
