package unnamed;

/** An entry that a directory can hold, such as a tag the directory is attached to. */
public interface Attachable {
}
