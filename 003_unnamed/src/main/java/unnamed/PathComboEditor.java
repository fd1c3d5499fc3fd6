package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Edits the project dialog's choice of project as a folder path: an entry shows its path.
 */
public class PathComboEditor extends BasicComboBoxEditor {

	@Override
	public void setItem(Object item) {
		super.setItem(item instanceof ProfileEntry ? ((ProfileEntry) item).getPath().toString() : item);
	}
}
