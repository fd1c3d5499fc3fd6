package unnamed;

/** Who is told of the changes of a document ({@link Document2#setCallback}). */
public interface DocumentCallback {
}
