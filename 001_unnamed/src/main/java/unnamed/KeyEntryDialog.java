/*
 * Shows an application-modal dialog where the user picks a ConnectMode from a combo box and then
 * either types a key or sees a server panel with host, port and two combo boxes, all disabled. The
 * constructor sets up the window, builds the panels and then calls refreshFields, which reads the
 * current mode and shows only the matching panel. The OK button or Cancel (button or Escape)
 * stores an option code in result and hides the dialog, and callers then read getResult and
 * getKeyText. Layout constraints, labels, fonts and icon names all come from a table decoded in
 * the static initializer.
 */
package unnamed;

import java.awt.Component;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to choose a connect mode and enter a key.
 */
public class KeyEntryDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	JTextField keyField;
	private JPanel selectorPanel;
	private HeaderPanel banner;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JPanel keyPanel;
	private JPanel serverPanel;
	private JComboBox<ConnectMode> modeBox;
	JButton okButton;
	private ConnectMode mode = null;
	private static final String defaultKey;
	ActionListener escapeAction = event -> cancel();

	/**
	 * Starts as CANCEL_OPTION, so any way of closing that never reaches accept reports cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;
	/**
	 * Only accept overwrites this, and only in ENTER_KEY mode; in every other case it keeps its
	 * initial value.
	 */
	private String keyText = "";
	
	/**
	 * @return whether the dialog exited normally (OK) or not (anything else)
	 */
	public int getResult() {
		return result;
	}
	/**
	 * Holds the typed key only when getResult returned OK_OPTION while ENTER_KEY was selected.
	 */
	public String getKeyText() {
		return keyText;
	}
	
	public KeyEntryDialog(final Window parent) {
		// APPLICATION_MODAL blocks input to every other window of the application while the dialog
		// is shown.
		super(parent, ModalityType.APPLICATION_MODAL);
		initWindow(parent);
		buildMainPanel();
		// Must run last, because it reads modeBox and changes keyPanel, serverPanel and okButton,
		// which only exist after buildMainPanel.
		refreshFields();
	}
	/**
	 * Initialise the window - set up listeners, add header panel, etc.
	 */
	private void initWindow(final Window parent) {
		setResizable(false);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape call cancel whichever child component has the focus.
		rootPane.registerKeyboardAction(escapeAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		BufferedImage keyImg = IconLoader.loadImage(KeyEntryDialog.strings[2]);
		// The icon is set only when the image loads; otherwise the window keeps its default icon.
		if (keyImg != null) {
			this.setIconImage(keyImg);
		}
		addWindowListener(new WindowCloseListener2(this));
		setTitle(Messages.format(KeyEntryDialog.strings[36]));
		setSize(509, 339);
		getContentPane().setLayout(new MigLayout("", KeyEntryDialog.strings[43], KeyEntryDialog.strings[22]));

		banner = new HeaderPanel();
		getContentPane().add(banner, KeyEntryDialog.strings[40]);
		
		setLocationRelativeTo(parent);
		
		// pack resizes the window to its preferred size, so the size set just before is replaced.
		pack();
		
	}
	/**
	 * Build the main panel
	 */
	private void buildMainPanel() {
		mainPanel = new JPanel();
		mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(mainPanel, KeyEntryDialog.strings[51]);
		mainPanel.setLayout(new MigLayout("", KeyEntryDialog.strings[8], KeyEntryDialog.strings[49]));
		buildModePanel();
		buildButtonPanel();
		// buttonPanel is created inside buildButtonPanel, so it can only be added after that call.
		getContentPane().add(buttonPanel, KeyEntryDialog.strings[20]);
		// Makes Enter press okButton while that button is enabled.
		getRootPane().setDefaultButton(okButton);
	}
	private void buildModePanel() {
		selectorPanel = new JPanel();
		mainPanel.add(selectorPanel, KeyEntryDialog.strings[30]);
		selectorPanel.setLayout(new MigLayout(KeyEntryDialog.strings[57], KeyEntryDialog.strings[45], KeyEntryDialog.strings[10]));
		
		JLabel lblChooseMode = new JLabel(Messages.format(KeyEntryDialog.strings[47])); //$NON-NLS-1$
		selectorPanel.add(lblChooseMode, KeyEntryDialog.strings[34]);
		
		modeBox = new JComboBox<>();
		// Registered before the model is set; each selection stores the new mode and rebuilds the
		// visible fields.
		modeBox.addActionListener(e -> {mode = (ConnectMode)modeBox.getSelectedItem(); refreshFields(); });
		modeBox.setModel(new DefaultComboBoxModel<>(ConnectMode.values()));
		selectorPanel.add(modeBox, KeyEntryDialog.strings[5]);
		// Both the key and server panels are always added, and refreshFields hides whichever one
		// does not match the mode.
		buildKeyPanel();
		mainPanel.add(keyPanel, KeyEntryDialog.strings[31]);
		buildServerPanel();
		mainPanel.add(serverPanel, KeyEntryDialog.strings[11]);
	}
	private void buildKeyPanel() {
		keyPanel = new JPanel();
		keyPanel.setLayout(new MigLayout("", KeyEntryDialog.strings[41], KeyEntryDialog.strings[9]));
		JLabel lblName = new JLabel(Messages.format(KeyEntryDialog.strings[58])); //$NON-NLS-1$
		keyPanel.add(lblName, KeyEntryDialog.strings[35]);
		keyField = new JTextField();
		keyField.addFocusListener(new TextFieldFocusListener(this));
		keyField.getDocument().addDocumentListener(new KeyTextListener(this));
		keyField.setHorizontalAlignment(SwingConstants.CENTER);
		keyField.setText(KeyEntryDialog.strings[21]);
		keyField.setFont(new Font(KeyEntryDialog.strings[6], Font.PLAIN, 11));
		keyPanel.add(keyField, KeyEntryDialog.strings[55]);
		keyField.setColumns(10);
	}
	private void buildServerPanel() {
		serverPanel = new JPanel();
		serverPanel.setLayout(new MigLayout("", KeyEntryDialog.strings[15], KeyEntryDialog.strings[24]));
		JLabel lblHost = new JLabel(Messages.format(KeyEntryDialog.strings[16])); //$NON-NLS-1$
		serverPanel.add(lblHost, KeyEntryDialog.strings[37]);
		
		hostField = new JTextField();
		serverPanel.add(hostField, KeyEntryDialog.strings[56]);
		hostField.setColumns(10);
		
		JLabel lblPort = new JLabel(KeyEntryDialog.strings[18]); //$NON-NLS-1$
		serverPanel.add(lblPort, KeyEntryDialog.strings[23]);
		
		portField = new JTextField();
		portField.setHorizontalAlignment(SwingConstants.CENTER);
		portField.setText(KeyEntryDialog.strings[38]);
		portField.setColumns(10);
		serverPanel.add(portField, KeyEntryDialog.strings[50]);
		
		JLabel lblUsername = new JLabel(Messages.format(KeyEntryDialog.strings[25])); //$NON-NLS-1$
		serverPanel.add(lblUsername, KeyEntryDialog.strings[13]);
		
		JLabel lblNewLabel_1 = new JLabel(Messages.format(KeyEntryDialog.strings[26])); //$NON-NLS-1$
		serverPanel.add(lblNewLabel_1, KeyEntryDialog.strings[17]);
		
		JComboBox comboBox = new JComboBox();
		serverPanel.add(comboBox, KeyEntryDialog.strings[3]);
		
		JLabel lblDatabase = new JLabel(Messages.format(KeyEntryDialog.strings[1])); //$NON-NLS-1$
		serverPanel.add(lblDatabase, KeyEntryDialog.strings[4]);
		
		JComboBox comboBox_1 = new JComboBox();
		serverPanel.add(comboBox_1, KeyEntryDialog.strings[33]);
	}
	
	private void buildButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		buttonPanel.setLayout(new MigLayout(KeyEntryDialog.strings[0], KeyEntryDialog.strings[12], KeyEntryDialog.strings[7]));
		
		JPanel buttons = new JPanel();
		buttonPanel.add(buttons, KeyEntryDialog.strings[54]);
		buttons.setLayout(new MigLayout(KeyEntryDialog.strings[0], KeyEntryDialog.strings[53], KeyEntryDialog.strings[27]));
		final String SMALL = KeyEntryDialog.strings[29];
		JButton btnCancel = new JButton(Messages.format(KeyEntryDialog.strings[19])); //$NON-NLS-1$
		btnCancel.setActionCommand(KeyEntryDialog.strings[48]);
		btnCancel.setIcon(IconLoader.loadIcon(SMALL, KeyEntryDialog.strings[52], 16));
		btnCancel.addActionListener(event -> cancel());
		buttons.add(btnCancel, KeyEntryDialog.strings[46]);
		
		okButton = new JButton(Messages.format(KeyEntryDialog.strings[32])); //$NON-NLS-1$
		okButton.setFont(new Font(KeyEntryDialog.strings[44], Font.BOLD, 11));
		okButton.setActionCommand(KeyEntryDialog.strings[42]);
		okButton.setIcon(IconLoader.loadIcon(SMALL, KeyEntryDialog.strings[39], 16));
		okButton.addActionListener(event -> accept());
		buttons.add(okButton, KeyEntryDialog.strings[28]);
	}
	private JTextField hostField;
	private JTextField portField;
	/**
	 * Update the visibility and enabled state of various fields on screen.
	 */
	private void refreshFields() {
		// Before the panels are shown or hidden, this call loads values through Helpers.
		Helpers.loadValues();
		keyPanel.setVisible(false);
		serverPanel.setVisible(false);
		selectorPanel.setVisible(true);
		// mode stays null until the combo box fires, so on the first refresh it falls back to the
		// item selected now.
		if (mode==null) mode = (ConnectMode) modeBox.getSelectedItem();
		// OK is disabled again on every refresh, including each mode change.
		okButton.setEnabled(false);
		keyPanel.setVisible(mode == ConnectMode.ENTER_KEY);
		serverPanel.setVisible(mode == ConnectMode.QUERY_SERVER);
		// In server mode every child of serverPanel is disabled, labels included.
		if (mode == ConnectMode.QUERY_SERVER) {
			for (Component c : serverPanel.getComponents()) {
				c.setEnabled(false);
			}
		}
		// Repacks because the set of visible panels, and so the preferred size, may have changed.
		pack();
	}
	/**
	 * Close the dialog and report "OK" (OK_OPTION).
	 */
	private void accept() {
		result = JOptionPane.OK_OPTION;
		setVisible(false);
		// In any other mode keyText keeps its earlier value even though result becomes OK_OPTION.
		if (mode==ConnectMode.ENTER_KEY) {
			keyText = keyField.getText();
		}
	}
	/**
	 * Close the dialog and report "Cancel" (CANCEL_OPTION).
	 */
	final void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

	private static final String[] strings;
	// decodes the string table
	static {
		// Has 59 slots; j is the index of the next string to store.
		String[] localStrings = new String [59];
		int j = 0;
		String s = "";
		int i = s.length();
		char c2 = 5;
		int n = -1;
		int key = 46;
		boolean lastPart = false;
		while (true)
		{
			// n sits on the length character after the previous segment (or at -1 at the start),
			// so k is the first index of the next segment.
			int k = ++n;
			if (s.isEmpty()) break;
			char[] arrayOfChar = s.substring(k, k + c2).toCharArray();
			int i2 = 0;
			do
			{
				int i5;
				// The XOR mask cycles every 7 characters; the character at index 8 uses case 1,
				// because 8 % 7 = 1.
				switch (i2 % 7)
				{
				case 0:
					i5 = 1;
					break;
				case 1:
					i5 = 93;
					break;
				case 2:
					i5 = 111;
					break;
				case 3:
					i5 = 108;
					break;
				case 4:
					i5 = 114;
					break;
				case 5:
					i5 = 117;
					break;
				default: 
					i5 = 98;
				}
				// Each character is XORed with key ^ i5, so the same position decodes differently
				// in the two parts, which use keys 46 and 9.
				arrayOfChar[i2] = ((char)(arrayOfChar[i2] ^ (key ^ i5)));
				i2++;
			} while (i2 < arrayOfChar.length);
			localStrings[(j++)] = new String(arrayOfChar).intern();
			// For the first segment k is 0 and c2 is 5, so n becomes 5; the character at index 5
			// gives the next segment's length, and that segment starts at index 6.
			n += c2;
			if (n < i)
			{
				c2 = s.charAt(n);
				continue;
			}
			// The second part is processed at most once; once it runs out, lastPart ends the loop.
			if (lastPart)
			{
				break;
			}
			// the second part is decoded with another key
			s = "";
			i = s.length();
			c2 = 5;
			n = -1;
			key = 9;
			lastPart = true;
		}
		strings = localStrings;
		// Set only after the table has been assigned, so it reads a slot that the loop above
		// filled.
		defaultKey = strings[14];
	}
}
