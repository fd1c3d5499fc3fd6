package unnamed;

/** One state of a changed value, as {@link Updatable#onChanged} receives it. */
public final class ValueChange {
}
