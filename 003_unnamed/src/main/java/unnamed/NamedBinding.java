package unnamed;

/** A key of a value that belongs to an element of the project and has a default value. */
public interface NamedBinding extends EntrySource {

    /** The element whose value the key reads. */
    Document2 getElement();

    /** The value shown while the element holds none. */
    Object getDefault();
}
