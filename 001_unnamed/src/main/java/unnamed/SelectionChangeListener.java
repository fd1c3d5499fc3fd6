package unnamed;

/** Told of the changes of the program's views: selection, hover, view. */
public interface SelectionChangeListener {
	void onChange(SelectionChange event);
}
