package unnamed;

/** A note attached to the entries of a {@link Source}. */
public interface Annotation {
}
