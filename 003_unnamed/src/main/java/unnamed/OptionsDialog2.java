/*
 * A modal Swing dialog for editing one Options instance through check boxes, spinners, a text
 * field and a radio group, laid out with MigLayout. Every caption, tooltip and layout constraint
 * is read by index from a static string table that is built once when the class loads. The
 * constructor builds and wires the controls, then calls loadOptions to copy Options fields into
 * them. OK runs saveOptions to copy them back and hide the dialog, while Cancel and Escape only
 * hide it; the main toggle's listener, however, writes into options as soon as it is clicked.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class OptionsDialog2 extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by the Escape key binding in the constructor and matches the Cancel button, so both
	 * close the dialog without running saveOptions.
	 */
	ActionListener cancelListener = (ActionEvent e) -> hideDialog();
	private final JPanel mainPanel = new JPanel();
	/**
	 * Created in the constructor and never replaced; the controls load from it and save into this
	 * same object.
	 */
	private Options options;
	private JCheckBox flagOneBox;
	private JCheckBox flagTwoBox;
	private JCheckBox flagFiveBox;
	private JPanel groupPanel;
	private JPanel secondGroupPanel;
	private JSpinner thresholdSpinner;
	private JCheckBox extraBox;
	private JCheckBox flagThreeBox;
	private JCheckBox flagFourBox;
	private JCheckBox flagSixBox;
	private JCheckBox flagSevenBox;
	private JSpinner sizeSpinner;
	private JCheckBox disabledBox;
	private JSpinner sizeTwoSpinner;
	private JCheckBox flagEightBox;
	private JCheckBox mainToggleBox;
	private JCheckBox flagNineBox;
	private JCheckBox flagTenBox;
	private JCheckBox flagElevenBox;
	private JCheckBox flagTwelveBox;
	private JCheckBox outputBox;
	private JTextField textField;
	private JLabel label;
	private JCheckBox flagThirteenBox;
	private JCheckBox flagFourteenBox;
	private JPanel optionsPanel;
	private JRadioButton radioOne;
	private JRadioButton radioTwo;
	private JLabel labelTwo;
	private JRadioButton radioThree;
	private JRadioButton radioFour;
	private final ButtonGroup radioGroup = new ButtonGroup();
	private JCheckBox flagFifteenBox;
	private JSpinner spinnerK;
	private JCheckBox flagSixteenBox;
	private JSpinner spinnerM;
	private JLabel labelN;
	private JSpinner spinnerO;
	private JCheckBox flagSeventeenBox;
	private JLabel labelQ;
	private JSpinner spinnerR;
	private JCheckBox flagEighteenBox;
	private JCheckBox flagNineteenBox;
	private JSpinner spinnerU;
	/**
	 * Filled once by the static initializer below; the constructor and buildTooltip read entries
	 * only by fixed index, so the order of entries must not change.
	 */
	private static final String[] labels;

	// Decodes the encoded UI string table.
	static {
		// The array has a fixed 143 slots and count marks the next free one, so the two blocks
		// together must yield no more than 143 segments or the store throws
		// ArrayIndexOutOfBoundsException.
		String[] decoded = new String[143];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Only the first segment's length is given here; each later length is read from the data
		// as a char value.
		int partLength = 14;
		// Starts at -1 because each pass increments pos before reading, which also steps over the
		// length char that precedes every later segment; the first segment starts at index 0.
		int pos = -1;
		int key = 108;
		boolean secondBlock = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask depends on the char's position within its segment and repeats every 7
				// chars; for example, index 8 uses 8 % 7 = 1, so mask 86.
				switch (index % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 7;
					break;
				}
				// Each char is XORed with key ^ mask; in the first block, index 0 uses 108 ^ 127 =
				// 19, and in the second block 36 ^ 127 = 91.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			// If data remains, the char just past this segment gives the next segment's length,
			// and the next pass's increment skips over it.
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			// After the first block runs out, the state is reset for a second block with key 36
			// and a first segment of length 19; running out a second time ends the loop.
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = 19;
			pos = -1;
			key = 36;
			secondBlock = true;
		}
		// The static final field is assigned only after the whole table is built.
		labels = decoded;
	}

	/**
	 * Returns the dialog's own Options object, so the caller sees every change written into it,
	 * including any made by the main toggle before a Cancel.
	 */
	public Options getOptions() {
		return options;
	}

	/**
	 * Create the dialog.
	 */
	public OptionsDialog2(Window window) {
		// Application-modal, so setVisible(true) blocks the caller until one of the hide paths
		// calls setVisible(false).
		super(window, Dialog.ModalityType.APPLICATION_MODAL);
		this.options = new Options();
		addComponentListener(new OptionsBoundsListener(this));

		KeyStroke strokeK = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever control has focus.
		getRootPane().registerKeyboardAction(cancelListener, strokeK, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setBounds(100, 100, 642, 779);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, labels[30]);
		mainPanel.setLayout(new MigLayout(labels[125], labels[53], labels[0]));

		groupPanel = new JPanel();
		groupPanel.setBorder(new TitledBorder(UIManager.getBorder(labels[137]), labels[102], TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(groupPanel, labels[101]);
		groupPanel.setLayout(new MigLayout("", labels[16], labels[48]));

		mainToggleBox = new JCheckBox(labels[37]);
		mainToggleBox.setToolTipText(labels[18]);
		// When selected, this disables ten controls, clears ten Options flags (including o, whose
		// box stays enabled), then returns; when cleared, it re-enables them and copies the
		// current box states, plus r, e, c and b, into options. Field d is written only here, and
		// neither loadOptions nor saveOptions sets this box or d.
		mainToggleBox.addActionListener((ActionEvent e) -> {
			this.options.d = mainToggleBox.isSelected();
			flagOneBox.setEnabled(!options.d);
			flagTwoBox.setEnabled(!options.d);
			flagFiveBox.setEnabled(!options.d);
			flagThreeBox.setEnabled(!options.d);
			flagFourBox.setEnabled(!options.d);
			flagSixBox.setEnabled(!options.d);
			flagSevenBox.setEnabled(!options.d);
			flagNineBox.setEnabled(!options.d);
			flagTwelveBox.setEnabled(!options.d);
			outputBox.setEnabled(!options.d);
			if (options.d) {
				this.options.f = false;
				this.options.g = false;
				this.options.h = false;
				this.options.k = false;
				this.options.l = false;
				this.options.m = false;
				this.options.o = false;
				this.options.p = false;
				this.options.q = false;
				this.options.n = false;
				return;
			}
			this.options.f = flagOneBox.isSelected();
			this.options.g = flagTwoBox.isSelected();
			this.options.h = outputBox.isSelected();
			this.options.k = flagFiveBox.isSelected();
			this.options.n = flagTwelveBox.isSelected();
			this.options.l = flagThreeBox.isSelected();
			this.options.m = flagFourBox.isSelected();
			this.options.o = flagTenBox.isSelected();
			this.options.p = flagSixBox.isSelected();
			this.options.q = flagNineBox.isSelected();
			this.options.r = flagElevenBox.isSelected();
			this.options.e = flagFourteenBox.isSelected();
			this.options.c = flagSeventeenBox.isSelected();
			this.options.b = flagEighteenBox.isSelected();
		});
		groupPanel.add(mainToggleBox, labels[23]);

		flagFourteenBox = new JCheckBox(labels[3]);
		flagFourteenBox.setToolTipText(labels[111]);
		groupPanel.add(flagFourteenBox, labels[131]);

		flagThreeBox = new JCheckBox(labels[77]);
		groupPanel.add(flagThreeBox, labels[32]);

		flagOneBox = new JCheckBox(labels[86]);
		flagOneBox.setForeground(new Color(25, 25, 112));
		flagOneBox.setToolTipText(labels[94]);
		groupPanel.add(flagOneBox, labels[84]);

		flagTwoBox = new JCheckBox(labels[34]);
		groupPanel.add(flagTwoBox, labels[25]);
		// Defaults set here matter only for controls that loadOptions skips, because loadOptions
		// runs last and overwrites the rest, this box included.
		flagTwoBox.setSelected(true);

		flagSeventeenBox = new JCheckBox(labels[8]);
		// The tooltip text is joined from four entries, then wrapped in a fixed prefix and suffix
		// by buildTooltip.
		String sxbar = labels[28] + labels[87];
		sxbar += labels[114];
		sxbar += labels[26];
		flagSeventeenBox.setToolTipText(buildTooltip(sxbar));
		flagSeventeenBox.setSelected(false);
		groupPanel.add(flagSeventeenBox, labels[103]);

		flagEighteenBox = new JCheckBox(labels[68]);
		flagEighteenBox.setToolTipText(labels[107]);
		flagEighteenBox.setSelected(false);
		groupPanel.add(flagEighteenBox, labels[42]);

		optionsPanel = new JPanel();
		optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		groupPanel.add(optionsPanel, labels[95]);
		optionsPanel.setLayout(new MigLayout("", labels[73], labels[127]));

		outputBox = new JCheckBox(labels[100]);
		optionsPanel.add(outputBox, labels[120]);
		outputBox.setSelected(true);

		textField = new JTextField();
		optionsPanel.add(textField, labels[9]);
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		textField.setText(labels[65]);
		textField.setColumns(10);

		labelTwo = new JLabel(labels[22]);
		optionsPanel.add(labelTwo, labels[109]);

		radioOne = new JRadioButton(labels[49]);
		radioGroup.add(radioOne);
		optionsPanel.add(radioOne, labels[15]);

		radioTwo = new JRadioButton(labels[19]);
		radioGroup.add(radioTwo);
		// Only one button in radioGroup can be selected at a time; radioTwo is the default, and
		// saveOptions maps it to an angle of 0.
		radioTwo.setSelected(true);
		optionsPanel.add(radioTwo, labels[66]);

		radioThree = new JRadioButton(labels[11]);
		radioGroup.add(radioThree);
		optionsPanel.add(radioThree, labels[69]);

		radioFour = new JRadioButton(labels[71]);
		radioGroup.add(radioFour);
		optionsPanel.add(radioFour, labels[21]);

		flagFiveBox = new JCheckBox(labels[5]);
		flagFiveBox.setSelected(true);
		groupPanel.add(flagFiveBox, labels[58]);

		flagTwelveBox = new JCheckBox(labels[14]);
		flagTwelveBox.setForeground(Color.BLACK);
		groupPanel.add(flagTwelveBox, labels[38]);

		flagFourBox = new JCheckBox(labels[13]);
		flagFourBox.setToolTipText(labels[50]);
		flagFourBox.setSelected(true);
		groupPanel.add(flagFourBox, labels[1]);

		flagTenBox = new JCheckBox(labels[12]);
		flagTenBox.setForeground(Color.BLACK);
		flagTenBox.setToolTipText(labels[118]);
		groupPanel.add(flagTenBox, labels[128]);

		flagSixBox = new JCheckBox(labels[27]);
		flagSixBox.setToolTipText(labels[17]);
		groupPanel.add(flagSixBox, labels[33]);

		flagSixteenBox = new JCheckBox(labels[46]);
		// Starts disabled; saveOptions stores spinnerM's value in options.C only while this box is
		// selected, and -1 otherwise.
		flagSixteenBox.setEnabled(false);
		flagSixteenBox.setToolTipText(labels[60]);
		groupPanel.add(flagSixteenBox, labels[91]);

		flagNineteenBox = new JCheckBox(labels[99]);
		flagNineteenBox.setToolTipText(labels[140]);
		flagNineteenBox.setEnabled(false);
		groupPanel.add(flagNineteenBox, labels[44]);

		flagSevenBox = new JCheckBox(labels[82]);
		flagSevenBox.setToolTipText(labels[39]);
		groupPanel.add(flagSevenBox, labels[133]);

		sizeSpinner = new JSpinner();
		// Holds values from 512 to 4096 in steps of 512 and starts at 512; loadOptions then
		// replaces the value with options.t.
		sizeSpinner.setModel(new SpinnerNumberModel(512, 512, 4096, 512));
		sizeSpinner.setToolTipText(labels[96]);
		groupPanel.add(sizeSpinner, labels[113]);

		flagNineBox = new JCheckBox(labels[85]);
		flagNineBox.setForeground(new Color(25, 25, 112));
		// setSelected fires no ActionEvent, so this listener runs only on user clicks; after
		// loadOptions sets the box, flagThirteenBox keeps the disabled state it is given below.
		flagNineBox.addActionListener((ActionEvent e) -> flagThirteenBox.setEnabled(flagNineBox.isSelected()));
		flagNineBox.setToolTipText(labels[116]);
		flagNineBox.setSelected(true);
		groupPanel.add(flagNineBox, labels[79]);

		flagThirteenBox = new JCheckBox(labels[35]);
		flagThirteenBox.setEnabled(false);
		flagThirteenBox.setSelected(false);
		groupPanel.add(flagThirteenBox, labels[122]);

		flagElevenBox = new JCheckBox(labels[78]);
		flagElevenBox.setForeground(new Color(25, 25, 112));
		groupPanel.add(flagElevenBox, labels[92]);

		label = new JLabel(labels[142]);
		label.setForeground(new Color(25, 25, 112));
		groupPanel.add(label, labels[117]);

		flagFifteenBox = new JCheckBox(labels[63]);
		flagFifteenBox.setToolTipText(labels[112]);
		groupPanel.add(flagFifteenBox, labels[64]);

		spinnerK = new JSpinner();
		// The null maximum leaves the value unbounded above, with a minimum of 0, a start of 74
		// and a step of 1; saveOptions stores it in options.B.
		spinnerK.setModel(new SpinnerNumberModel(Integer.valueOf(74), Integer.valueOf(0), null, Integer.valueOf(1)));
		spinnerK.setToolTipText(labels[29]);
		groupPanel.add(spinnerK, labels[90]);

		spinnerM = new JSpinner();
		spinnerM.setEnabled(false);
		// Ranges from 2048 to 32768 in steps of 1024 and starts at the maximum; it is read only
		// through the flagSixteenBox check in saveOptions.
		spinnerM.setModel(new SpinnerNumberModel(32768, 2048, 32768, 1024));
		spinnerM.setToolTipText(labels[126]);
		groupPanel.add(spinnerM, labels[24]);

		labelN = new JLabel(labels[74]);
		groupPanel.add(labelN, labels[6]);

		spinnerO = new JSpinner();
		// Limited to 0 to 255 in steps of 1; it is loaded from and saved to options.u.
		spinnerO.setModel(new SpinnerNumberModel(255, 0, 255, 1));
		spinnerO.setToolTipText(labels[81]);
		groupPanel.add(spinnerO, labels[20]);

		// Uses the default JSpinner number model; nothing in this class reads its value.
		spinnerU = new JSpinner();
		spinnerU.setEnabled(false);
		spinnerU.setToolTipText(labels[40]);
		groupPanel.add(spinnerU, labels[124]);

		secondGroupPanel = new JPanel();
		secondGroupPanel.setBorder(new TitledBorder(UIManager.getBorder(labels[54]), labels[7], TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(secondGroupPanel, labels[139]);
		secondGroupPanel.setLayout(new MigLayout("", labels[4], labels[123]));

		flagEightBox = new JCheckBox(labels[36]);
		flagEightBox.setSelected(true);
		secondGroupPanel.add(flagEightBox, labels[31]);

		extraBox = new JCheckBox(labels[141]);
		extraBox.setSelected(true);
		secondGroupPanel.add(extraBox, labels[93]);

		thresholdSpinner = new JSpinner();
		thresholdSpinner.setToolTipText(labels[45]);
		// Ranges from 1024 to 20480 in steps of 1024 and starts at 4096; it is loaded from and
		// saved to options.y.
		thresholdSpinner.setModel(new SpinnerNumberModel(4096, 1024, 20480, 1024));
		secondGroupPanel.add(thresholdSpinner, labels[134]);

		disabledBox = new JCheckBox(labels[43]);
		disabledBox.setEnabled(false);
		disabledBox.setSelected(true);
		secondGroupPanel.add(disabledBox, labels[56]);

		sizeTwoSpinner = new JSpinner();
		sizeTwoSpinner.setEnabled(false);
		// Ranges from 512 to 4096 in steps of 512; it starts disabled, and nothing in this class
		// reads it.
		sizeTwoSpinner.setModel(new SpinnerNumberModel(1024, 512, 4096, 512));
		sizeTwoSpinner.setToolTipText(labels[105]);
		secondGroupPanel.add(sizeTwoSpinner, labels[72]);

		labelQ = new JLabel(labels[106]);
		secondGroupPanel.add(labelQ, labels[59]);

		spinnerR = new JSpinner();
		// Ranges from 4096 to 16384 in steps of 512; it is loaded from and saved to options.v.
		spinnerR.setModel(new SpinnerNumberModel(8192, 4096, 16384, 512));
		spinnerR.setToolTipText(labels[129]);
		secondGroupPanel.add(spinnerR, labels[132]);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, labels[61]);

		JButton okButton = new JButton(labels[119]);
		okButton.addActionListener((ActionEvent e) -> saveOptions());
		okButton.setActionCommand(labels[108]);
		buttonPane.add(okButton);
		// Makes Enter trigger OK, so Enter saves while Escape discards.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton(labels[83]);
		cancelButton.addActionListener((ActionEvent e) -> hideDialog());
		cancelButton.setActionCommand(labels[62]);
		buttonPane.add(cancelButton);

		// Must come last: loadOptions dereferences every control it fills, and those are null
		// until built above.
		loadOptions();
	}

	/**
	 * Loads the options into the controls for display.
	 */
	final void loadOptions() {
		// Copies only part of Options: r, s, z, B, i and C are not pushed into their controls, so
		// those controls keep their constructor defaults. Being final, the method cannot be
		// overridden while the constructor calls it.
		flagOneBox.setSelected(options.f);
		flagTwoBox.setSelected(options.g);
		outputBox.setSelected(options.h);
		textField.setText(options.j);
		flagFiveBox.setSelected(options.k);
		flagTwelveBox.setSelected(options.n);
		flagThreeBox.setSelected(options.l);
		flagFourBox.setSelected(options.m);
		flagTenBox.setSelected(options.o);
		flagSixBox.setSelected(options.p);
		sizeSpinner.setValue(options.t);
		spinnerR.setValue(options.v);
		flagSeventeenBox.setSelected(options.c);
		flagEighteenBox.setSelected(options.b);
		flagNineBox.setSelected(options.q);
		flagFifteenBox.setSelected(options.A);
		spinnerO.setValue(options.u);
		flagEightBox.setSelected(options.w);
		extraBox.setSelected(options.x);
		thresholdSpinner.setValue(options.y);
		flagFourteenBox.setSelected(options.e);
	}

	// updates the options object to mimic the toggles
	private void saveOptions() {
		// Writes every saved control back into options, even ones the main toggle left disabled; d
		// is not written here.
		options.f = flagOneBox.isSelected();
		options.g = flagTwoBox.isSelected();
		options.h = outputBox.isSelected();
		options.j = textField.getText();
		options.k = flagFiveBox.isSelected();
		options.n = flagTwelveBox.isSelected();
		options.l = flagThreeBox.isSelected();
		options.m = flagFourBox.isSelected();
		options.o = flagTenBox.isSelected();
		options.p = flagSixBox.isSelected();
		options.c = flagSeventeenBox.isSelected();
		options.b = flagEighteenBox.isSelected();
		options.s = flagSevenBox.isSelected();
		// getValue returns Object, and the cast unboxes it as an Integer, which holds because each
		// model here was built from int values.
		options.t = (int) sizeSpinner.getValue();
		options.v = (int) spinnerR.getValue();
		options.q = flagNineBox.isSelected();
		options.z = flagThirteenBox.isSelected();
		options.A = flagFifteenBox.isSelected();
		options.B = (int) spinnerK.getValue();
		options.u = (int) spinnerO.getValue();
		options.r = flagElevenBox.isSelected();
		options.w = flagEightBox.isSelected();
		options.x = extraBox.isSelected();
		options.y = (int) thresholdSpinner.getValue();
		options.e = flagFourteenBox.isSelected();
		// Reset to 0 first, so radioTwo, which none of the checks below matches, yields 0;
		// radioOne gives -π/2 (about -1.571), radioThree π/2 and radioFour π. At most one check
		// can match because the buttons share a group.
		options.i = 0;
		if (radioOne.isSelected()) {
			options.i = -Math.PI / 2;
		}
		if (radioThree.isSelected()) {
			options.i = Math.PI / 2;
		}
		if (radioFour.isSelected()) {
			options.i = Math.PI;
		}
		options.C = flagSixteenBox.isSelected() ? (int) spinnerM.getValue() : -1;
		// Hiding the dialog ends the modal wait in the caller, which then reads the result through
		// getOptions.
		setVisible(false);
	}

	/**
	 * Leaves options untouched, apart from whatever the main toggle listener has already written.
	 */
	private void hideDialog() {
		setVisible(false);
	}

	/**
	 * Builds the result from 22 fixed entries, then the argument, then 3 more fixed entries, so
	 * the output differs only by the argument; flagSeventeenBox's tooltip is its only caller.
	 */
	private static String buildTooltip(String sxbar) {
		String sxbar1 = "";
		sxbar1 += labels[41];
		sxbar1 += labels[110];
		sxbar1 += labels[80];
		sxbar1 += labels[10];
		sxbar1 += labels[51];
		sxbar1 += labels[55];
		sxbar1 += labels[97];
		sxbar1 += labels[136];
		sxbar1 += labels[115];
		sxbar1 += labels[88];
		sxbar1 += labels[135];
		sxbar1 += labels[67];
		sxbar1 += labels[52];
		sxbar1 += labels[89];
		sxbar1 += labels[138];
		sxbar1 += labels[57];
		sxbar1 += labels[104];
		sxbar1 += labels[47];
		sxbar1 += labels[98];
		sxbar1 += labels[2];
		sxbar1 += labels[75];
		sxbar1 += labels[70];
		sxbar1 += sxbar;
		sxbar1 += labels[76];
		sxbar1 += labels[121];
		sxbar1 += labels[130];
		return sxbar1;
	}
}
