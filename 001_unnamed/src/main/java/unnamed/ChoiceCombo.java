package unnamed;

import javax.swing.JComboBox;

/** A combo box of the choices listed in one comma-separated text, after an empty entry for no choice. */
public class ChoiceCombo extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	public ChoiceCombo() {
		addItem("");
	}

	/** Puts the comma-separated entries of the text after the empty entry. */
	public void loadItems(String items) {
		while (getItemCount() > 1)
			removeItemAt(1);
		if (items == null)
			return;
		for (String item : items.split(","))
			addItem(item.trim());
	}

	public Object getSelectedValue() {
		return getSelectedItem();
	}
}
