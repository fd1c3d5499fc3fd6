package unnamed;

/** What an {@link EventRecord} comes from: its primary and its secondary name. */
public interface EventSource {

	String getPrimary();

	String getSecondary();
}
