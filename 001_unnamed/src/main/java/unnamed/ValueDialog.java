package unnamed;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** A dialog that asks for whole numbers, each in its range. */
public class ValueDialog {

	private final String title, message;
	private final Window owner;

	/**
	 * @param title the title of the dialog
	 * @param modal whether it blocks its owner (it always does)
	 * @param message the text above the fields
	 * @param owner the window it stands over
	 */
	public ValueDialog(String title, boolean modal, String message, Window owner) {
		this.title = title;
		this.message = message;
		this.owner = owner;
	}

	/** @return the values the user entered, each within [min, max], or null when the dialog was cancelled */
	public Integer[] askValues(String[] fields, Integer[] values, Integer[] min, Integer[] max) {
		JPanel panel = new JPanel(new GridLayout(fields.length + 1, 2, 4, 4));
		panel.add(new JLabel(message));
		panel.add(new JLabel());
		JSpinner[] spinners = new JSpinner[fields.length];
		for (int i = 0; i < fields.length; i++) {
			int value = Math.max(min[i], Math.min(max[i], values[i]));
			spinners[i] = new JSpinner(new SpinnerNumberModel(value, min[i].intValue(), max[i].intValue(), 1));
			panel.add(new JLabel(fields[i]));
			panel.add(spinners[i]);
		}
		if (JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return null;
		}
		Integer[] result = new Integer[fields.length];
		for (int i = 0; i < fields.length; i++)
			result[i] = (Integer) spinners[i].getValue();
		return result;
	}
}
