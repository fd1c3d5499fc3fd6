package unnamed;

/** An item of the project, or a watcher of them, that takes part in the update of changed items. */
public interface Updatable {

    /** @return whether it concerns the given time range */
    boolean isInRange(long start, long end);

    boolean isReadOnly();

    void onChanged(ValueChange oldValue, ValueChange newValue);

    /** Called after the given item was updated. */
    void onItemUpdated(Updatable updatable);
}
