package unnamed;

import javax.swing.DefaultListCellRenderer;

/** Shows a coordinate system in a combo by its name. */
class ItemRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;
}
