package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Asks for the name of a new folder. Its handler checks the name: it shows a message and keeps the dialog open,
 * or disposes the dialog to accept the name.
 */
public class FolderPromptDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextField field = new JTextField(20);
	private final JLabel message = new JLabel(" ");
	private boolean accepted;

	public FolderPromptDialog(String title, String prompt, Consumer<FolderPromptDialog> handler) {
		setTitle(title);
		setModalityType(ModalityType.APPLICATION_MODAL);
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(e -> {
			message.setText(" ");
			handler.accept(this);
			accepted = !isDisplayable();
		});
		getContentPane().add(new JLabel(prompt), BorderLayout.NORTH);
		getContentPane().add(field, BorderLayout.CENTER);
		getContentPane().add(message, BorderLayout.SOUTH);
		getContentPane().add(ok, BorderLayout.EAST);
		getRootPane().setDefaultButton(ok);
		pack();
	}

	public String getText() {
		return field.getText().trim();
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	/**
	 * Shows the dialog above the owner until a name is accepted or the dialog closed.
	 *
	 * @return the accepted name, or an empty text
	 */
	public String prompt(Component owner) {
		setLocationRelativeTo(owner == null ? null : SwingUtilities.getWindowAncestor(owner));
		setVisible(true);
		return accepted ? getText() : "";
	}
}
