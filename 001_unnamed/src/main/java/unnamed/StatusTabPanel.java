package unnamed;

import javax.swing.JPanel;

/** The settings dialog's status tab (the dialog does not add it). */
public class StatusTabPanel extends JPanel {

	private static final long serialVersionUID = 1L;
}
