package unnamed;

/** A part whose running state a {@link Lifecycle} follows. */
public interface StateListener {
}
