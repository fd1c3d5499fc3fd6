/*
 * Keeps a list of Runnable callbacks and runs each one, in list order, when notifyListeners is
 * called; adding and removing go straight to that list. A static generation counter is seeded at
 * class load and bumped by each construction made while Diagnostics reports a current value.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList implements Notifier {
    /**
     * A CopyOnWriteArrayList, so notifyListeners iterates a snapshot: listeners added or removed
     * by a running callback do not change the pass in progress.
     */
    private final List<Runnable> listeners;

    @Override
    public void addListener(final Runnable listener) {
        this.listeners.add(listener);
    }

    public void notifyListeners() {
        final int n = 0;
        if (getCheck() != n) {
            Diagnostics.setState(new int[5]);
        }
        // An exception thrown by one listener stops the loop, so later listeners are not run for
        // that call.
        for (final Runnable listener : this.listeners) {
            listener.run();
        }
    }

    @Override
    public void removeListener(final Runnable listener) {
        // Removes only the first equal entry, so a listener added twice stays registered once.
        this.listeners.remove(listener);
    }

    public ListenerList() {
        int generation = getGeneration();
        this.listeners = new CopyOnWriteArrayList<Runnable>();
        if (Diagnostics.current() != null) {
            generation = ++generation;
            setGeneration(generation);
        }
    }

    private static int generation;

    public static void setGeneration(final int generation) {
        ListenerList.generation = generation;
    }

    public static int getGeneration() {
        return ListenerList.generation;
    }

    public static int getCheck() {
        return (getGeneration() != 0) ? 0 : 96;
    }

    static {
        if (getGeneration() == 0) {
            setGeneration(51);
        }
    }
}
