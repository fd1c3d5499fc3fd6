/*
 * Contract for registering and unregistering Runnable listeners.
 */
package unnamed;

public interface Notifier {
    void addListener(final Runnable listener);

    void removeListener(final Runnable listener);
}
