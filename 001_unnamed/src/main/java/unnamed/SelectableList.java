package unnamed;

import java.util.ArrayList;

/** A list of values of which one may be selected. */
public class SelectableList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private int selectedIndex = -1;

	/** @return the index of the selected value, or -1 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
