/*
 * Shows a modal utility dialog that collects a password and returns it as a String. promptPassword
 * centres the dialog on the owner and makes it visible; for a modal dialog this call blocks until
 * the dialog is hidden, and the field's text is then read. Cancel and Escape both clear the field
 * before closing, so they yield an empty string. Enter in the field or the default submit button
 * closes it with the text kept. A change listener truncates input to maxLength characters.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

/**
 * Password Dialog for receiving password from user
 *
 */
public class PasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Package-visible so collaborators in the same package can reach the field.
	 */
	JPasswordField passwordField;
	private Component owner;
	/**
	 * Upper bound on entered characters, enforced by limitLength.
	 */
	private int maxLength = 8;
	private final char echoChar = '•';
	/**
	 * Shared by the Escape key binding; clears the text first so a cancelled prompt returns an
	 * empty string.
	 */
	ActionListener cancelAction = event -> {
		passwordField.setText("");
		closeDialog();
	};

	private static final String[] strings;

	// decodes the encoded string table in two blocks
	static {
		// Same two-block XOR scheme as the item dialog, with its own keys, seeds and lengths,
		// filling a table of 34 strings.
		String[] table = new String[34];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 16;
		int pos = -1;
		int seed = 106;
		boolean lastBlock = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 1;
					break;
				case 4:
					key = 38;
					break;
				case 5:
					key = 95;
					break;
				default:
					key = 72;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			} while (i < chars.length);
			table[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 13;
			pos = -1;
			seed = 4;
			lastBlock = true;
		}
		strings = table;
	}

	/**
	 * Converts the field's char array to a String on each call.
	 */
	public String getPassword() {
		return String.valueOf(passwordField.getPassword());
	}

	/**
	 * Standalone entry point that prompts once with no owner and shows the result in a message
	 * box; any exception is only logged.
	 */
	public static void main(String[] args) {
		try {
			PasswordDialog dialog = new PasswordDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			String password = dialog.promptPassword();
			JOptionPane.showMessageDialog(null, strings[26] + password, strings[31], JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			AppLog.logger.debug(AppLog.stackTrace(e));
		}
	}

	public PasswordDialog(Window owner) {
		// Application-modal, so setVisible(true) in promptPassword blocks until closeDialog hides
		// the dialog.
		super(owner, ModalityType.APPLICATION_MODAL);
		setTitle(strings[18]);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.owner = owner;
		setType(Type.UTILITY);
		setResizable(false);

		// detect esc key and respond by calling action listener
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW lets Escape cancel whichever component inside the dialog has
		// focus.
		rootPane.registerKeyboardAction(cancelAction, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new ClearAndCloseListener(this));

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[5]);
		contentPanel.setLayout(new MigLayout("", strings[3], strings[13]));

		JLabel lblIcon = new JLabel("");
		lblIcon.setIcon(IconLoader.load(strings[0], strings[1], 24));
		contentPanel.add(lblIcon, strings[28]);

		JLabel lblTitle = new JLabel(strings[8]);
		lblTitle.setFont(new Font(strings[25], Font.BOLD, 16));

		contentPanel.add(lblTitle, strings[19]);

		JButton btnX = new JButton("");
		btnX.addMouseListener(new PasswordEchoListener(this));
		contentPanel.add(btnX, strings[11]);
		btnX.setContentAreaFilled(false);
		btnX.setBorder(null);
		btnX.setIcon(IconLoader.load(strings[24], strings[33], 24));
		btnX.setPressedIcon(IconLoader.load(strings[24], strings[14], 24));

		JPanel panel = new JPanel();
		contentPanel.add(panel, strings[27]);
		panel.setLayout(new MigLayout(strings[29], strings[4], strings[32]));

		passwordField = new JPasswordField();
		passwordField.setEchoChar(echoChar);
		FileResolver.getState();
		passwordField.setText("");
		// Enter in the field closes without clearing, so the typed text is returned.
		passwordField.addActionListener(event -> closeDialog());
		passwordField.setHorizontalAlignment(JTextField.CENTER);
		passwordField.setFont(new Font(strings[23], Font.BOLD, 40));
		passwordField.setText("");
		// Runs limitLength on each change so pasted or typed text never stays longer than
		// maxLength.
		ComponentStyler.addChangeListener(passwordField, this::limitLength);

		panel.add(passwordField, strings[17]);
		passwordField.setColumns(10);

		JPanel panel2 = new JPanel();
		getContentPane().add(panel2, strings[20]);
		panel2.setLayout(new MigLayout("", strings[12], strings[6]));

		JButton btnCancel = new JButton(strings[9]);
		btnCancel.addActionListener(event -> {
			passwordField.setText("");
			closeDialog();
		});
		btnCancel.setActionCommand(strings[16]);
		btnCancel.setIcon(IconLoader.load(strings[24], strings[21], 16));
		panel2.add(btnCancel, strings[22]);

		JButton btnSubmit = new JButton(strings[15]);
		btnSubmit.addActionListener(event -> closeDialog());
		btnSubmit.setFont(new Font(strings[30], Font.BOLD, 14));
		btnSubmit.setActionCommand(strings[7]);
		btnSubmit.setIcon(IconLoader.load(strings[24], strings[2], 16));
		panel2.add(btnSubmit, strings[10]);
		// Makes Enter anywhere in the dialog trigger submit.
		getRootPane().setDefaultButton(btnSubmit);

		passwordField.setText("");
		pack();

		if (Diagnostics.getHook() != null) {
			FileResolver.setState(new String[1]);
		}
	}

	/**
	 * Example: with maxLength 8, entering ten characters leaves the first eight. The null check
	 * skips events whose source is null.
	 */
	private void limitLength(ChangeEvent evt) {
		JTextField txt = (JTextField) evt.getSource();
		if (txt != null) {
			String str = txt.getText();
			if (str.length() > maxLength) {
				txt.setText(str.substring(0, maxLength));
			}
		}
	}

	public String promptPassword() {

		setLocationRelativeTo(owner);
		setVisible(true);
		return getPassword();
	}

	/**
	 * Hiding first ends the blocking setVisible(true) in promptPassword. Dispose then releases the
	 * window, and getPassword can still read the field afterwards.
	 */
	final void closeDialog() {
		setVisible(false);
		dispose();
	}

}
