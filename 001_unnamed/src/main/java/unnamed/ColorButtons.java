package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.colorchooser.ColorSelectionModel;

/** Buttons that show a colour and let the user choose another. */
public class ColorButtons {

	/**
	 * @param title the title of the colour chooser, or null
	 * @param model the colour shown and chosen
	 * @param parent the chooser's owner
	 * @param icon the button's icon, or null
	 */
	public static JButton createButton(String title, ColorSelectionModel model, Component parent, Icon icon) {
		JButton button = new JButton(icon);
		button.setBackground(model.getSelectedColor());
		model.addChangeListener(e -> button.setBackground(model.getSelectedColor()));
		button.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(parent, title, model.getSelectedColor());
			if (chosen != null)
				model.setSelectedColor(chosen);
		});
		return button;
	}
}
