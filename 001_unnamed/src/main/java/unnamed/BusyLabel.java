package unnamed;

import javax.swing.JLabel;

/** Label that shows that a view is busy loading. */
class BusyLabel extends JLabel {
	private static final long serialVersionUID = 1L;
}
