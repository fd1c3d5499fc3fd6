package unnamed;

import java.awt.Font;

import javax.swing.JLabel;

/** The title label of a form row. */
public class TitledLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public TitledLabel(String title, int alignment) {
		super(title, alignment);
	}

	public void setTitleFont(Font font) {
		setFont(font);
	}
}
