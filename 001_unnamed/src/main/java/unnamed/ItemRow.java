package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** One row of the item list dialog: a licence feature and the count it allows. */
class ItemRow extends JPanel {
	private static final long serialVersionUID = 1L;

	ItemRow(LicenseEntry entry) {
		super(new BorderLayout(10, 0));
		add(new JLabel(entry == null ? "-" : entry.getName()), BorderLayout.CENTER);
		add(new JLabel(entry == null ? "0" : String.valueOf(entry.getLimit())), BorderLayout.EAST);
	}
}
