package unnamed;

/** The key of a list of values in a row: the kind of its elements, and the name and access of each. */
public interface ListSpec extends EntrySource {

	FieldKind getElementKind();

	/** @return the name of the element at the index */
	String getEntry(int index);

	/** @return whether the element at the index may be edited in the row */
	AccessState getAccess(RowContext row, int index);
}
