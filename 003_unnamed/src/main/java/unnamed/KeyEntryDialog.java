/*
 * A modal dialog lets the user pick a connection mode and, in the key-entry mode, type a key, and
 * the caller reads the outcome from getResult and getEnteredKey. The constructor sets up the
 * window, builds every panel, then calls refreshPanels, which shows only the sub-panel that
 * matches the selected mode. Each choice in the mode combo box stores the mode and runs
 * refreshPanels again. OK records result 0 and, for ENTER_KEY, the typed key, while Cancel and
 * Escape record 2, and both hide the dialog. Layout constraints, message keys and resource names
 * are entries of the static strings table, which the static initializer fills.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class KeyEntryDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final String defaultKey;
	/**
	 * Holds 59 entries, filled once by the static initializer, and used by index for every
	 * MigLayout constraint, message key, font and icon name in this class.
	 */
	private static final String[] strings;

	private HeaderPanel headerPanel;
	private JPanel mainPanel;
	private JPanel modePanel;
	/**
	 * Package-private, so classes in the same package can reach it, such as the listeners built
	 * with this dialog.
	 */
	JTextField keyTextField;

	private JPanel buttonPanel;
	JButton okButton;

	private JPanel enterKeyPanel;
	private JPanel queryServerPanel;

	private JTextField serverField;
	private JTextField portField;

	private JComboBox<ConnectionMode> modeComboBox;
	/**
	 * Stays null until refreshPanels or a combo box action takes the mode from the combo box.
	 */
	private ConnectionMode selectedMode = null;

	/**
	 * 0 means OK and 2 means cancel, and it starts at 2 so that a dialog closed by any other path
	 * reports the cancel value.
	 */
	private int result = 2;
	/**
	 * Stays empty unless OK is pressed while the mode is ENTER_KEY.
	 */
	private String enteredKey = "";

	ActionListener cancelListener = e -> cancel();

	public int getResult() {
		return this.result;
	}

	public String getEnteredKey() {
		return this.enteredKey;
	}

	/**
	 * The order matters: initWindow sets the content pane layout that buildContent adds to, and
	 * refreshPanels uses panels and okButton that exist only after buildContent.
	 */
	public KeyEntryDialog(
		final Window parent) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);

		initWindow(parent);
		buildContent();
		refreshPanels();
	}

	private void initWindow(final Window parent) {
		setResizable(false);
		final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape cancel whichever child component holds focus.
		this.rootPane.registerKeyboardAction(this.cancelListener, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
		final BufferedImage iconImage = IconLoader.loadImage(strings[56]);
		// If the loader returns null, the window keeps its default icon.
		if (iconImage != null) {
			setIconImage(iconImage);
		}

		addWindowListener(new WindowCloseListener2(this));
		
		setTitle(Messages.get(strings[28], new Object[0]));
		setSize(509, 339);
		this.getContentPane().setLayout(new MigLayout("", strings[0], strings[18]));

		this.headerPanel = new HeaderPanel();
		this.getContentPane().add(this.headerPanel, strings[44]);

		setLocationRelativeTo(parent);
		// pack resizes the window to its preferred size, replacing the 509 by 339 set above, and
		// refreshPanels packs again once the content exists.
		pack();
	}

	private void buildContent() {
		this.mainPanel = new JPanel();
		this.mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.getContentPane().add(this.mainPanel, strings[48]);
		this.mainPanel.setLayout(new MigLayout("", strings[22], strings[47]));

		buildModePanel();
		buildButtonPanel();
		this.getContentPane().add(this.buttonPanel, strings[30]);
		// Enter presses OK only while OK is enabled, and refreshPanels disables it on every call.
		this.getRootPane().setDefaultButton(this.okButton);
	}

	private void buildModePanel() {
		this.modePanel = new JPanel();
		this.mainPanel.add(this.modePanel, strings[55]);
		this.modePanel.setLayout(new MigLayout(strings[40], strings[11], strings[49]));

		final JLabel modeLabel = new JLabel(Messages.get(strings[31], new Object[0]));
		this.modePanel.add(modeLabel, strings[15]);

		this.modeComboBox = new JComboBox<>();
		this.modeComboBox.addActionListener(e -> {
			KeyEntryDialog.this.selectedMode = (ConnectionMode) KeyEntryDialog.this.modeComboBox.getSelectedItem();
			refreshPanels();
		});
		// DefaultComboBoxModel built from an array selects its first element, so the first
		// ConnectionMode constant is the starting mode.
		this.modeComboBox.setModel(new DefaultComboBoxModel<>(ConnectionMode.values()));
		this.modePanel.add(this.modeComboBox, strings[13]);

		buildKeyPanel();
		this.mainPanel.add(this.enterKeyPanel, strings[37]);
		buildServerPanel();
		this.mainPanel.add(this.queryServerPanel, strings[8]);
	}

	private void buildKeyPanel() {
		this.enterKeyPanel = new JPanel();
		this.enterKeyPanel.setLayout(new MigLayout("", strings[2], strings[17]));

		final JLabel lblNewLabel = new JLabel(Messages.get(strings[27], new Object[0]));
		this.enterKeyPanel.add(lblNewLabel, strings[42]);

		this.keyTextField = new JTextField();
		this.keyTextField.addFocusListener(new FieldFocusListener(this));
		this.keyTextField.getDocument().addDocumentListener(new TextChangeListener(this));
		this.keyTextField.setHorizontalAlignment(SwingConstants.CENTER);
		// The field starts with text from table entry 52, not empty.
		this.keyTextField.setText(strings[52]);
		this.keyTextField.setFont(new Font(strings[46], Font.PLAIN, 11));
		this.enterKeyPanel.add(this.keyTextField, strings[43]);
		this.keyTextField.setColumns(10);
	}

	private void buildServerPanel() {
		this.queryServerPanel = new JPanel();
		this.queryServerPanel.setLayout(new MigLayout("", strings[10], strings[6]));

		final JLabel serverLabel = new JLabel(Messages.get(strings[38], new Object[0]));
		this.queryServerPanel.add(serverLabel, strings[29]);

		this.serverField = new JTextField();
		this.queryServerPanel.add(this.serverField, strings[33]);
		this.serverField.setColumns(10);

		final JLabel portLabel = new JLabel(strings[9]);
		this.queryServerPanel.add(portLabel, strings[24]);

		this.portField = new JTextField();
		this.portField.setHorizontalAlignment(SwingConstants.CENTER);
		this.portField.setText(strings[41]);
		this.portField.setColumns(10);
		this.queryServerPanel.add(this.portField, strings[45]);

		final JLabel currencyLabel = new JLabel(Messages.get(strings[16], new Object[0]));
		this.queryServerPanel.add(currencyLabel, strings[21]);

		final JLabel lblServer = new JLabel(Messages.get(strings[7], new Object[0]));
		this.queryServerPanel.add(lblServer, strings[36]);

		final JComboBox<String> serverComboBox = new JComboBox<>();
		this.queryServerPanel.add(serverComboBox, strings[34]);

		final JLabel lblPort = new JLabel(Messages.get(strings[58], new Object[0]));
		this.queryServerPanel.add(lblPort, strings[25]);

		final JComboBox<String> portComboBox = new JComboBox<>();
		this.queryServerPanel.add(portComboBox, strings[39]);
	}

	private void buildButtonPanel() {
		this.buttonPanel = new JPanel();
		this.buttonPanel.setBorder(null);
		this.buttonPanel.setLayout(new MigLayout(strings[12], strings[51], strings[35]));

		final JPanel panel = new JPanel();
		this.buttonPanel.add(panel, strings[4]);
		panel.setLayout(new MigLayout(strings[12], strings[19], strings[32]));

		// Both buttons load their icon from this same source at size 16 and differ only in the
		// name entry, 54 for Cancel and 53 for OK.
		final String imageUrl = strings[50];
		final JButton cancelButton = new JButton(Messages.get(strings[20], new Object[0]));
		cancelButton.setActionCommand(strings[3]);
		cancelButton.setIcon(IconLoader.loadIcon(imageUrl, strings[54], 16));
		cancelButton.addActionListener(e -> cancel());
		panel.add(cancelButton, strings[57]);

		this.okButton = new JButton(Messages.get(strings[1], new Object[0]));
		this.okButton.setFont(new Font(strings[23], Font.BOLD, 11));
		this.okButton.setActionCommand(strings[26]);
		this.okButton.setIcon(IconLoader.loadIcon(imageUrl, strings[53], 16));
		this.okButton.addActionListener(e -> accept());
		panel.add(this.okButton, strings[5]);
	}

	private void refreshPanels() {
		FileResolver.getState();
		// Both mode panels are hidden first, and then only the one that matches selectedMode is
		// shown again below.
		this.enterKeyPanel.setVisible(false);
		this.queryServerPanel.setVisible(false);
		this.modePanel.setVisible(true);

		// On the first call nothing is selected yet, so the mode comes from the combo box's
		// initial item.
		if (this.selectedMode == null) {
			this.selectedMode = (ConnectionMode) this.modeComboBox.getSelectedItem();
		}

		// Nothing in this method enables OK again, so in QUERY_SERVER mode it stays disabled.
		this.okButton.setEnabled(false);
		this.enterKeyPanel.setVisible(ConnectionMode.ENTER_KEY == this.selectedMode);
		this.queryServerPanel.setVisible(ConnectionMode.QUERY_SERVER == this.selectedMode);

		if (ConnectionMode.QUERY_SERVER == this.selectedMode) {
			// the server query controls are shown but always disabled
			final Component[] components = this.queryServerPanel.getComponents();
			for (final Component component : components) {
				component.setEnabled(false);
			}
		}
		// Packing again lets the dialog shrink or grow to fit whichever panel is now visible.
		pack();
	}

	private void accept() {
		this.result = 0;
		setVisible(false);
		if (ConnectionMode.ENTER_KEY == this.selectedMode) {
			// In any other mode enteredKey keeps its earlier value, which is empty on a new
			// dialog.
			this.enteredKey = this.keyTextField.getText();
		}
	}

	/**
	 * The Escape keystroke and the Cancel button both call this method.
	 */
	final void cancel() {
		this.result = 2;
		setVisible(false);
	}

	// Decodes the obfuscated string table: two encoded blocks of length-prefixed chunks.
	static {
		// One slot for each chunk taken from the two blocks.
		final String[] decoded = new String[59];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Only the first chunk has the fixed length 13, and each later length is the character
		// stored just before its chunk.
		int chunkLength = '\r';
		int offset = -1;
		int salt = 3;
		boolean secondBlock = false;
		while (true) {
			// Offset starts at -1, so the first chunk covers 0 to 13. After it, offset is 13, the
			// length character sits there, and the next pass moves to 14 and reads that many
			// characters.
			offset++;
			if (data.isEmpty()) break;
			final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				final int key;
				// The key cycles with period 7 over the chunk position, so position 8 uses the
				// same key as position 1.
				switch (pos % 7) {
					case 0:
						key = 97;
						break;
					case 1:
						key = 127;
						break;
					case 2:
						key = 66;
						break;
					case 3:
						key = 106;
						break;
					case 4:
						key = 94;
						break;
					case 5:
						key = 25;
						break;
					default:
						key = 79;
						break;
				}
				// Each character is XORed with salt XOR key, and the salt is 3 in the first block
				// and 21 in the second.
				chars[pos] = (char) (chars[pos] ^ (salt ^ key));
				pos++;
			} while (pos < chars.length);
			// Interning makes equal entries share one String instance.
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			// While data remains, the next length is read. When the first block runs out, the
			// state is reset for the second block, and the loop ends after the second block runs
			// out.
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\r';
			offset = -1;
			salt = 21;
			secondBlock = true;
		}
		strings = decoded;
		// defaultKey is table entry 14, set only after the whole table exists.
		defaultKey = strings[14];
	}
	
}
