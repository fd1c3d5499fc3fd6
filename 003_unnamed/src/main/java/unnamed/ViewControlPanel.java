/*
 * Builds a scrollable settings panel holding a preset combo box, three generic setting groups and
 * two hand-built panels of mouse rotation and zoom controls. The constructor fills `syncers` and
 * `controllers` while it builds the panel, then calls `refreshAll` so every widget shows the
 * stored values. Each hand-built widget calls `notifyChanged` when edited, which runs the optional
 * listener and recounts validation errors across the groups. `applyGroups` and `commitAll` move
 * values between widgets and settings, groups first and then syncers. `setSettingValue` writes a
 * single value into the matching widget by key.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import settings.SettingEntry;

/**
 * Each `SettingsSync` pairs a load action (settings to widgets) with a save action (widgets to
 * settings); `applyGroups` runs every load and `commitAll` runs every save.
 */
public class ViewControlPanel extends JPanel {
    private static final long serialVersionUID = 4624285160587398383L;
    private static final int MAX_SPEED = 40;
    private static final int MIN_SPEED = 1;

    /**
     * Runs on every widget change in the rotation and zoom panels, and is handed as is to each
     * group panel; it may be null, so callers check it first.
     */
    @Nullable
    @SuppressWarnings("WeakerAccess")
    protected Runnable changeListener;

    @NotNull
    private List<SettingsGroupPanel> controllers = new ArrayList<>();

    /**
     * Filled by `createRotationPanel` and `createZoomPanel`, one entry each; the constructor
     * clears it first so only this instance's entries run.
     */
    @NotNull
    List<SettingsSync> syncers = new ArrayList<>();

    @NotNull
    private Document3 settings;
    /**
     * Sum of the group error counts from the latest `countErrors` call.
     */
    private int errorCount;
    JComboBox<ProviderInfo> presetCombo;
    /**
     * Lets `setSettingValue` find a widget by its key; a widget never put here cannot be set that
     * way.
     */
    private EnumMap<SettingKey, JComponent> components = new EnumMap<SettingKey, JComponent>(SettingKey.class);

    private static final String[] TEXTS;

    // Decodes the encoded string table: two data blocks, each a sequence of length-prefixed chunks
    static {
        // The first chunk length of each block is set up front; every later length is the
        // character right after the previous chunk, and a block ends when the position reaches its
        // length.
        String[] texts = new String[58];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '&';
        int pos = -1;
        int key = 75;
        boolean secondBlock = false;
        while (true) {
            String chunk = data.substring(++pos, pos + chunkLength);
            texts[count++] = decode(chunk, key);
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u001c';
            pos = -1;
            key = 2;
        }
        TEXTS = texts;
    }

    /**
     * XORs each character with `key ^ mask`, where the mask repeats every seven characters by
     * index; for example, index 8 takes the same mask as index 1. The result is interned, so equal
     * strings share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 28;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    @NotNull
    Document3 getSettings() {
        return settings;
    }

    @NotNull
    AppContext3 getScene() {
        return settings.getContext();
    }

    /**
     * Throws NullPointerException when `settings` is null; `changeListener` may be null. Calling
     * `refreshAll` last means every syncer exists before the first load runs.
     */
    ViewControlPanel(Document3 settings, @Nullable final Runnable changeListener) {
        this.settings = Objects.requireNonNull(settings);
        this.changeListener = changeListener;

        setLayout(new MigLayout("", TEXTS[11], TEXTS[10]));

        JScrollPane scrollPane = new JScrollPane();
        add(scrollPane, TEXTS[23]);

        JPanel mainPanel = new JPanel();
        scrollPane.setViewportView(mainPanel);
        mainPanel.setLayout(new MigLayout(TEXTS[52], TEXTS[10], TEXTS[6]));
        syncers.clear();
        mainPanel.add(createPresetRow());

        addSections(mainPanel);
        mainPanel.add(createRotationPanel());
        mainPanel.add(createZoomPanel());

        refreshAll();
    }

    /**
     * Clears `controllers` so the error count and the load and save loops see only these three
     * groups, in this order.
     */
    private void addSections(JPanel mainPanel) {
        controllers.clear();
        mainPanel.add(addGroup(Settings3d.getEntries(), Settings3d.getTitle().toString()));
        mainPanel.add(addGroup(PanelSettings.getEntries(), PanelSettings.getTitle().toString()));
        mainPanel.add(addGroup(GeneralSettings.getEntries(), GeneralSettings.getTitle().toString()));
    }

    /**
     * The error count is refreshed after the listener runs, so the listener still sees the count
     * from before this edit.
     */
    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
        countErrors();
    }

    /**
     * Adds up the error counts of all groups and keeps the total in `errorCount`; with no groups
     * the total is 0.
     */
    @SuppressWarnings("UnusedReturnValue")
    protected int countErrors() {
        errorCount = 0;
        for (SettingsGroupPanel controller : controllers) {
            errorCount += controller.getErrorCount();
        }
        return errorCount;
    }

    /**
     * The provider list is copied into an array for the combo model, which also gets a reference
     * to this panel.
     */
    private JPanel createPresetRow() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout(TEXTS[9], TEXTS[48], TEXTS[49]));
        JLabel lbl = new JLabel(Messages.get(TEXTS[1]));
        panel.add(lbl, TEXTS[19]);
        panel.setToolTipText(Messages.get(TEXTS[22]));
        List<ProviderInfo> infos = new ArrayList<ProviderInfo>();
        infos.addAll(AppContext.getInstance().getProviderInfos());
        ProviderInfo[] providerList = infos.toArray(new ProviderInfo[infos.size()]);
        ProviderComboModel providerListModel = new ProviderComboModel(this, providerList);
        presetCombo = new JComboBox<ProviderInfo>(providerListModel);
        panel.add(presetCombo);
        return panel;
    }

    /**
     * Mouse-button keys have no widget of their own and go on to the groups, so a missing
     * component is only an error for other types. A non-numeric integer or scale value is ignored
     * without a log entry. Setting a spinner fires its change listener and so reaches
     * `notifyChanged`; `setSelected` on a check box fires no action event.
     */
    public void setSettingValue(SettingKey action, String value) {
        JComponent component = components.get(action);
        if (action.getType() != ActionType.MOUSE_BUTTON && component == null) {
            Log.warn(TEXTS[7], action);
            return;
        }
        switch (action.getType()) {
            case INTEGER: {
                JSpinner spinner = (JSpinner) component;
                if (!NumberParser.isNumber(value)) {
                    return;
                }
                spinner.setValue(NumberParser.parseInteger(value));
            }
            break;
            case SCALE: {
                JSpinner spinner = (JSpinner) component;
                if (!NumberParser.isNumber(value)) {
                    return;
                }
                spinner.setValue(NumberParser.parseDouble(value));
            }
            break;
            case ENUMERATION: {
                syncRotationMode(action, value);
            }
            break;
            case BOOLEAN: {
                Boolean bool = NumberParser.parseBoolean((Object) value);
                if (bool == null) {
                    Log.error(TEXTS[8], value);
                    return;
                }
                JCheckBox checkBox = (JCheckBox) component;
                checkBox.setSelected(bool);
            }
            break;
            case MOUSE_BUTTON: {
                dispatchValue(action, value);
            }
            break;
            default:
                Log.error(TEXTS[13], action.getType());
        }
    }

    /**
     * Acts only on the in-panel rotation-mode key and ignores any other enumeration key.
     * `RotationMode.valueOf` throws IllegalArgumentException for a name it does not know; "SMOOTH"
     * selects the box and any other valid name clears it.
     */
    private void syncRotationMode(SettingKey action, String value) {
        if (action != SettingKey.MOUSE_ROTATION_IN_PANEL_MODE) {
            return;
        }
        JCheckBox checkBox = (JCheckBox) components.get(action);
        checkBox.setSelected(RotationMode.valueOf(value) == RotationMode.SMOOTH);
    }

    /**
     * Offers the value to each group in order and stops at the first group whose `applyValue`
     * returns true; a value that no group accepts is dropped.
     */
    private void dispatchValue(SettingKey action, String value) {
        if (action != null && action.getType() == ActionType.MOUSE_BUTTON) {
            for (SettingsGroupPanel controller : controllers) {
                if (controller.applyValue(action, value)) {
                    break;
                }
            }
        }
    }

    private SettingsGroupPanel addGroup(@NotNull List<SettingEntry> openGL, @NotNull String name) {
        final SettingsGroupPanel group = new SettingsGroupPanel(openGL, name, changeListener);
        controllers.add(group);
        return group;
    }

    /**
     * Returns false as soon as one group fails to load; the remaining groups and all syncers are
     * then left unloaded.
     */
    public boolean applyGroups() {
        for (SettingsGroupPanel controller : controllers) {
            if (!controller.load()) {
                return false;
            }
        }
        for (SettingsSync syncer : syncers) {
            syncer.load();
        }
        return true;
    }

    /**
     * Returns false at the first group that fails to save, before any syncer saves, so the
     * rotation and zoom values are written only when every group saved.
     */
    public boolean commitAll() {
        for (SettingsGroupPanel controller : controllers) {
            if (!controller.save()) {
                return false;
            }
        }
        for (SettingsSync syncer : syncers) {
            syncer.save();
        }
        return true;
    }

    /**
     * When any group reports errors, nothing is saved: a warning dialog opens over the application
     * frame and false is returned. Otherwise the result of `commitAll` is returned.
     */
    public final boolean saveIfValid() {
        if (hasErrors()) {
            AppFrame dialog = getSettings().getFrame();
            JOptionPane.showMessageDialog(dialog,
                    Messages.get(TEXTS[0]),
                    Messages.get(TEXTS[50]),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return commitAll();
    }

    /**
     * Recounts errors instead of reading the cached `errorCount`, so edits made since the last
     * change event are counted.
     */
    private boolean hasErrors() {
        //noinspection RedundantIfStatement
        if (countErrors() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Always returns true, whatever `applyGroups` reports.
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean refreshAll() {
        applyGroups();
        return true;
    }

    /**
     * Speeds run from `MIN_SPEED` to `MAX_SPEED` (1 to 40) and start at 5 until the syncer loads
     * the stored values. The rotation invert check box has no `components` entry; only the sign
     * that the syncer stores sets it.
     */
    public final JPanel createRotationPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder(TEXTS[16]), Messages.get(TEXTS[35]), TitledBorder.LEADING, TitledBorder.TOP, null));
        panel.setLayout(new MigLayout("", TEXTS[36], TEXTS[20]));

        final JCheckBox rotationInPanelChk = new JCheckBox(Messages.get(TEXTS[24]));
        rotationInPanelChk.addActionListener(e -> notifyChanged());
        panel.add(rotationInPanelChk, TEXTS[27]);
        components.put(SettingKey.MOUSE_ROTATION_IN_PANEL_MODE, rotationInPanelChk);

        JLabel distZoomSpeedLbl = new JLabel(Messages.get(TEXTS[45]));
        panel.add(distZoomSpeedLbl, TEXTS[21]);

        final JSpinner mouseRotationDirectionSpeedSpn = new JSpinner();
        mouseRotationDirectionSpeedSpn.setToolTipText(Messages.get(TEXTS[34], MIN_SPEED, MAX_SPEED));
        mouseRotationDirectionSpeedSpn.addChangeListener(e -> notifyChanged());
        mouseRotationDirectionSpeedSpn.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        panel.add(mouseRotationDirectionSpeedSpn, TEXTS[56]);
        components.put(SettingKey.MOUSE_ROTATION_DIRECTION_SPEED, mouseRotationDirectionSpeedSpn);

        final JCheckBox mouseRotationDirectionInvertChk = new JCheckBox(Messages.get(TEXTS[47]));
        mouseRotationDirectionInvertChk.addActionListener(e -> notifyChanged());
        panel.add(mouseRotationDirectionInvertChk, TEXTS[43]);

        final JCheckBox mouseZoomControlInvertChk = new JCheckBox(Messages.get(TEXTS[37]));
        mouseZoomControlInvertChk.setEnabled(true);
        mouseZoomControlInvertChk.addActionListener(e -> notifyChanged());
        components.put(SettingKey.MOUSE_ZOOM_CONTROL_INVERT, mouseZoomControlInvertChk);
        panel.add(mouseZoomControlInvertChk, TEXTS[18]);

        JLabel verticalSpeedLbl = new JLabel(Messages.get(TEXTS[12]));
        panel.add(verticalSpeedLbl, TEXTS[25]);

        final JSpinner mouseZoomSpeedSpn = new JSpinner();
        mouseZoomSpeedSpn.setEnabled(true);
        mouseZoomSpeedSpn.setToolTipText(Messages.get(TEXTS[30], MIN_SPEED, MAX_SPEED));
        mouseZoomSpeedSpn.addChangeListener(e -> notifyChanged());
        mouseZoomSpeedSpn.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        components.put(SettingKey.MOUSE_ZOOM_SPEED, mouseZoomSpeedSpn);

        // The stored rotation speed is signed, and a negative sign means inverted. Loading -7
        // checks the invert box and shows 7; saving 7 with the box checked stores -7.
        syncers.add(new SettingsSync(() -> {
            rotationInPanelChk.setSelected(PanelSettings.getRotationMode() == RotationMode.SMOOTH);
            int dirSpeed = (int) PanelSettings.getRotationDirectionSpeed();
            mouseRotationDirectionInvertChk.setSelected(dirSpeed < 0);
            mouseRotationDirectionSpeedSpn.setValue(Math.abs(dirSpeed));
            mouseZoomSpeedSpn.setValue(Math.abs(PanelSettings.getZoomSpeed()));
            mouseZoomControlInvertChk.setSelected(PanelSettings.isZoomInverted());
        }, () -> {
            // Smooth mode is stored only when the box is checked and the style flag is set; every
            // other combination stores MANUAL.
            boolean styleFlag = SettingsDialog.getStyleFlag();
            RotationMode inPanelMode = rotationInPanelChk.isSelected()
                    ? (styleFlag
                    ? RotationMode.SMOOTH
                    : RotationMode.MANUAL)
                    : RotationMode.MANUAL;
            PanelSettings.setRotationMode(inPanelMode);
            // The cast works because the integer model started at 5 holds Integer values.
            int direction = (int) mouseRotationDirectionSpeedSpn.getValue();
            if (mouseRotationDirectionInvertChk.isSelected()) {
                direction = -direction;
            }
            PanelSettings.setRotationDirectionSpeed(direction);
            // Zoom speed and inversion go both into `PanelSettings` and into the live scene, so
            // the current view picks them up without a reload.
            PanelSettings.setZoomSpeed((int) mouseZoomSpeedSpn.getValue());
            getScene().setZoomSpeed(((int) mouseZoomSpeedSpn.getValue()));
            PanelSettings.setZoomInverted(mouseZoomControlInvertChk.isSelected());
            getScene().setZoomInverted(mouseZoomControlInvertChk.isSelected());
        }));

        panel.add(mouseZoomSpeedSpn, TEXTS[46]);
        return panel;
    }

    /**
     * Builds the 3D controls. Here a positive stored rotation speed means inverted, the opposite
     * of the sign used in the rotation panel.
     */
    public final JPanel createZoomPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder(TEXTS[32]), Messages.get(TEXTS[57]), TitledBorder.LEADING, TitledBorder.TOP, null));
        panel.setLayout(new MigLayout("", TEXTS[42], TEXTS[2]));

        final JCheckBox mouseRotationDirectionInvertChk3d = new JCheckBox(Messages.get(TEXTS[38]));
        mouseRotationDirectionInvertChk3d.addActionListener(e -> notifyChanged());
        panel.add(mouseRotationDirectionInvertChk3d, TEXTS[29]);
        components.put(SettingKey.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, mouseRotationDirectionInvertChk3d);

        JLabel speedLbl3d = new JLabel(Messages.get(TEXTS[4]));
        panel.add(speedLbl3d, TEXTS[3]);

        final JSpinner mouseRotationDirectionSpeedSpn3d = new JSpinner();
        mouseRotationDirectionSpeedSpn3d.setToolTipText(Messages.get(TEXTS[31], MIN_SPEED, MAX_SPEED));
        mouseRotationDirectionSpeedSpn3d.addChangeListener(e -> notifyChanged());
        mouseRotationDirectionSpeedSpn3d.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        panel.add(mouseRotationDirectionSpeedSpn3d, TEXTS[28]);
        components.put(SettingKey.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D, mouseRotationDirectionSpeedSpn3d);

        final JCheckBox mouseZoomControlInvertChk3d = new JCheckBox(Messages.get(TEXTS[40]));
        mouseZoomControlInvertChk3d.setEnabled(true);
        mouseZoomControlInvertChk3d.addActionListener(e -> notifyChanged());
        panel.add(mouseZoomControlInvertChk3d, TEXTS[54]);
        components.put(SettingKey.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, mouseZoomControlInvertChk3d);

        JLabel speedLbl3d1 = new JLabel(Messages.get(TEXTS[41]));
        panel.add(speedLbl3d1, TEXTS[17]);

        final JSpinner mouseZoomSpeedSpn3d = new JSpinner();
        mouseZoomSpeedSpn3d.setToolTipText(Messages.get(TEXTS[33], MIN_SPEED, MAX_SPEED));
        mouseZoomSpeedSpn3d.setEnabled(true);
        mouseZoomSpeedSpn3d.addChangeListener(e -> notifyChanged());
        mouseZoomSpeedSpn3d.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        panel.add(mouseZoomSpeedSpn3d, TEXTS[5]);
        components.put(SettingKey.MOUSE_ZOOM_SPEED_IN_3D, mouseZoomSpeedSpn3d);

        JLabel moveSpeedLbl = new JLabel(Messages.get(TEXTS[14]));
        panel.add(moveSpeedLbl, TEXTS[53]);

        final JSpinner movementSpeedSpn = new JSpinner();
        movementSpeedSpn.setToolTipText(Messages.get(TEXTS[26], MIN_SPEED, MAX_SPEED));
        movementSpeedSpn.setEnabled(true);
        movementSpeedSpn.addChangeListener(e -> notifyChanged());
        // With a double starting value the model uses doubles, which ranges from 0.001 to 40 in
        // steps of 1; its starting value is read only here, because the syncer below never reloads
        // it.
        movementSpeedSpn.setModel(new SpinnerNumberModel(Settings3d.getLinearSpeed(), 0.001, MAX_SPEED, 1));
        panel.add(movementSpeedSpn, TEXTS[51]);
        components.put(SettingKey.LINEAR_SPEED_3D, movementSpeedSpn);

        final JSpinner humanSizeSpn = new JSpinner();
        // Height ranges from 0.1 to 10.0 in steps of 0.2. Like the movement speed, it is read from
        // `Settings3d` only when the model is built.
        humanSizeSpn.setModel(new SpinnerNumberModel(Settings3d.getHumanHeight(), 0.1, 10.0, 0.2));
        JLabel humanSizeLbl = new JLabel(Messages.get(TEXTS[44]));
        panel.add(humanSizeLbl, TEXTS[39]);
        panel.add(humanSizeSpn, TEXTS[15]);
        humanSizeSpn.setToolTipText(Messages.get(TEXTS[55]));
        humanSizeSpn.addChangeListener(e -> notifyChanged());
        components.put(SettingKey.HEIGHT_HUMAN_METERS, humanSizeSpn);

        syncers.add(new SettingsSync(() -> {
            int value = Settings3d.getRotationDirectionSpeed();
            mouseRotationDirectionSpeedSpn3d.setValue(Math.abs(value));
            // A positive stored value checks the invert box; zero or a negative value clears it,
            // and the spinner shows the absolute value.
            mouseRotationDirectionInvertChk3d.setSelected(value > 0);
            mouseZoomSpeedSpn3d.setValue(Math.abs(Settings3d.getZoomSpeed()));
            mouseZoomControlInvertChk3d.setSelected(Settings3d.isZoomInverted());
        }, () -> {
            // Trace for spinner value 5: inverted with the style flag set stores 5; inverted
            // without the flag first stores 5 and then overwrites it with -5; not inverted stores
            // -5.
            boolean styleFlag = SettingsDialog.getStyleFlag();
            int value = (int) mouseRotationDirectionSpeedSpn3d.getValue();
            if (mouseRotationDirectionInvertChk3d.isSelected()) {
                Settings3d.setRotationDirectionSpeed(value);
                if (!styleFlag) {
                    Settings3d.setRotationDirectionSpeed(-value);
                }
            } else {
                Settings3d.setRotationDirectionSpeed(-value);
            }
            // As in the rotation panel, zoom speed and inversion are written both to `Settings3d`
            // and to the live scene.
            Settings3d.setZoomSpeed((int) mouseZoomSpeedSpn3d.getValue());
            getScene().setZoomSpeed3d(((int) mouseZoomSpeedSpn3d.getValue()));
            Settings3d.setZoomInverted(mouseZoomControlInvertChk3d.isSelected());
            getScene().setZoomInverted3d(mouseZoomControlInvertChk3d.isSelected());
            // The double spinner value is cast to `double`, and the height is narrowed to `float`
            // for `setHumanHeight`.
            Settings3d.setLinearSpeed((double) movementSpeedSpn.getValue());
            Settings3d.setHumanHeight((float) ((double) humanSizeSpn.getValue()));
        }));
        return panel;
    }

}
