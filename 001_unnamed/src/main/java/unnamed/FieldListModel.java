/*
 * Adapts a list field to a Swing list model that reads the field's values anew on each call and
 * keeps no copy.
 */
package unnamed;

import javax.swing.AbstractListModel;

/** The values of a list field, for its list. */
public class FieldListModel<T> extends AbstractListModel<T> {

	private static final long serialVersionUID = 1L;

	private final ListField<T> field;

	public FieldListModel(ListField<T> field) {
		this.field = field;
	}

	@Override
	public int getSize() {
		SelectableList<T> values = field.get();
		// A field with no values shows as an empty list.
		return values == null ? 0 : values.size();
	}

	@Override
	public T getElementAt(int index) {
		return field.get().get(index);
	}
}
