package unnamed;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** The settings dialog's tab listing the properties the row context knows. */
public class FourthTabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public FourthTabPanel(ContextRegistry registry) {
		super(new BorderLayout());
		add(new JScrollPane(new JList<>(registry.streamProperties().map(Property::getKey).toArray(String[]::new))),
				BorderLayout.CENTER);
	}
}
