package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/** A border titled with a label's text and font, around a panel. */
public class LabeledBorder extends TitledBorder {

	private static final long serialVersionUID = 1L;

	public LabeledBorder(JLabel label, JComponent panel, Border border) {
		super(border, label.getText(), LEADING, TOP, label.getFont(), label.getForeground());
	}
}
