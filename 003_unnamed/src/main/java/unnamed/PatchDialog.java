/*
 * A modal dialog for editing the PatchSettings of one DemoType: radio buttons pick a mode, and two
 * colours, two numeric text fields and five sliders hold the other values. The constructor builds
 * every row, then loads the stored settings for the type through applySettings, which pushes them
 * into the controls. applyAndConfirm later copies the controls back into the same settings object.
 * OK validates, asks for confirmation, saves through saveSettings and hides the dialog with result
 * 0, which showDialog returns once the modal setVisible call unblocks. openDialog wraps this
 * sequence and saves again on success.
 */
package unnamed;

import core.AppOptions;
import core.DemoType;
import core.PatchSettings;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class PatchDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The working settings object that the controls are loaded from and written back to;
	 * applySettings replaces it, and the colour handler and applyAndConfirm mutate it in place.
	 */
	private PatchSettings settings = null;
	private JColorChooser colorChooser;
	private JButton primaryColorButton;
	private JButton secondaryColorButton;
	// 0 = the chooser edits the primary colour, 1 = the secondary colour
	private int colorTarget;

	private final ButtonGroup modeGroup = new ButtonGroup();
	/**
	 * Set to 0 only by the OK handler; any other way of closing leaves this initial value, which
	 * showDialog and openDialog then read as not confirmed.
	 */
	private int result = 2;

	/**
	 * Selects which stored settings are loaded, whether the strength row is enabled, whether
	 * updateInfo counts demos, and how Cancel behaves.
	 */
	private DemoType patchMode = DemoType.VIRTUAL;
	private JSlider strengthSlider;
	private JRadioButton mode0Button;
	private JRadioButton mode1Button;
	private JRadioButton mode2Button;
	private JRadioButton mode3Button;
	private JTextField valueField;
	private JLabel valueLabel;
	private JTextField secondValueField;
	private JLabel secondValueLabel;
	private RangeSlider offsetSlider;
	private RangeSlider gainSlider;
	private RangeSlider rangeSlider;
	private JSlider levelSlider;
	private JTextArea infoArea;
	private JLabel strengthLabel;
	/**
	 * Read by refreshState and the Cancel handler: only 0 leaves the form editable, 1 disables OK,
	 * and 2 disables Cancel.
	 */
	private int state = 0;
	private JButton okButton;
	private JButton cancelButton;
	private JButton resetButton;
	private String okText;
	private String cancelText;
	private AppOptions options;
	private static final String[] stringTable;

	static {
		// Two packed blocks of length-prefixed entries, each character masked by a key and its position
		int[] masks = { 41, 65, 91, 7, 122, 64, 114 };
		// Holds up to 84 entries; the code in this class indexes slots 0 to 83.
		String[] entries = new String[84];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '"';
		int position = -1;
		int key = 31;
		boolean secondBlock = false;
		while (true) {
			position++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
				index++;
			} while (index < chars.length);
			entries[count++] = new String(chars).intern();
			position += chunkLength;
			// The character right after each chunk gives the length of the next chunk; once the
			// first block is used up, the loop restarts at the start of the second block with key
			// 34, and stops when that block is also used up.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (!secondBlock) {
				packed = "";
				packedLength = packed.length();
				chunkLength = ' ';
				position = -1;
				key = 34;
				secondBlock = true;
			} else {
				break;
			}
		}
		stringTable = entries;
	}

	/**
	 * Every init call must run before applySettings, because applySettings writes into all the
	 * buttons, fields and sliders they create.
	 */
	public PatchDialog(Window parent, DemoType type) {
		super(parent, type.getDisplayName() + Messages.get(stringTable[1], new Object[0]),
				ModalityType.APPLICATION_MODAL);
		this.patchMode = type;
		options = AppOptions.getInstance();
		okText = Messages.get(stringTable[4], new Object[0]);
		cancelText = Messages.get(stringTable[36], new Object[0]);
		colorChooser = new JColorChooser();
		colorChooser.setPreviewPanel(new JPanel());
		getContentPane()
				.setLayout(new MigLayout("", stringTable[21], stringTable[44]));
		initInfoArea();
		initSliderRow();
		initValueFields();
		initModeRadios();
		initColorButtons();
		initGainRow();
		initRangeRow();
		initLevelRow();
		initOffsetRow();
		initActionButtons();

		pack();
		setLocationRelativeTo(parent);
		// Loads the stored settings for this type. For the two demo types this ends in updateInfo,
		// which puts the demo count into infoArea; showInfo then overwrites that text whenever it
		// has a description.
		applySettings(new PatchSettings(AppPaths2.getInstance().settingsFor(patchMode)));
		showInfo();
		refreshState();
	}

	private void initSliderRow() {
		String strengthDesc = Messages.get(stringTable[77], new Object[0]);
		strengthLabel = new JLabel(Messages.get(stringTable[9], new Object[0]) + "");
		getContentPane().add(strengthLabel, stringTable[46]);
		strengthLabel.setToolTipText(strengthDesc);
		// The range is 1 to 128, so the setValue(0) below is clamped to 1 by the slider model. It
		// runs before the change listener is added, so it fires no event to SliderListener.
		strengthSlider = new JSlider(1, 128);
		strengthSlider.setToolTipText(strengthDesc);
		strengthSlider.setValue(0);
		getContentPane().add(strengthSlider, stringTable[32]);
		FormFactory.installSliderUiWithLabels(strengthSlider,
				value -> value + stringTable[15]);
		strengthSlider.addChangeListener(new SliderListener(this));
	}

	private void initValueFields() {
		String valueDesc = Messages.get(stringTable[82], new Object[0]);
		valueLabel = new JLabel(Messages.get(stringTable[5], new Object[0]) + stringTable[50]);
		getContentPane().add(valueLabel, stringTable[23]);
		valueLabel.setToolTipText(valueDesc);
		valueField = new JTextField();
		valueField.setToolTipText(valueDesc);
		valueField.setColumns(10);
		getContentPane().add(valueField, stringTable[60]);
		String secondDesc = Messages.get(stringTable[19], new Object[0]);
		secondValueLabel = new JLabel(Messages.get(stringTable[43], new Object[0]) + stringTable[33]);
		secondValueLabel.setToolTipText(secondDesc);
		getContentPane().add(secondValueLabel, stringTable[3]);
		secondValueField = new JTextField();
		secondValueField.setToolTipText(secondDesc);
		secondValueField.setColumns(10);
		getContentPane().add(secondValueField, stringTable[70]);
	}

	private void initModeRadios() {
		JLabel modeLabel = new JLabel(Messages.get(stringTable[39], new Object[0]) + "");
		getContentPane().add(modeLabel, stringTable[53]);
		mode0Button = new JRadioButton(Messages.get(stringTable[61], new Object[0]));
		mode0Button.setToolTipText(Messages.get(stringTable[42], new Object[0]));
		modeGroup.add(mode0Button);
		// Each mode button calls updateEnabled so the value and colour controls follow the newly
		// selected mode at once.
		mode0Button.addActionListener(e -> updateEnabled());
		getContentPane().add(mode0Button, stringTable[24]);
		mode1Button = new JRadioButton(Messages.get(stringTable[58], new Object[0]));
		mode1Button.setToolTipText(Messages.get(stringTable[59], new Object[0]));
		modeGroup.add(mode1Button);
		mode1Button.addActionListener(e -> updateEnabled());
		getContentPane().add(mode1Button, stringTable[13]);
		mode2Button = new JRadioButton(Messages.get(stringTable[28], new Object[0]));
		mode2Button.setToolTipText(Messages.get(stringTable[6], new Object[0]));
		modeGroup.add(mode2Button);
		mode2Button.addActionListener(e -> updateEnabled());
		getContentPane().add(mode2Button, stringTable[10]);
		mode3Button = new JRadioButton(Messages.get(stringTable[47], new Object[0]));
		mode3Button.setToolTipText(Messages.get(stringTable[30], new Object[0]));
		modeGroup.add(mode3Button);
		mode3Button.addActionListener(e -> updateEnabled());
		getContentPane().add(mode3Button, stringTable[10]);
	}

	private void initColorButtons() {
		JLabel colorLabel = new JLabel(Messages.get(stringTable[67], new Object[0]) + "");
		getContentPane().add(colorLabel, stringTable[51]);
		ActionListener pickListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// When this flag is false, picking the primary colour falls through and also
				// copies it into the secondary colour and its button.
				boolean primaryOnly = SettingsDialog.getStyleFlag();
				Color picked = colorChooser.getColor();
				if (picked != null) {
					// Keeps at least 1 as the alpha value, so a fully transparent pick never
					// reaches the settings.
					int alpha = Math.max(1, ImageFiles.alphaOf(picked));
					Color opaque = new Color(picked.getRed(), picked.getGreen(),
							picked.getBlue(), alpha);
					if (colorTarget == 0) {
						settings.setPrimaryColor(opaque);
						primaryColorButton.setBackground(opaque);
						if (primaryOnly) {
							return;
						}
					}
					settings.setSecondaryColor(opaque);
					secondaryColorButton.setBackground(opaque);
				}
			}
		};
		primaryColorButton = new JButton(Messages.get(stringTable[80], new Object[0]));
		primaryColorButton.setToolTipText(Messages.get(stringTable[31], new Object[0]));
		// colorTarget must be set before the chooser opens, because the shared pickListener reads
		// it to decide which colour to write.
		primaryColorButton.addActionListener((ActionEvent e) -> {
			colorTarget = 0;
			JColorChooser.createDialog(this, stringTable[62], true, colorChooser, pickListener,
					(ActionListener) null).setVisible(true);
		});
		getContentPane().add(primaryColorButton, stringTable[26]);
		secondaryColorButton = new JButton(Messages.get(stringTable[69], new Object[0]));
		secondaryColorButton.setToolTipText(Messages.get(stringTable[22], new Object[0]));
		secondaryColorButton.addActionListener((ActionEvent e) -> {
			colorTarget = 1;
			JColorChooser.createDialog(this, stringTable[20], true, colorChooser, pickListener,
					(ActionListener) null).setVisible(true);
		});
		getContentPane().add(secondaryColorButton, stringTable[8]);
		ComponentUtil.prepare();
	}

	private void initGainRow() {
		String desc = Messages.get(stringTable[14], new Object[0]);
		JLabel label = new JLabel(Messages.get(stringTable[57], new Object[0]) + "");
		label.setToolTipText(desc);
		getContentPane().add(label, stringTable[29]);
		gainSlider = new RangeSlider(0.1f, 4.1f, 0.1f);
		gainSlider.setToolTipText(desc);
		getContentPane().add(gainSlider, stringTable[72]);
		FormFactory.installSliderUiWithLabels(gainSlider,
				gainSlider.valueMapper().andThen(value -> String.format(stringTable[17], value)));
	}

	private void initRangeRow() {
		String desc = Messages.get(stringTable[27], new Object[0]);
		JLabel label = new JLabel(Messages.get(stringTable[25], new Object[0]) + "");
		label.setToolTipText(desc);
		getContentPane().add(label, stringTable[49]);
		rangeSlider = new RangeSlider(0.1f, 6.1f, 0.1f);
		rangeSlider.setToolTipText(desc);
		getContentPane().add(rangeSlider, stringTable[78]);
		FormFactory.installSliderUiWithLabels(rangeSlider,
				rangeSlider.valueMapper().andThen(value -> String.format(stringTable[11], value)));
	}

	private void initLevelRow() {
		String desc = Messages.get(stringTable[2], new Object[0]);
		JLabel label = new JLabel(Messages.get(stringTable[0], new Object[0]) + "");
		label.setToolTipText(desc);
		getContentPane().add(label, stringTable[63]);
		// Only the values 1 and 2 can be chosen.
		levelSlider = new JSlider(1, 2);
		levelSlider.setToolTipText(desc);
		levelSlider.setValue(1);
		getContentPane().add(levelSlider, stringTable[41]);
		FormFactory.installSliderUiWithLabels(levelSlider, value -> "" + value);
	}

	private void initOffsetRow() {
		String desc = Messages.get(stringTable[75], new Object[0]);
		JLabel label = new JLabel(Messages.get(stringTable[54], new Object[0]) + "");
		label.setToolTipText(desc);
		getContentPane().add(label, stringTable[48]);
		offsetSlider = new RangeSlider(-1.0, 1.0, 0.1);
		offsetSlider.setToolTipText(desc);
		// Custom labels are placed at slider positions 0 and 20 and shown through setPaintLabels.
		Hashtable<Integer, JLabel> labels = new Hashtable<>();
		labels.put(0, new JLabel(Messages.get(stringTable[12], new Object[0])));
		labels.put(20, new JLabel(Messages.get(stringTable[79], new Object[0])));
		offsetSlider.setLabelTable(labels);
		offsetSlider.setPaintLabels(true);
		getContentPane().add(offsetSlider, stringTable[56]);
		FormFactory.installSliderUiWithLabels(offsetSlider,
				offsetSlider.valueMapper().andThen(value -> String.format(stringTable[83], value)));
	}

	private void initInfoArea() {
		infoArea = new JTextArea();
		infoArea.setWrapStyleWord(true);
		infoArea.setLineWrap(true);
		infoArea.setEditable(false);
		getContentPane().add(infoArea, stringTable[35]);
	}

	private void initActionButtons() {
		resetButton = new JButton(Messages.get(stringTable[34], new Object[0]));
		resetButton.addActionListener((ActionEvent e) -> clearSettings());
		getContentPane().add(resetButton, stringTable[40]);
		okButton = new JButton(okText);
		okButton.setIcon(IconLoader.load(stringTable[55], stringTable[52], 12));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// On a parse failure or a No answer the dialog stays open and result keeps its
				// initial value.
				if (!applyAndConfirm()) {
					return;
				}
				// Saves with the persistence chosen in the options, refreshes the enabled state,
				// then sets result before hiding so showDialog returns 0.
				saveSettings(settings, options.isPersistent());
				refreshState();
				result = 0;
				setVisible(false);
			}
		});
		getContentPane().add(okButton, stringTable[74]);
		cancelButton = new JButton(cancelText);
		cancelButton.setIcon(IconLoader.load(stringTable[64], stringTable[37], 12));
		cancelButton.addActionListener((ActionEvent e) -> {
			// For any type other than DEMO_HQ_FLATTEN, or when state is not 1, the dialog only
			// hides, unless the flag is true. In the remaining cases the global cancel request is
			// raised; the button is disabled either way so it cannot fire twice.
			boolean chained = SettingsDialog.isNotStyleFlag();
			cancelButton.setText(Messages.get(stringTable[18], new Object[0]));
			cancelButton.setEnabled(false);
			if (patchMode != DemoType.DEMO_HQ_FLATTEN || state != 1) {
				setVisible(false);
				if (!chained) {
					return;
				}
			}
			AppOptions.getInstance().requestCancel();
		});
		getContentPane().add(cancelButton, stringTable[76]);
	}

	private void showInfo() {
		DataVariant variant = options.getDataVariant();
		// A missing data variant shows a warning, and the method still carries on with null, so
		// describe decides whether any text is shown.
		if (variant == null) {
			JOptionPane.showMessageDialog(null, Messages.get(stringTable[71], new Object[0]), "",
					JOptionPane.WARNING_MESSAGE);
		}
		String info = AppOptions.describe(variant);
		if (info != null) {
			// The original variant in DEMO_PATCH mode gets three extra message parts appended to
			// the description.
			if (variant == DataVariant.ORIG && patchMode == DemoType.DEMO_PATCH) {
				info = info + Messages.get(stringTable[81], new Object[0]) + Messages.get(stringTable[7], new Object[0])
						+ Messages.get(stringTable[65], new Object[0]);
			}
			infoArea.setText(info);
			ComponentUtil.setHighlight(infoArea, 2);
		}
	}

	private void refreshState() {
		// The form is enabled as a whole first, and the lines after it override single controls,
		// so their order matters.
		boolean editable = state == 0;
		ComponentUtil.setChildrenEnabled(this, editable);
		okButton.setEnabled(state != 1);
		resetButton.setEnabled(editable);
		cancelButton.setEnabled(!AppOptions.getInstance().isCancelRequested() && state != 2);
		// The mode rules of updateEnabled are applied only while editable, so they never re-enable
		// controls in a locked state.
		if (editable) {
			updateEnabled();
		}
		// The strength row is enabled by type alone, whatever the state, because this line comes
		// after the blanket enable.
		boolean notVirtual = patchMode != DemoType.VIRTUAL;
		strengthLabel.setEnabled(notVirtual);
		strengthSlider.setEnabled(notVirtual);
		offsetSlider.setEnabled(!AppOptions.offsetLocked);
	}

	private void clearSettings() {
		// Passing null makes applySettings build fresh default settings for the current type.
		applySettings((PatchSettings) null);
	}

	private void applySettings(PatchSettings newSettings) {
		boolean chained = SettingsDialog.isNotStyleFlag();
		this.settings = newSettings == null ? new PatchSettings(patchMode) : newSettings;
		// All four buttons share one ButtonGroup, so each setSelected(true) below replaces the
		// previous selection and the last button reached stays selected. A mode outside 0 to 3
		// leaves none selected after this clear.
		modeGroup.clearSelection();
		// with chaining on, a mode also selects the buttons of the modes after it
		switch (this.settings.getMode()) {
		case 0:
			mode0Button.setSelected(true);
			if (!chained) {
				break;
			}
		case 1:
			mode1Button.setSelected(true);
			if (!chained) {
				break;
			}
		case 2:
			mode2Button.setSelected(true);
			if (!chained) {
				break;
			}
		case 3:
			mode3Button.setSelected(true);
		}
		// Runs after the selection so the value and colour controls match the mode just loaded.
		updateEnabled();
		primaryColorButton.setBackground(this.settings.getPrimaryColor());
		secondaryColorButton.setBackground(this.settings.getSecondaryColor());
		valueField.setText(String.format(stringTable[45], this.settings.getPrimaryValue()));
		secondValueField.setText(String.format(stringTable[73], this.settings.getSecondaryValue()));
		offsetSlider.setDoubleValue(this.settings.getOffset());
		gainSlider.setDoubleValue(this.settings.getGain());
		rangeSlider.setDoubleValue(this.settings.getRange());
		levelSlider.setValue(this.settings.getLevel());
		strengthSlider.setValue(this.settings.getStrength());
		updateInfo();
	}

	final void updateInfo() {
		boolean highlightEmpty = SettingsDialog.getStyleFlag();
		// Only the two demo types show a demo count, and for other types infoArea keeps whatever
		// text it already has.
		if (patchMode != DemoType.DEMO_PATCH && patchMode != DemoType.DEMO_HQ_FLATTEN) {
			return;
		}
		float strength = strengthSlider.getValue();
		int size = options.findDemos(null, strength).size();
		int highlight;
		// With no matching demos and the flag on, DEMO_PATCH highlights with 2 and DEMO_HQ_FLATTEN
		// with 3. For example, a count of 0 in DEMO_PATCH gives 2, while any count above 0, or a
		// flag that is off, gives 0.
		if (size <= 0) {
			highlight = patchMode == DemoType.DEMO_PATCH ? 2 : 3;
			if (!highlightEmpty) {
				highlight = 0;
			}
		} else {
			highlight = 0;
		}
		ComponentUtil.setHighlight(strengthLabel, highlight);
		ComponentUtil.setHighlight(infoArea, highlight);
		infoArea.setText(size + Messages.get(stringTable[68], new Object[0]));
	}

	private void updateEnabled() {
		// Mode 0 disables the secondary colour and the first value, and the second value is
		// enabled only in mode 1.
		secondaryColorButton.setEnabled(!mode0Button.isSelected());
		valueField.setEnabled(!mode0Button.isSelected());
		valueLabel.setEnabled(!mode0Button.isSelected());
		secondValueField.setEnabled(mode1Button.isSelected());
		secondValueLabel.setEnabled(mode1Button.isSelected());
	}

	public boolean applyAndConfirm() {
		boolean chained = SettingsDialog.isNotStyleFlag();
		// with chaining on, later selected modes are checked as well
		checkModes: {
			if (mode0Button.isSelected()) {
				settings.setMode((byte) 0);
				if (!chained) {
					break checkModes;
				}
			}
			if (mode1Button.isSelected()) {
				settings.setMode((byte) 1);
				if (!chained) {
					break checkModes;
				}
			}
			if (mode2Button.isSelected()) {
				settings.setMode((byte) 2);
				if (!chained) {
					break checkModes;
				}
			}
			if (mode3Button.isSelected()) {
				settings.setMode((byte) 3);
			}
		}
		// The mode has already been written before parsing, so a rejected number still leaves the
		// new mode in the settings object. The two fields are parsed with the bounds 0 to 100 and
		// 0 to 1.
		try {
			settings.setPrimaryValue(NumberParser
					.parse(valueField.getText(), 0.0, 100.0).floatValue());
			settings.setSecondaryValue(NumberParser
					.parse(secondValueField.getText(), 0.0, 1.0).floatValue());
		} catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
			Log.logger.error(Log.describe(e));
			return false;
		}
		settings.setOffset((float) offsetSlider.getDoubleValue());
		settings.setGain((float) gainSlider.getDoubleValue());
		settings.setRange((float) rangeSlider.getDoubleValue());
		settings.setLevel((byte) levelSlider.getValue());
		settings.setStrength((byte) strengthSlider.getValue());
		AppOptions.getInstance();
		Window parentWindow = SwingUtilities.getWindowAncestor(this);
		int choice = JOptionPane.showConfirmDialog(parentWindow,
				Messages.get(stringTable[66], new Object[0]), Messages.get(stringTable[16], new Object[0]),
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		// Every answer except No counts as a yes, so closing the confirm window also accepts.
		return choice != JOptionPane.NO_OPTION;
	}

	public PatchSettings getSettings() {
		return settings;
	}

	public int showDialog() {
		// The dialog is application-modal, so this call blocks until a handler hides it, and only
		// then is result read.
		setVisible(true);
		return result;
	}

	public static boolean openDialog(Window parent, DemoType type, boolean flag) {
		boolean chained = SettingsDialog.isNotStyleFlag();
		// The three listed types reach dialog construction only when the flag from isNotStyleFlag
		// is false. Otherwise, and for any other type, the type is logged and false is returned
		// without showing a dialog.
		switch (type) {
		case VIRTUAL:
		case DEMO_PATCH:
		case DEMO_HQ_FLATTEN:
			if (!chained) {
				break;
			}
		default:
			Log.logger.error(stringTable[38] + String.valueOf(type));
			return false;
		}
		PatchDialog dialog = new PatchDialog(parent, type);
		if (dialog.showDialog() == 0) {
			PatchSettings result = dialog.getSettings();
			// After a confirmed dialog the options state is reset, then the settings are applied a
			// second time, now with persistence off.
			AppOptions.getInstance().resetState();
			saveSettings(result, false);
			return true;
		}
		return false;
	}

	private static void saveSettings(PatchSettings settings, boolean persistent) {
		// Pushes the settings into the global options, then refreshes the main viewer so the
		// change shows at once.
		AppOptions.getInstance().applyPatchSettings(settings, persistent);
		AppContext.getInstance().getMainPanel().getViewer().refresh();
	}

}
