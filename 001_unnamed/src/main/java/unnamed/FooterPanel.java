/*
 * A panel that lays its children out in a right-aligned row and holds the options model set on it.
 */
package unnamed;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/** Bottom row of the options page. */
class FooterPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	AppContext3 model;

	FooterPanel(AppContext3 model) {
		super(new FlowLayout(FlowLayout.RIGHT));
		setModel(model);
	}

	void setModel(AppContext3 model) {
		this.model = model;
	}
}
