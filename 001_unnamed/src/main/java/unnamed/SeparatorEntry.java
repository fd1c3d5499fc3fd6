package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

/** A line between the groups of a context menu. */
public class SeparatorEntry implements MenuEntry {

	@Override
	public JMenuItem createMenuItem() {
		JMenuItem line = new JMenuItem();
		line.setEnabled(false);
		line.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		line.setPreferredSize(new Dimension(0, 3));
		return line;
	}
}
