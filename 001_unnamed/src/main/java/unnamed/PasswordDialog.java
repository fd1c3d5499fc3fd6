/*
 * Builds a modal utility dialog that asks for a password. It shows an icon, a heading, a reveal
 * button, a centred password field, and clear and OK buttons. showAndGetPassword centres the
 * dialog on its owner and blocks in setVisible(true) until close() hides and disposes it, then
 * reads the field. Escape and the clear button empty the field before closing, so the caller gets
 * an empty string; Enter and OK keep the typed text. All display text and layout constraints come
 * from the static strings table, which is filled when the class loads.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

// Modal dialog that asks the user for a password
public class PasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JPanel panel = new JPanel();

	JPasswordField passwordField;

	private Component owner;

	/**
	 * Cap applied by enforceMaxLength: with 8, typing a ninth character trims the text back to its
	 * first 8.
	 */
	private int maxLength = 8;
	private final char echoChar = '•';

	/**
	 * Initialised with the fields, before the constructor body runs, so it is non-null when the
	 * Escape key is registered.
	 */
	ActionListener escapeListener = this::onEscape;

	/**
	 * Standalone entry point: shows an ownerless dialog and reports the result in a message box;
	 * any exception is only logged at debug level.
	 */
	public static void main(String[] args) {
		try {
			var pl = new PasswordDialog(null);
			pl.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			String s = pl.showAndGetPassword();
			JOptionPane.showMessageDialog(null, strings[22] + s, strings[29], JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			Log.logger.debug(Log.describe(e));
		}
	}

	/**
	 * Builds the String from the field's char array, so after a clear or Escape it returns an
	 * empty string.
	 */
	public String getPassword() {
		return String.valueOf(passwordField.getPassword());
	}

	public PasswordDialog(Window owner) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(strings[25]);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.owner = owner;
		setType(Type.UTILITY);
		setResizable(false);

		KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW lets Escape cancel whichever child component has focus.
		rootPane.registerKeyboardAction(escapeListener, esc, JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new ClearAndCloseListener(this));

		getContentPane().setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, strings[1]);
		panel.setLayout(new MigLayout("", strings[13], strings[3]));

		JLabel iconLabel = new JLabel("");
		iconLabel.setIcon(IconLoader.load(strings[19], strings[14], 24));
		panel.add(iconLabel, strings[33]);

		JLabel lblInputNeeded = new JLabel(strings[10]);
		lblInputNeeded.setFont(new Font(strings[24], Font.BOLD, 16));
		panel.add(lblInputNeeded, strings[20]);

		var cmdEyeball = new JButton("");
		cmdEyeball.addMouseListener(new PasswordEchoListener(this));
		panel.add(cmdEyeball, strings[9]);
		cmdEyeball.setContentAreaFilled(false);
		cmdEyeball.setBorder(null);
		cmdEyeball.setIcon(IconLoader.load(strings[16], strings[11], 24));
		cmdEyeball.setPressedIcon(IconLoader.load(strings[16], strings[27], 24));

		var panel_1 = new JPanel();
		panel.add(panel_1, strings[30]);
		String[] dialogLayoutStrings = Helpers.loadStrings();
		panel_1.setLayout(new MigLayout(strings[31], strings[5], strings[7]));

		passwordField = new JPasswordField();
		passwordField.setEchoChar(echoChar);
		passwordField.setText("");
		// Enter inside the field closes the dialog with the text kept, the same as OK.
		passwordField.addActionListener(recursed -> close());

		passwordField.setHorizontalAlignment(SwingConstants.CENTER);
		passwordField.setFont(new Font(strings[23], Font.BOLD, 40));
		passwordField.setText(""); // NON-NLS

		ComponentStyler.addChangeListener(passwordField, this::enforceMaxLength);
		panel_1.add(passwordField, strings[17]);
		passwordField.setColumns(10);

		var panel_2 = new JPanel();
		getContentPane().add(panel_2, strings[28]);
		panel_2.setLayout(new MigLayout("", strings[2], strings[12]));

		// This local shadows the static table, so the code below must qualify every lookup as
		// PasswordDialog.strings.
		String[] strings = dialogLayoutStrings;

		var btnClear = new JButton(PasswordDialog.strings[4]);
		btnClear.addActionListener(evt -> {
			passwordField.setText("");
			close();
		});

		btnClear.setActionCommand(PasswordDialog.strings[32]);
		btnClear.setIcon(IconLoader.load(PasswordDialog.strings[16], PasswordDialog.strings[0], 16));
		panel_2.add(btnClear, PasswordDialog.strings[26]);

		var okButton = new JButton(PasswordDialog.strings[8]);
		okButton.addActionListener(recursed -> close());

		okButton.setFont(new Font(PasswordDialog.strings[18], Font.BOLD, 14));
		okButton.setActionCommand(PasswordDialog.strings[15]);
		okButton.setIcon(IconLoader.load(PasswordDialog.strings[16], PasswordDialog.strings[6], 16));
		panel_2.add(okButton, PasswordDialog.strings[21]);
		// Makes Enter trigger OK even when the field does not have focus.
		getRootPane().setDefaultButton(okButton);
		passwordField.setText("");
		pack();

		if (Diagnostics.current() != null) {
			Helpers.process(new String[3]);
		}
	}

	/**
	 * Runs on every change; the trimming setText fires another change, but then the length equals
	 * maxLength, so there is no further recursion.
	 */
	private void enforceMaxLength(ChangeEvent changeEvent) {
		var invoker = (JTextField) changeEvent.getSource();
		if (invoker != null) {
			String content = invoker.getText();
			if (content.length() > maxLength) {
				invoker.setText(content.substring(0, maxLength));
			}
		}
	}

	/**
	 * Returns only after close(), because the dialog is modal and setVisible blocks until it is
	 * hidden.
	 */
	public String showAndGetPassword() {
		setLocationRelativeTo(owner);
		setVisible(true);
		return getPassword();
	}

	/**
	 * Hiding first releases the blocked setVisible call in showAndGetPassword; dispose then frees
	 * the window's resources.
	 */
	final void close() {
		setVisible(false);
		dispose();
	}

	private void onEscape(ActionEvent actionEvent) {
		passwordField.setText("");
		close();
	}

	private static final String[] strings;

	static {
		// The second segment writes at the index returned by the first, so together they fill the
		// 34 entries in order.
		String[] decoded = new String[34];
		int count = decodeStrings("", 16, 53, decoded, 0);
		decodeStrings("", 6, 42, decoded, count);
		strings = decoded;
	}

	// Each segment holds encoded entries, each after its length character; the first length is passed in
	private static int decodeStrings(String data, int firstLength, int key, String[] out, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 40;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 33;
						break;
					default:
						mask = 45;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return index;
			}
			// The next entry's length is the numeric code of this single char, which is then
			// skipped.
			length = data.charAt(pos);
			pos++;
		}
	}

}
