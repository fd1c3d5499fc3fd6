package unnamed;

import javax.swing.DefaultListCellRenderer;

/** Shows the coordinate systems of a combo by their names. */
public class FormatRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;
}
