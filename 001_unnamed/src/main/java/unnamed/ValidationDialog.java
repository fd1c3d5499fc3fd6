/*
 * Shows a modal dialog in which the user picks one of two modes with radio buttons. It lists in a
 * text pane which AppSettings entries report themselves as supported and which do not. Clicking
 * either radio button calls refreshResults, which rebuilds the pane through appendText and enables
 * OK. OK stores OK_OPTION and the chosen mode, while Cancel or Escape store CANCEL_OPTION; both
 * only hide the dialog. Because the modality is APPLICATION_MODAL, a caller reads getResult and
 * getMode after its setVisible(true) returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class ValidationDialog extends JDialog {
	private static final long serialVersionUID = -1385175209613859822L;
	public Style defaultStyle;
	public Style fontStyle;
	public Style errorStyle;
	/**
	 * Starts as CANCEL_OPTION, so hiding the dialog through the window's own close control reports
	 * a cancel.
	 */
	public int result = JOptionPane.CANCEL_OPTION;
	JRadioButton standardButton;
	JRadioButton advancedButton;
	private JPanel bottomPanel;
	private JPanel optionsPanel;
	private HeaderPanel headerPanel;
	private JButton okButton;
	private final ButtonGroup modeGroup = new ButtonGroup();
	public String message = "";
	/**
	 * Replaced by the constructor argument and again by acceptSelection; cancel leaves it as it
	 * is.
	 */
	private ColumnLevel mode = ColumnLevel.UNDEFINED;
	/**
	 * Registered below for Escape with WHEN_IN_FOCUSED_WINDOW, so Escape cancels whichever child
	 * has focus.
	 */
	ActionListener escapeListener = event -> cancel();
	private JTextPane textPane;
	private JScrollPane scrollPane;

	public ValidationDialog(JDialog parentDialog, ColumnLevel mode) {
		super(parentDialog, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeListener,
				keyStroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ValidationDialog.class.getResource(strings[15])));
		this.mode = mode;
		addWindowListener(new DialogOpenedListener(this, mode));

		setTitle(strings[9]);
		setSize(380, 407);
		getContentPane().setLayout(new MigLayout("", strings[30], strings[31]));
		{
			headerPanel = new HeaderPanel(false);
			getContentPane().add(headerPanel, strings[21]);
		}
		optionsPanel = new JPanel();
		optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(optionsPanel, strings[10]);
		optionsPanel.setLayout(new MigLayout("", strings[40], strings[33]));
		{
			standardButton = new JRadioButton(strings[14]);
			standardButton.setFont(new Font(strings[7], Font.PLAIN, 12));
			standardButton.addActionListener(event -> refreshResults());
			modeGroup.add(standardButton);
			// setSelected fires no ActionEvent, so refreshResults does not run here and the pane
			// keeps its initial text until the user clicks a button.
			standardButton.setSelected(true);
			optionsPanel.add(standardButton, strings[34]);
		}
		{
			advancedButton = new JRadioButton(strings[17]);
			advancedButton.setFont(new Font(strings[11], Font.PLAIN, 12));
			advancedButton.addActionListener(event -> refreshResults());
			modeGroup.add(advancedButton);
			optionsPanel.add(advancedButton, strings[29]);
		}
		String[] context = RuntimeContext.current();
		bottomPanel = new JPanel();
		bottomPanel.setBorder(null);
		getContentPane().add(bottomPanel, strings[41]);
		bottomPanel.setLayout(new MigLayout(strings[19], strings[20], strings[38]));
		{
			JPanel buttonPane = new JPanel();
			bottomPanel.add(buttonPane, strings[25]);
			buttonPane.setLayout(new MigLayout(strings[5], strings[4], strings[42]));
			{
				JButton cancelButton = new JButton(strings[35]);
				cancelButton.setActionCommand(strings[36]);
				cancelButton.setIcon(IconLoader.loadIcon(strings[37], strings[39], 16));
				cancelButton.addActionListener(event -> cancel());
				buttonPane.add(cancelButton, strings[16]);
			}
			{
				okButton = new JButton(strings[22]);
				okButton.setFont(new Font(strings[11], Font.BOLD, 11));
				okButton.setActionCommand(strings[13]);
				okButton.setIcon(IconLoader.loadIcon(strings[12], strings[26], 16));
				okButton.addActionListener(event -> acceptSelection());

				// default button
				getRootPane().setDefaultButton(okButton);

				buttonPane.add(okButton, strings[27]);
			}
		}
		{
			scrollPane = new JScrollPane();
			getContentPane().add(scrollPane, strings[18]);
			{
				textPane = new JTextPane();
				scrollPane.setViewportView(textPane);
				textPane.setText(strings[32]);
			}
		}
		// pack replaces the 380 by 407 size set earlier with the layout's preferred size, and
		// centring must follow it.
		pack();
		setLocationRelativeTo(parentDialog);
		// Styles chain: errorStyle inherits from fontStyle, which inherits from the pane's default
		// style; only errorStyle adds a red foreground.
		defaultStyle = textPane.getStyle(strings[6]);
		fontStyle = textPane.addStyle(strings[23], defaultStyle);
		StyleConstants.setFontFamily(this.fontStyle, strings[8]);
		errorStyle = textPane.addStyle(strings[0], fontStyle);
		StyleConstants.setForeground(this.errorStyle, Color.RED);
		// The context is fetched before the layout is built but checked only after the styles
		// exist.
		if (context == null) {
			ContextErrors.report(new int[2]);
		}
	}

	final void refreshResults(){
		// Clears the pane and writes two headings, the supported settings one per line, a blank
		// line, two more headings, then the unsupported ones. values() is walked twice, so each
		// setting appears in exactly one section; with A supported and B not, A lands in the first
		// section and B in the second.
		Document doc = textPane.getDocument();
		try {
			doc.remove(0, doc.getLength());
		} catch (BadLocationException e) {
			// A failed clear is only logged at debug level, and the text is still appended.
			AppLog.logger.debug(AppLog.formatException(e));
		}
		appendText(strings[3]);
		appendText(strings[1]);

		for(AppSettings setting : AppSettings.values()){
			if(setting.isSupported()){
				appendText(setting.getDisplayName() + "\n");
			}
		}
		appendText("\n");
		appendText(strings[28]);
		appendText(strings[2]);
		for(AppSettings setting : AppSettings.values()){
			if(!setting.isSupported()){
				appendText(setting.getDisplayName() + "\n");
			}
		}
		okButton.setEnabled(true);
	}

	/**
	 * Moves the caret to the end so that replaceSelection, with no selection, inserts there. It
	 * then scrolls to the rectangle of the new end offset.
	 */
	public void appendText(String msg) {
		try {
			Document doc = textPane.getDocument();
			textPane.setCaretPosition(doc.getLength());
			textPane.replaceSelection(msg);
			Rectangle caretCoords = textPane.modelToView(doc.getLength());
			// modelToView can return null before the pane is laid out, so scrolling is skipped
			// then.
			if (caretCoords != null)
				textPane.scrollRectToVisible(caretCoords);
		}
		catch(BadLocationException e) {
			System.out.println(strings[24] + e);
		}
	}

	private void acceptSelection() {
		result = JOptionPane.OK_OPTION;
		setVisible(false);
		message = "";
		// Any state other than the standard button being selected maps to EDFAVANCEE.
		mode = standardButton.isSelected() ? ColumnLevel.EDFSTANDARD : ColumnLevel.EDFAVANCEE;
	}

	/**
	 * Leaves mode untouched, so getMode then returns the constructor value.
	 */
	final void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

	public int getResult() {
		return result;
	}

	public ColumnLevel getMode() {
		return mode;
	}

	/**
	 * Holds 43 entries, filled in two passes by the initializer below.
	 */
	private static final String[] strings;

	// Decodes the obfuscated string table, stored in two blocks with different keys
	static {
		String[] decoded = new String[43];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Uses the same run scheme per block: the first block starts with a 10-char run and key
		// 79, each later run being preceded by its length char.
		char chunkLength = '\n';
		int position = -1;
		int key = 79;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: {
						mask = 105;
						break;
					}
					case 1: {
						mask = 77;
						break;
					}
					case 2: {
						mask = 92;
						break;
					}
					case 3: {
						mask = 70;
						break;
					}
					case 4: {
						mask = 31;
						break;
					}
					case 5: {
						mask = 23;
						break;
					}
					default: {
						mask = 50;
						break;
					}
				}
				// For the first char of the first block the XOR value is 79 ^ 105 = 38.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// When the current block is exhausted, control falls through to the switch to the
			// second block, or stops if that block is already done.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block starts with a 28-char run and key 104. count is not reset, so its
			// entries follow those of the first block in the array.
			data = "";
			dataLength = data.length();
			chunkLength = '\u001c';
			position = -1;
			key = 104;
			lastBlock = true;
		}
		strings = decoded;
	}
}
