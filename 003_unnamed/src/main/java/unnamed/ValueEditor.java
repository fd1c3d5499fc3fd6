package unnamed;

/**
 * An int value under a key that is edited elsewhere, such as the progress of a task; each new value
 * goes to the listener.
 */
class ValueEditor {

    /** Told of each new value. */
    interface Listener {
        void valueChanged(Object key, int value);
    }

    final Object key;
    final Listener listener;

    ValueEditor(Object key, Listener listener) {
        this.key = key;
        this.listener = listener;
    }
}
