package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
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

public class ModeDialog extends JDialog {
	private static final long serialVersionUID = -1385175209613859822L;

	public Style baseStyle;
	public Style fontStyle;
	public Style redStyle;

	JRadioButton standardRadio;
	JRadioButton advancedRadio;

	private JPanel buttonPanel;
	private JPanel radioPanel;
	private HeaderPanel headerPanel;
	private JButton okButton;
	// 0 = confirmed, 2 = cancelled
	public int result = 2;
	private final ButtonGroup modeGroup = new ButtonGroup();
	public String pendingText = "";
	private Edition mode = Edition.UNDEFINED;

	ActionListener escapeListener;

	private JTextPane outputPane;
	private JScrollPane scrollPane;
	public ModeDialog(JDialog parent, Edition mode) {
		super(parent, ModalityType.APPLICATION_MODAL);
		String[] flowState = FlowState.current();
		this.escapeListener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		};
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(this.escapeListener, keyStroke, 2);

		setIconImage(Toolkit.getDefaultToolkit().getImage(ModeDialog.class.getResource(strings[0])));
		this.mode = mode;
		addWindowListener(new DialogOpenedListener(this, mode));
		setTitle(strings[42]);
		setSize(380, 407);
		getContentPane().setLayout(new MigLayout("", strings[8], strings[12]));

		this.headerPanel = new HeaderPanel(false);
		getContentPane().add(this.headerPanel, strings[32]);

		this.radioPanel = new JPanel();
		this.radioPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(this.radioPanel, strings[34]);
		this.radioPanel.setLayout(new MigLayout("", strings[16], strings[37]));

		this.standardRadio = new JRadioButton(strings[9]);
		this.standardRadio.setFont(new Font(strings[35], Font.PLAIN, 12));
		this.standardRadio.addActionListener(e -> refreshLog());
		this.modeGroup.add(this.standardRadio);
		this.standardRadio.setSelected(true);
		this.radioPanel.add(this.standardRadio, strings[6]);

		this.advancedRadio = new JRadioButton(strings[21]);
		this.advancedRadio.setFont(new Font(strings[13], Font.PLAIN, 12));
		this.advancedRadio.addActionListener(e -> refreshLog());
		this.modeGroup.add(this.advancedRadio);
		this.radioPanel.add(this.advancedRadio, strings[18]);


		this.buttonPanel = new JPanel();
		this.buttonPanel.setBorder(null);
		getContentPane().add(this.buttonPanel, strings[38]);
		this.buttonPanel.setLayout(new MigLayout(strings[20], strings[36], strings[40]));

		JPanel componentPanel = new JPanel();
		this.buttonPanel.add(componentPanel, strings[27]);
		componentPanel.setLayout(new MigLayout(strings[24], strings[26], strings[41]));

		JButton cancelButton = new JButton(strings[28]);
		cancelButton.setActionCommand(strings[5]);
		cancelButton.setIcon(IconLoader.loadIcon(strings[1], strings[22], 16));
		cancelButton.addActionListener(e -> cancel());
		componentPanel.add(cancelButton, strings[11]);

		this.okButton = new JButton(strings[14]);
		this.okButton.setFont(new Font(strings[13], Font.BOLD, 11));
		this.okButton.setActionCommand(strings[33]);
		this.okButton.setIcon(IconLoader.loadIcon(strings[19], strings[23], 16));
		this.okButton.addActionListener(e -> confirm());
		getRootPane().setDefaultButton(this.okButton);
		componentPanel.add(this.okButton, strings[25]);

		this.scrollPane = new JScrollPane();
		getContentPane().add(this.scrollPane, strings[15]);

		this.outputPane = new JTextPane();
		this.scrollPane.setViewportView(this.outputPane);
		this.outputPane.setText(strings[30]);
		pack();
		setLocationRelativeTo(parent);
		this.baseStyle = this.outputPane.getStyle(strings[3]);
		this.fontStyle = this.outputPane.addStyle(strings[4], this.baseStyle);
		StyleConstants.setFontFamily(this.fontStyle, strings[31]);
		this.redStyle = this.outputPane.addStyle(strings[17], this.fontStyle);
		StyleConstants.setForeground(this.redStyle, Color.RED);
		if (flowState == null) {
			Diagnostics.record(new int[3]);
		}
	}

	final void refreshLog()
	{
		FlowState.current();
		Document doc = this.outputPane.getDocument();
		try
		{
			doc.remove(0, doc.getLength());
		} catch (BadLocationException e) {
			AppLog.LOGGER.debug(AppLog.stackTrace(e));
		}
		appendText(strings[29]);
		appendText(strings[2]);
		for (Feature feature : Feature.values()) {
			if (feature.isIncluded()) {
				appendText(feature.getDescription() + "\n");
			}
		}
		appendText("\n");
		appendText(strings[7]);
		appendText(strings[10]);
		for (Feature feature : Feature.values()) {
			if (!(feature.isIncluded())) {
				appendText(feature.getDescription() + "\n");
			}
		}
		this.okButton.setEnabled(true);
	}

	public void appendText(String text)
	{
		try {
			Document doc = this.outputPane.getDocument();
			this.outputPane.setCaretPosition(doc.getLength());
			this.outputPane.replaceSelection(text);
			Rectangle rect = this.outputPane.modelToView(doc.getLength());
			if (rect != null)
				this.outputPane.scrollRectToVisible(rect);
		} catch (BadLocationException e) {
			System.out.println(strings[39] + e);
		}
	}

	private void confirm(){
		this.result = 0;
		setVisible(false);

		this.pendingText = "";
		this.mode = this.standardRadio.isSelected() ? Edition.EDFSTANDARD : Edition.EDFAVANCEE;
	}

	final void cancel() {
		this.result = 2;
		setVisible(false);
	}

	public int getResult() {
		return this.result;
	}

	public Edition getMode() {
		return this.mode;
	}

	// Reads a packed table of length-prefixed segments, decoding each with the given key
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int segmentLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			if (packed.isEmpty()) return count;
			target[count++] = decode(packed.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= packed.length()) {
				return count;
			}
			segmentLength = packed.charAt(position);
		}
	}

	private static String decode(String segment, int key){
		char[] c = segment.toCharArray();
		int k = 0;
		do {
			c[k] ^= key ^ ((k % 7 == 0) ? '-' : ((k % 7 == 1) ? 'h' : ((k % 7 == 2) ? '\021' : ((k % 7 == 3) ? 's' : (k % 7 == 4) ? 's' : ((k % 7 == 5) ? '\'' : '\'')))));
			k++;
		} while (k < c.length);
		return new String(c).intern();
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[43];
		int count = unpack("", '*', 7, decoded, 0);
		unpack("", '\u0007', 10, decoded, count);
		strings = decoded;
	}
}
