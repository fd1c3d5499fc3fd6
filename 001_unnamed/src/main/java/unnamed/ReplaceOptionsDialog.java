/*
 * Shows a modal dialog with four checkboxes and a two-way radio choice, and reports how it was
 * closed. A caller runs showDialog, which blocks while the dialog is visible because it is
 * application-modal; the OK and Cancel buttons call confirm or cancel, which store a JOptionPane
 * code in choice and hide the window so showDialog can return it. After that the caller reads the
 * selections through isReplaceChosen, isOptionSelected and getSelectedOptions, which query the
 * live widgets. Closing the window by its frame leaves choice at its earlier value, which is
 * CANCEL_OPTION on the first showing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * This dialog collects a set of checkbox options and a choice between two radio buttons.
 */
public class ReplaceOptionsDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JCheckBox skipBox;
	private JCheckBox overwriteBox;
	private JCheckBox keepBox;
	private JCheckBox promptBox;
	private JRadioButton replaceRadio;
	private JRadioButton skipRadio;

	/**
	 * Starts as CANCEL_OPTION so that a dialog dismissed without either button reports cancel the
	 * first time it is shown.
	 */
	private int choice = JOptionPane.CANCEL_OPTION;
	/**
	 * Groups the two radio buttons so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();

	private static final String[] STRINGS;

	static {
		// decode the string table, stored as length-prefixed chunks in two parts
		String[] decoded = new String[35];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '6';
		int position = -1;
		int key = 100;
		boolean secondPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 25;
						break;
					case 5:
						mask = 74;
						break;
					default:
						mask = 111;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!secondPart) {
				data = "";
				dataLength = data.length();
				chunkLength = '\r';
				position = -1;
				key = 66;
				secondPart = true;
			} else {
				break;
			}
		}
		STRINGS = decoded;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {

		try {

			// A null parent makes setLocationRelativeTo centre the dialog on the screen.
			ReplaceOptionsDialog dialog = new ReplaceOptionsDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {

			// Any exception from building or showing the dialog is logged here instead of ending
			// the program with a stack trace.
			AppLog.logger.error(AppLog.describe(e));
		}
	}

	/**
	 * Returns true if the option in question was selected.
	 * @param option the option key
	 * @return value indicating whether the option in question was selected.
	 */
	public boolean isOptionSelected(String option) {

		// Uses option.equals, so a null option throws NullPointerException; a string that matches
		// none of the four keys returns false.
		if (option.equals(STRINGS[12])) {

			return overwriteBox.isSelected();
		}

		if (option.equals(STRINGS[4])) {

			return keepBox.isSelected();
		}

		if (option.equals(STRINGS[5])) {

			return promptBox.isSelected();
		}

		if (option.equals(STRINGS[11])) {
			return skipBox.isSelected();
		}

		return false;
	}

	/**
	 * Returns a list of the options selected by the user
	 * @return a list of the options selected by the user
	 */
	public List<String> getSelectedOptions() {

		// Builds a new list on each call, so callers can change it without affecting the dialog;
		// entries keep the order of the four checks below, and a key is added only when
		// isOptionSelected returns true for its query string.
		List<String> selected = new ArrayList<>();

		// work out which options the user selected
		if (isOptionSelected(STRINGS[28])) {

			selected.add(STRINGS[11]);
		}

		if (isOptionSelected(STRINGS[14])) {

			selected.add(STRINGS[12]);

		}

		if (isOptionSelected(STRINGS[17])) {

			selected.add(STRINGS[4]);
		}

		if (isOptionSelected(STRINGS[13])) {

			selected.add(STRINGS[5]);
		}

		return selected;
	}

	/**
	 * Returns true if the replace option is selected
	 * @return true if the replace radio button is selected, false otherwise
	 */
	public boolean isReplaceChosen() {

		// Only one radio is selected at a time because of the shared ButtonGroup and the default
		// selection made in the constructor.
		return replaceRadio.isSelected();
	}

	/**
	 * Create the dialog.
	 */
	public ReplaceOptionsDialog(Window parent) {
		// Application modality is what makes setVisible(true) in showDialog wait until confirm or
		// cancel hides the dialog.
		super(parent, ModalityType.APPLICATION_MODAL);
		// The dialog has no size until pack runs, so this first placement is approximate;
		// showDialog places it again after packing.
		setLocationRelativeTo(parent);

		setTitle(Messages.format(STRINGS[2]));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, STRINGS[18]);
		contentPanel.setLayout(new MigLayout("", STRINGS[31], STRINGS[27]));
		{
			JPanel importOptionsPanel = new JPanel();
			importOptionsPanel.setBorder(new TitledBorder(null, new Messages(STRINGS[21]).toString(), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(importOptionsPanel, STRINGS[33]);
			importOptionsPanel.setLayout(new MigLayout("", STRINGS[32], STRINGS[19]));
			{
				skipBox = new JCheckBox(new Messages(STRINGS[0]).toString());
				importOptionsPanel.add(skipBox, STRINGS[15]);
			}
			{
				overwriteBox = new JCheckBox(new Messages(STRINGS[10]).toString());
				importOptionsPanel.add(overwriteBox, STRINGS[29]);
			}
			{
				keepBox = new JCheckBox(new Messages(STRINGS[30]).toString());
				importOptionsPanel.add(keepBox, STRINGS[1]);
			}
			{
				promptBox = new JCheckBox(new Messages(STRINGS[8]).toString());
				importOptionsPanel.add(promptBox, STRINGS[1]);
			}
		}
		{
			JPanel panelChoices = new JPanel();
			contentPanel.add(panelChoices, STRINGS[3]);
			panelChoices.setLayout(new MigLayout("", STRINGS[22], STRINGS[20]));
			{
				replaceRadio = new JRadioButton(new Messages(STRINGS[23]).toString());
				buttonGroup.add(replaceRadio);
				panelChoices.add(replaceRadio, STRINGS[34]);
			}
			{
				skipRadio = new JRadioButton(new Messages(STRINGS[6]).toString());
				buttonGroup.add(skipRadio);
				panelChoices.add(skipRadio, STRINGS[16]);
			}

			// Sets replace as the default choice so the group never starts with nothing selected.
			replaceRadio.setSelected(true);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, STRINGS[25]);
			{
				JButton okButton = new JButton(STRINGS[26]);
				okButton.addActionListener(e -> confirm());
				okButton.setActionCommand(STRINGS[24]);
				buttonPane.add(okButton);
				// Makes Enter trigger OK, which runs confirm.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(STRINGS[7]);
				cancelButton.addActionListener(e -> cancel());
				cancelButton.setActionCommand(STRINGS[9]);
				buttonPane.add(cancelButton);
			}
		}

		pack();
	}

	/**
	 * Returns only after the dialog is hidden, yielding OK_OPTION or CANCEL_OPTION as set by the
	 * button handlers.
	 */
	public int showDialog(Component parent) {
		setLocationRelativeTo(parent);
		setVisible(true);
		return choice;
	}

	public void confirm() {
		choice = JOptionPane.OK_OPTION;
		// Hides the dialog instead of disposing it, so the widgets can still be read afterwards
		// and the dialog can be shown again.
		setVisible(false);
	}

	public void cancel() {
		// Same hiding as confirm, but records CANCEL_OPTION so a reused dialog does not keep an
		// earlier OK.
		choice = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}
}
