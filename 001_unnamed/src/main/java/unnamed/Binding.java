package unnamed;

/** The key of one value of type T in a row. */
public interface Binding<T> extends EntrySource {
}
