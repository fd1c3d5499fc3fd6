package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that lets the user choose how to handle a conflict.
 * Returns the user's choice via {@code getResult()} after the dialog closes.
 */
public class ConflictDialog extends JDialog {
	private final JPanel contentPanel = new JPanel(); // this panel contains all the options

	ConflictChoice result = ConflictChoice.NOTHING; // set to the relevant enum based on the option chosen
	private JLabel messageLabel; // this label displays the message passed in

	ActionListener escapeListener = e -> dispatchEvent(new WindowEvent(ConflictDialog.this, WindowEvent.WINDOW_CLOSING));

	private static final String[] STRINGS;

	static {
		// decode the string table, stored as length-prefixed chunks in two parts
		String[] decoded = new String[37];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '!';
		int position = -1;
		int key = 103;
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
						mask = 34;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 121;
						break;
					case 4:
						mask = 85;
						break;
					case 5:
						mask = 122;
						break;
					default:
						mask = 55;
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
				chunkLength = '\u001f';
				position = -1;
				key = 9;
				secondPart = true;
			} else {
				break;
			}
		}
		STRINGS = decoded;
	}


	/**
	 * Updates the message label.
	 * @param message the message to show
	 * @param source not used
	 */
	public void setMessage(String message, String source) {

		messageLabel.setText(Messages.format(STRINGS[9], message));
	}

	/**
	 *
	 * @return A value from ConflictChoice indicating what the user chose
	 */
	public ConflictChoice getResult()
	{
		return result;
	}

	/**
	 * Create the dialog.
	 */
	public ConflictDialog(Frame parent, String message, String source) {
		super(parent, "", true);

		buildUi(message, source);
	}

	/**
	 * Builds the user interface
	 * @param message The message to display in the dialog
	 * @param source
	 */
	public void buildUi(String message, String source) {

		// register a handler for the ESCAPE key
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.getRootPane().registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setType(Type.UTILITY); // Makes this a utility window

		final int status = SystemInfo.getStatus();

		setModalityType(ModalityType.APPLICATION_MODAL); // forces focus on the dialog
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE); // close method should be dispose

		setTitle(Messages.format(STRINGS[7]));
		setModal(true);
		setBounds(100, 100, 447, 357);
		getContentPane().setLayout(new BorderLayout());

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, STRINGS[17]);
		contentPanel.setLayout(new MigLayout("", STRINGS[15], STRINGS[12]));
		{
			messageLabel = new JLabel(Messages.format(STRINGS[27], message, source));
			messageLabel.setFont(new Font(STRINGS[10], Font.BOLD, 11));
			contentPanel.add(messageLabel, STRINGS[28]);
		}
		{
			JLabel sameChoiceLabel = new JLabel(Messages.format(STRINGS[32]));
			contentPanel.add(sameChoiceLabel, STRINGS[11]);
		}
		{
			JLabel hintLabel1 = new JLabel(Messages.format(STRINGS[16]));
			hintLabel1.setFont(new Font(STRINGS[30], Font.BOLD, 11));
			contentPanel.add(hintLabel1, STRINGS[1]);
		}
		{
			JButton btnSkip1 = new JButton(Messages.format(STRINGS[21]));
			btnSkip1.setHorizontalAlignment(SwingConstants.LEFT);
			btnSkip1.setIcon(IconLoader.load(STRINGS[35], STRINGS[36], 32));
			contentPanel.add(btnSkip1, STRINGS[8]);
			btnSkip1.addActionListener(e -> {

				result = ConflictChoice.SKIP;
				dispose();
			});
		}
		{
			JButton btnReplace1 = new JButton(Messages.format(STRINGS[26]));
			btnReplace1.setHorizontalAlignment(SwingConstants.LEFT);
			btnReplace1.setIcon(IconLoader.load(STRINGS[13], STRINGS[18], 32));
			contentPanel.add(btnReplace1, STRINGS[29]);
			btnReplace1.addActionListener(e -> {

				result = ConflictChoice.REPLACE;
				dispose();
			});
		}
		{
			JLabel hintLabel2 = new JLabel(Messages.format(STRINGS[34]));
			hintLabel2.setFont(new Font(STRINGS[30], Font.BOLD, 11));
			contentPanel.add(hintLabel2, STRINGS[6]);
		}
		{
			JButton btnSkip2 = new JButton(Messages.format(STRINGS[3]));
			btnSkip2.setHorizontalAlignment(SwingConstants.LEFT);
			btnSkip2.setIcon(IconLoader.load(STRINGS[13], STRINGS[4], 32));
			contentPanel.add(btnSkip2, STRINGS[22]);
			btnSkip2.addActionListener(e -> {

				result = ConflictChoice.SKIPALL;
				dispose();
			});
		}
		{
			JButton btnReplace2 = new JButton(Messages.format(STRINGS[24]));
			btnReplace2.setHorizontalAlignment(SwingConstants.LEFT);
			btnReplace2.setIcon(IconLoader.load(STRINGS[13], STRINGS[23], 32));
			contentPanel.add(btnReplace2, STRINGS[2]);
			btnReplace2.addActionListener(e -> {

				result = ConflictChoice.REPLACEALL;
				dispose();
			});
		}
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, STRINGS[25]);
			JButton cancelButton = new JButton(Messages.format(STRINGS[19]));
			cancelButton.setIcon(IconLoader.load(STRINGS[5], STRINGS[14], 32));
			cancelButton.addActionListener(e -> {

				result = ConflictChoice.CANCEL;
				dispose();
			});
			buttonPane.setLayout(new MigLayout("", STRINGS[20], STRINGS[33]));
			cancelButton.setActionCommand(STRINGS[31]);
			buttonPane.add(cancelButton, STRINGS[0]);

		}
		addWindowListener(new WindowCloseHandler(this));
		pack();
		if (status == 0) {
			StatusHandler.handle(new int[2]);
		}
	}

}
