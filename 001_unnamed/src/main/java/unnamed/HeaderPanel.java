package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Banner at the top of a dialog or options page: the program's title line. */
class HeaderPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	final JLabel title = new JLabel();
	AppContext3 model;

	HeaderPanel() {
		this(true);
	}

	HeaderPanel(boolean large) {
		super(new BorderLayout());
		title.setFont(title.getFont().deriveFont(large ? 18f : 14f));
		add(title, BorderLayout.CENTER);
	}

	HeaderPanel(AppContext3 model) {
		this();
		setModel(model);
	}

	void setModel(AppContext3 model) {
		this.model = model;
	}
}
