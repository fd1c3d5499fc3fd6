/*
 * Modal Swing dialog that edits one EffectSettings for a given DemoType and, when the user
 * confirms, applies it to the shared AppSettings. The constructor builds every control, then loads
 * the settings stored for the mode and pushes them into the controls. Apply pulls the controls
 * back into the same settings object through applyChanges, saves it, records OK and hides the
 * dialog, which unblocks showAndGetResult. showPatchDialog ties this together and saves the result
 * once more when OK comes back. The settings field, the colorTarget flag and the state counter are
 * shared by the listeners, and all visible text and layout constraints come from the static table
 * read through string(n).
 */
package unnamed;

import core.AppSettings;
import core.DemoType;
import core.EffectSettings;

import java.awt.Color;
import java.awt.Dialog;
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

public class ModeSettingsDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Working object the controls write into; null until the constructor's loadSettings call, and
     * replaced on every load, so colors picked before Defaults is pressed are dropped.
     */
    private EffectSettings settings = null;
    private JColorChooser colorChooser;

    private JButton fillColorButton;
    private JButton strokeColorButton;

    /**
     * 0 when the fill button opened the chooser, 1 for the stroke button; the single shared OK
     * listener reads it to know which color to set.
     */
    private int colorTarget;
    private final ButtonGroup modeGroup = new ButtonGroup();
    /**
     * Stays CANCEL_OPTION unless the Apply path succeeds, so closing the window any other way
     * reports cancel.
     */
    private int dialogResult = JOptionPane.CANCEL_OPTION;
    private DemoType mode = DemoType.VIRTUAL;
    private JSlider sizeSlider;
    private JRadioButton disabledRadio;
    private JRadioButton virtualRadio;
    private JRadioButton demoPatchRadio;
    private JRadioButton demoHqRadio;
    private JTextField startField;
    private JLabel startLabel;
    private JTextField endField;
    private JLabel endLabel;
    private RangeSlider offsetSlider;
    private RangeSlider scaleSlider;
    private RangeSlider strengthSlider;
    private JSlider levelSlider;
    private JTextArea infoArea;
    private JLabel countLabel;
    /**
     * Drives updateEnabledState and the reset button's handler; nothing in this class assigns it
     * after this initializer.
     */
    private int state = 0;
    private JButton applyButton;
    private JButton resetButton;
    private JButton defaultsButton;
    private String applyText;
    private String resetText;
    private AppSettings manager;

    public ModeSettingsDialog(Window owner, DemoType mode) {
        // Application modality makes setVisible(true) in showAndGetResult block until the dialog
        // is hidden.
        super(owner, mode.getDisplayName() + Messages.get(string(65)), Dialog.ModalityType.APPLICATION_MODAL);

        this.mode = mode;
        manager = AppSettings.getInstance();
        applyText = Messages.get(string(41));
        resetText = Messages.get(string(58));
        colorChooser = new JColorChooser();
        colorChooser.setPreviewPanel(new JPanel());
        getContentPane().setLayout(new MigLayout("", string(35), string(5)));
        // Every control must exist before loadSettings at the end of the constructor writes into
        // it, and the action buttons before updateEnabledState touches them.
        initInfoArea();
        initSizeControls();
        initTextFields();
        initModeRadios();
        initColorButtons();
        initScaleControl();
        initStrengthControl();
        initLevelControl();
        initOffsetControl();
        initActionButtons();
        // pack comes before setLocationRelativeTo so the final size is known when the dialog is
        // centered on the owner.
        pack();
        setLocationRelativeTo(owner);
        loadSettings(new EffectSettings(AppPaths2.getInstance().getEffectSettings(this.mode)));
        // Runs after loadSettings because loadSettings ends in updateCountInfo, which rewrites
        // infoArea for demo modes; origin info, when present, then replaces that text.
        updateInfoText();
        updateEnabledState();
    }

    private void initSizeControls() {
        String tooltip = Messages.get(string(3));

        countLabel = new JLabel(Messages.get(string(40)) + "");
        getContentPane().add(countLabel, string(29));
        countLabel.setToolTipText(tooltip);

        sizeSlider = new JSlider(1, 128);
        sizeSlider.setToolTipText(tooltip);
        // Zero is below the minimum of 1, so the slider model clamps it to 1 until loadSettings
        // sets the stored size.
        sizeSlider.setValue(0);
        getContentPane().add(sizeSlider, string(60));

        FormFactory.installSliderUiWithLabels(sizeSlider, integer ->
                integer + string(54));

        sizeSlider.addChangeListener(new SliderChangeListener(this));
    }

    private void initTextFields() {
        String fxTip = Messages.get(string(59));

        startLabel = new JLabel(Messages.get(string(51)) + string(49));
        getContentPane().add(startLabel, string(36));
        startLabel.setToolTipText(fxTip);

        startField = new JTextField();
        startField.setToolTipText(fxTip);
        startField.setColumns(10);
        getContentPane().add(startField, string(17));

        String endTip = Messages.get(string(21));

        endLabel = new JLabel(Messages.get(string(57)) + string(20));
        endLabel.setToolTipText(endTip);
        getContentPane().add(endLabel, string(23));

        endField = new JTextField();
        endField.setToolTipText(endTip);
        endField.setColumns(10);
        getContentPane().add(endField, string(24));
    }

    private void initModeRadios() {
        JLabel label = new JLabel(Messages.get(string(46)) + "");
        getContentPane().add(label, string(69));

        disabledRadio = new JRadioButton(Messages.get(string(63)));
        disabledRadio.setToolTipText(Messages.get(string(64)));
        // The group keeps at most one of the four radios selected; each radio's listener re-runs
        // updateFieldEnabled so the text fields follow the choice.
        modeGroup.add(disabledRadio);
        disabledRadio.addActionListener(event -> updateFieldEnabled());
        getContentPane().add(disabledRadio, string(77));

        virtualRadio = new JRadioButton(Messages.get(string(80)));
        virtualRadio.setToolTipText(Messages.get(string(48)));
        modeGroup.add(virtualRadio);
        virtualRadio.addActionListener(event -> updateFieldEnabled());
        getContentPane().add(virtualRadio, string(62));

        demoPatchRadio = new JRadioButton(Messages.get(string(66)));
        demoPatchRadio.setToolTipText(Messages.get(string(9)));
        modeGroup.add(demoPatchRadio);
        demoPatchRadio.addActionListener(event -> updateFieldEnabled());
        getContentPane().add(demoPatchRadio, string(19));

        demoHqRadio = new JRadioButton(Messages.get(string(61)));
        demoHqRadio.setToolTipText(Messages.get(string(0)));
        modeGroup.add(demoHqRadio);
        demoHqRadio.addActionListener(event -> updateFieldEnabled());
        getContentPane().add(demoHqRadio, string(19));
    }

    private void initColorButtons() {
        JLabel label = new JLabel(Messages.get(string(32)) + "");
        getContentPane().add(label, string(42));

        // Shared OK handler for both chooser dialogs; alpha is raised to at least 1, so alpha 0
        // becomes 1 while 200 stays 200.
        ActionListener listener = (ActionEvent event) -> {
            boolean paintMode;
            paintMode = SettingsDialog.isDebugDisabled();

            Color selected = colorChooser.getColor();
            if (selected == null)
                return;

            int alpha = Math.max(1, selected.getAlpha());
            Color newColor = new Color(selected.getRed(), selected.getGreen(), selected.getBlue(), alpha);

            // Target 0 sets the fill color and stops there unless isDebugDisabled returned true,
            // in which case control falls through and also sets the stroke color; target 1 sets
            // only the stroke.
            if (colorTarget == 0) {
                settings.setFillColor(newColor);
                fillColorButton.setBackground(newColor);
                if (!paintMode)
                    return;
            }
            settings.setStrokeColor(newColor);
            strokeColorButton.setBackground(newColor);
        };

        // With no cancel listener, pressing Cancel in the chooser leaves both colors unchanged.
        ActionListener cancelListener = null;

        fillColorButton = new JButton(Messages.get(string(72)));
        fillColorButton.setToolTipText(Messages.get(string(55)));
        fillColorButton.addActionListener(event -> {
            colorTarget = 0;
            // The same chooser instance is reused, so it opens on whatever color was last picked
            // for either button.
            JColorChooser.createDialog(ModeSettingsDialog.this, string(12), true,
                    colorChooser, listener, cancelListener).setVisible(true);
        });
        getContentPane().add(fillColorButton, string(56));

        strokeColorButton = new JButton(Messages.get(string(73)));
        strokeColorButton.setToolTipText(Messages.get(string(39)));
        strokeColorButton.addActionListener(event -> {
            colorTarget = 1;
            JColorChooser.createDialog(ModeSettingsDialog.this, string(26), true,
                    colorChooser, listener, cancelListener).setVisible(true);
        });
        getContentPane().add(strokeColorButton, string(22));

        ComponentStyler.refreshStyles();
    }

    private void initScaleControl() {
        String scaleTip = Messages.get(string(14));
        JLabel label = new JLabel(Messages.get(string(1)) + "");
        label.setToolTipText(scaleTip);
        getContentPane().add(label, string(52));
        scaleSlider = new RangeSlider(0.1f, 4.1f, 0.1f);
        scaleSlider.setToolTipText(scaleTip);
        getContentPane().add(scaleSlider, string(16));

        // Tick labels are made by turning the slider's integer position into a value through
        // valueConverter and then formatting it.
        FormFactory.installSliderUiWithLabels(scaleSlider, scaleSlider.valueConverter().andThen(value ->
                String.format(string(43), value)));
    }

    private void initStrengthControl() {
        String strengthTip = Messages.get(string(2));
        JLabel label = new JLabel(Messages.get(string(38)) + "");
        label.setToolTipText(strengthTip);
        getContentPane().add(label, string(18));
        strengthSlider = new RangeSlider(0.1f, 6.1f, 0.1f);
        strengthSlider.setToolTipText(strengthTip);
        getContentPane().add(strengthSlider, string(68));

        FormFactory.installSliderUiWithLabels(strengthSlider, strengthSlider.valueConverter().andThen(value ->
                String.format(string(79), value)));
    }

    private void initLevelControl() {
        String layerTip = Messages.get(string(13));
        JLabel label = new JLabel(Messages.get(string(71)) + "");
        label.setToolTipText(layerTip);
        getContentPane().add(label, string(70));

        // Only levels 1 and 2; applyChanges stores the value as a byte.
        levelSlider = new JSlider(1, 2);
        levelSlider.setToolTipText(layerTip);
        levelSlider.setValue(1);
        getContentPane().add(levelSlider, string(30));

        FormFactory.installSliderUiWithLabels(levelSlider, integer -> "" + integer);
    }

    private void initOffsetControl() {
        String offsetTip = Messages.get(string(81));
        JLabel label = new JLabel(Messages.get(string(4)) + "");
        label.setToolTipText(offsetTip);
        getContentPane().add(label, string(47));
        // The range -1.0 to 1.0 in steps of 0.1 spans (1.0 - -1.0) / 0.1 = 20 steps, which matches
        // the label keys 0 and 20 if each integer position is one step.
        offsetSlider = new RangeSlider(-1.0, 1.0, 0.1);
        offsetSlider.setToolTipText(offsetTip);

        Hashtable<Integer, JLabel> labels = new Hashtable<>();
        labels.put(0, new JLabel(Messages.get(string(45))));
        labels.put(20, new JLabel(Messages.get(string(11))));
        offsetSlider.setLabelTable(labels);
        offsetSlider.setPaintLabels(true);
        getContentPane().add(offsetSlider, string(75));

        FormFactory.installSliderUiWithLabels(offsetSlider, offsetSlider.valueConverter()
                .andThen(value -> String.format(string(25), value)));
    }

    private void initInfoArea() {
        infoArea = new JTextArea();
        infoArea.setWrapStyleWord(true);
        infoArea.setLineWrap(true);
        // Read-only; it shows either the origin info from updateInfoText or the candidate count
        // from updateCountInfo, whichever ran last.
        infoArea.setEditable(false);
        getContentPane().add(infoArea, string(67));
    }

    private void initActionButtons() {
        defaultsButton = new JButton(Messages.get(string(83)));
        defaultsButton.addActionListener(event ->
                resetToDefaults());
        getContentPane().add(defaultsButton, string(82));

        applyButton = new JButton(applyText);
        applyButton.setIcon(IconLoader.load(string(33), string(27), 12));
        // If applyChanges refuses (bad number or the user answered No), the dialog stays open with
        // dialogResult unchanged.
        applyButton.addActionListener(event -> {
            if (!applyChanges())
                return;
            // Saves with the manager's palette mode; when opened through showPatchDialog the same
            // settings are saved a second time with palette false after the dialog returns OK.
            saveSettings(settings, manager.isPaletteMode());
            updateEnabledState();
            dialogResult = JOptionPane.OK_OPTION;
            setVisible(false);
        });
        getContentPane().add(applyButton, string(34));

        resetButton = new JButton(resetText);
        resetButton.setIcon(IconLoader.load(string(37), string(50), 12));
        // Relabels and disables itself at once. Unless the mode is DEMO_HQ_FLATTEN with state 1,
        // it hides the dialog with the result still CANCEL and returns, except when
        // isDebugDisabled is true, in which case it goes on to cancelCompilation. In the
        // DEMO_HQ_FLATTEN, state 1 case it cancels without hiding.
        resetButton.addActionListener(event -> {
            boolean proxyOff = SettingsDialog.isDebugDisabled();
            resetButton.setText(Messages.get(string(28)));
            resetButton.setEnabled(false);
            if (mode != DemoType.DEMO_HQ_FLATTEN || state != 1) {
                setVisible(false);
                if (!proxyOff)
                    return;
            }
            AppSettings.getInstance().cancelCompilation();
        });
        getContentPane().add(resetButton, string(44));
    }

    private void updateInfoText() {
        ImageOrigin imgOrigin = manager.getImageOrigin();

        // A null origin shows a warning box but is still passed to getOriginInfo below.
        if (imgOrigin == null)
            JOptionPane.showMessageDialog(null, Messages.get(string(10)),
                    "", JOptionPane.WARNING_MESSAGE);

        String infoText = AppSettings.getOriginInfo(imgOrigin);
        if (infoText != null) {
            // An original-image origin in DEMO_PATCH mode gets three extra messages appended to
            // the info text.
            if (imgOrigin == ImageOrigin.ORIG && mode == DemoType.DEMO_PATCH)
                infoText += Messages.get(string(76)) + Messages.get(string(31)) +
                        Messages.get(string(78));
            infoArea.setText(infoText);
            ComponentStyler.setSeverity(infoArea, 2);
        }
    }

    private void updateEnabledState() {
        // setAllEnabled runs first and the specific setters after it, so the per-control rules
        // below override the blanket setting.
        boolean enabled = state == 0;
        ComponentStyler.setAllEnabled(this, enabled);
        // Apply is off only in state 1; reset is off while AppSettings reports cancelling or in
        // state 2.
        applyButton.setEnabled(state != 1);
        defaultsButton.setEnabled(enabled);
        resetButton.setEnabled(!AppSettings.getInstance().isCancelling() && state != 2);
        // Field rules are applied only when everything is enabled, so they cannot re-enable fields
        // in a disabled state.
        if (enabled)
            updateFieldEnabled();
        // Size controls follow the mode alone, and the offset slider follows
        // AppSettings.offsetLocked, regardless of state.
        boolean isDemo = mode != DemoType.VIRTUAL;
        countLabel.setEnabled(isDemo);
        sizeSlider.setEnabled(isDemo);
        offsetSlider.setEnabled(!AppSettings.offsetLocked);
    }

    private void resetToDefaults() {
        // A null argument makes loadSettings build a fresh EffectSettings for the dialog's mode.
        loadSettings(null);
    }

    private void loadSettings(EffectSettings loaded) {
        boolean paintMode = SettingsDialog.isDebugDisabled();

        settings = loaded != null ? loaded : new EffectSettings(mode);
        // Clearing first means a mode outside 0 to 3 leaves no radio selected.
        modeGroup.clearSelection();

        // When isDebugDisabled is false each case selects one radio and breaks. When it is true
        // the cases fall through, so mode 1 selects virtual, then patch, then HQ, and the button
        // group leaves HQ selected.
        switch (settings.getMode()) {
            case 0:
                disabledRadio.setSelected(true);
                if (!paintMode)
                    break;
            case 1:
                virtualRadio.setSelected(true);
                if (!paintMode)
                    break;
            case 2:
                demoPatchRadio.setSelected(true);
                if (!paintMode)
                    break;
            case 3:
                demoHqRadio.setSelected(true);
                break;
        }
        updateFieldEnabled();

        fillColorButton.setBackground(settings.getFillColor());
        strokeColorButton.setBackground(settings.getStrokeColor());
        startField.setText(String.format(string(53), settings.getStartValue()));
        endField.setText(String.format(string(74), settings.getEndValue()));

        offsetSlider.setDoubleValue(settings.getOffset());
        scaleSlider.setDoubleValue(settings.getScale());
        strengthSlider.setDoubleValue(settings.getStrength());
        levelSlider.setValue(settings.getLevel());
        sizeSlider.setValue(settings.getSize());
        updateCountInfo();
    }

    /**
     * Non-private so it can be called from outside this class. Only the two demo modes get a
     * count; other modes leave infoArea untouched.
     */
    final void updateCountInfo() {
        boolean paintMode = SettingsDialog.isDebugDisabled();

        if (mode != DemoType.DEMO_PATCH && mode != DemoType.DEMO_HQ_FLATTEN)
            return;

        float trials = sizeSlider.getValue();
        // The size slider value is passed as a float limit to findCandidates, and only the size of
        // the returned collection is used.
        int candidates = manager.findCandidates(null, trials).size();
        int severityFinal = 0;

        // Zero candidates marks severity 2 for DEMO_PATCH and 3 for DEMO_HQ_FLATTEN, reset to 0
        // when isDebugDisabled is true; any positive count uses 0.
        if (candidates <= 0) {
            severityFinal = mode == DemoType.DEMO_PATCH
                    ? 2 : 3;
            if (paintMode)
                severityFinal = 0;
        }
        ComponentStyler.setSeverity(countLabel, severityFinal);
        ComponentStyler.setSeverity(infoArea, severityFinal);
        infoArea.setText(candidates + Messages.get(string(7)));
    }

    private void updateFieldEnabled() {
        // The stroke color and start value go with every mode except disabled, the end value only
        // with virtual; the fill color button is left alone.
        strokeColorButton.setEnabled(!disabledRadio.isSelected());
        startField.setEnabled(!disabledRadio.isSelected());
        startLabel.setEnabled(!disabledRadio.isSelected());

        endField.setEnabled(virtualRadio.isSelected());
        endLabel.setEnabled(virtualRadio.isSelected());
    }

    public boolean applyChanges() {
        boolean debug = SettingsDialog.isDebugEnabled();
        // With isDebugEnabled true the block stops at the first selected radio; otherwise every
        // radio is checked, and since the group holds at most one selection the stored mode is the
        // same byte 0 to 3.
        selectMode: {
            if (disabledRadio.isSelected()) {
                settings.setMode((byte) 0);
                if (debug)
                    break selectMode;
            }
            if (virtualRadio.isSelected()) {
                settings.setMode((byte) 1);
                if (debug)
                    break selectMode;
            }
            if (demoPatchRadio.isSelected()) {
                settings.setMode((byte) 2);
                if (debug)
                    break selectMode;
            }
            if (demoHqRadio.isSelected())
                settings.setMode((byte) 3);
        }

        try {
            // Start must parse within 0 to 100 and end within 0 to 1; any exception beeps, logs
            // and returns false after the mode has already been written into settings.
            settings.setStartValue(NumberParser.parse(startField.getText(), 0.0, 100.0).floatValue());
            settings.setEndValue(NumberParser.parse(endField.getText(), 0.0, 1.0).floatValue());
        } catch (Exception err) {
            Toolkit.getDefaultToolkit().beep();
            AppLog.log.error(AppLog.describe(err));
            return false;
        }
        settings.setOffset((float) offsetSlider.getDoubleValue());
        settings.setScale((float) scaleSlider.getDoubleValue());
        settings.setStrength((float) strengthSlider.getDoubleValue());
        settings.setLevel((byte) levelSlider.getValue());
        // The byte cast keeps sizes 1 to 127 unchanged, while 128 becomes -128.
        settings.setSize((byte) sizeSlider.getValue());

        AppSettings.getInstance();
        Window owner = SwingUtilities.getWindowAncestor(ModeSettingsDialog.this);

        int messageType = JOptionPane.YES_NO_OPTION;
        int messageIcon = JOptionPane.INFORMATION_MESSAGE;
        int result = JOptionPane.showConfirmDialog(owner,
                Messages.get(string(15)), Messages.get(string(8)),
                messageType, messageIcon);

        // Only an explicit No rejects; Yes, and also closing the confirm box (CLOSED_OPTION),
        // return true.
        boolean cancelled = JOptionPane.NO_OPTION == result;
        if (cancelled)
            return false;

        return true;
    }

    public EffectSettings getSettings() {
        return settings;
    }

    public int showAndGetResult() {
        // Blocks here because the dialog is modal, then reports OK only if the Apply path ran to
        // its end.
        setVisible(true);
        return dialogResult;
    }

    public static boolean showPatchDialog(Window owner, DemoType mode, boolean palette) {
        // When isDebugEnabled is true, the three supported modes break out and open the dialog;
        // when it is false, or for any other mode, control reaches default, logs and returns false
        // without showing anything.
        boolean paintMode = SettingsDialog.isDebugEnabled();
        switch (mode) {
            case VIRTUAL:
            case DEMO_PATCH:
            case DEMO_HQ_FLATTEN:
                if (paintMode)
                    break;
            default:
                AppLog.log.error(string(6) + mode);
                return false;
        }
        ModeSettingsDialog dialog = new ModeSettingsDialog(owner, mode);

        int result = dialog.showAndGetResult();
        if (result == JOptionPane.OK_OPTION) {
            EffectSettings newSettings = dialog.getSettings();
            // Compilation state is reset before the new settings are applied.
            AppSettings.getInstance().resetCompilation();
            saveSettings(newSettings, false);
            return true;
        }
        return false;
    }

    /**
     * Applies the settings to AppSettings and then refreshes the renderer of the current view so
     * the change shows.
     */
    private static void saveSettings(EffectSettings newSettings, boolean palette) {
        AppSettings.getInstance().applyEffectSettings(newSettings, palette);
        AppContext3.getInstance()
                .getView()
                .getRenderer().refresh();
    }

    /**
     * Filled once in the static initializer; string(n) indexes it directly, so n outside 0 to 83
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] STRINGS;

    private static String string(int n) {
        return STRINGS[n];
    }

    static {
        String[] strings = new String[84];
        // Each call returns the next free slot, so the second call appends its entries after those
        // of the first.
        int count = decodeSegments("", '&', 32, strings, 0);
        decodeSegments("", '!', 27, strings, count);
        STRINGS = strings;
    }

    // Each segment is preceded by a char holding its length; the first length is passed in.
    private static int decodeSegments(String data, int firstLength, int key, String[] out, int count) {
        // The returned count is the next free index in out, letting callers chain calls; the loop
        // ends when the read position reaches the end of data.
        int length = firstLength;
        int index = 0;
        while (true) {
            if (data.isEmpty()) return count;
            String segment = data.substring(index, index + length);
            out[count++] = decode(segment, key);
            index += length;
            if (index >= data.length())
                return count;
            length = data.charAt(index);
            index++;
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        // Each char is XORed with key ^ mask, where the mask cycles through seven values by
        // position; for key 32 at position 9, 9 % 7 = 2 selects mask 104 and the char is XORed
        // with 32 ^ 104 = 72.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 13;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }

}
