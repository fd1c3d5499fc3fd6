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

import options.Option;

public class CameraSettingsPanel extends JPanel {
    
    
    private static final long serialVersionUID = 4624285160587398383L;
    
    private static final int MAX_SPEED = 40;
    private static final int MIN_SPEED = 1;

    // string table, unpacked from two packed parts when the class loads
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[58];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\'';
        int offset = -1;
        int key = 53;
        boolean lastPart = false;
        while (true) {
            offset++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000e';
            offset = -1;
            key = 107;
            lastPart = true;
        }
        STRINGS = decoded;
    }
    
    
    @Nullable
    protected Runnable onChange;
    
    @NotNull private List<ServiceListPanel> sections;


    @NotNull List<RunnablePair> bindings;


    @NotNull
    AppContext4 getController() {
        return controller;
    }

    

    @NotNull
    AppContext3 getModel() {
        return getController().getModel();
    }

    @NotNull
    private AppContext4 controller;

    private int errorCount;

    

    CameraSettingsPanel(AppContext4 controller, @Nullable Runnable onChange) {
        this.sections = new ArrayList<>();
        this.bindings = new ArrayList<>();
        this.widgets = new EnumMap<>(CameraOption.class);
        this.controller = Objects.requireNonNull(controller);
        this.onChange = onChange;
        setLayout(new MigLayout("", STRINGS[50], STRINGS[1]));

        JScrollPane scrollPane = new JScrollPane();
        add(scrollPane, STRINGS[15]);

        JPanel panelOutter = new JPanel();
        scrollPane.setViewportView(panelOutter);

        panelOutter.setLayout(new MigLayout(STRINGS[9], STRINGS[1], STRINGS[49]));
        
        bindings.clear();
        panelOutter.add(createModePanel());
        // fixed panels
        addSections(panelOutter);

        // custom panels
        panelOutter.add(createCameraPanel());
        panelOutter.add(create3DPanel());


        reloadAll();
    }

    private void addSections(JPanel panelOutter) {
        sections.clear();
        panelOutter.add(addSection(Camera3DSettings.getOptions(), Camera3DSettings.getTitle().toString()));
        panelOutter.add(addSection(ViewCameraSettings.getOptions(), ViewCameraSettings.getTitle().toString()));
        panelOutter.add(addSection(InputSettings.getOptions(), InputSettings.getTitle().toString()));
    }


    private void notifyChanged() {
        if (onChange != null) {
            onChange.run();
        }
        countErrors();
    }

    protected int countErrors() {
        errorCount = 0;
        for (ServiceListPanel section : sections) {
            errorCount += section.countMatchedPairs();
        }
        return errorCount;
    }

    JComboBox<ViewMode> modeCombo;

    private JPanel createModePanel() {
        JPanel p = new JPanel();
        p.setLayout(new MigLayout(STRINGS[28], STRINGS[3], STRINGS[47]));
        JLabel desc = new JLabel(Messages.get(STRINGS[36]));
        p.add(desc, STRINGS[46]);
        p.setToolTipText(Messages.get(STRINGS[17]));
        List<ViewMode> modes = new ArrayList<>();
        modes.addAll(AppContext.getInstance().getViewModes());
        Object[] modesArray = modes.toArray(new ViewMode[modes.size()]);
        ModeComboModel model = new ModeComboModel(this, (ViewMode[]) modesArray);
        modeCombo = new JComboBox<>(model);
        p.add(modeCombo);
        return p;
    }


    public void setValue(CameraOption id, String value) {
        FieldKind kind = id.getKind();
        JComponent widget = widgets.get(id);
        if (kind != FieldKind.MOUSE_BUTTON && widget == null) {
            AppLog.warn(STRINGS[16], id);
            return;
        }
        switch (kind) {
            case SCALE:
                JSpinner spinner = (JSpinner) widget;
                if (!NumberParser.isNumber(value)) {
                    return;
                }
                spinner.setValue(NumberParser.parseDouble(value));
            break;
            case INTEGER:
                JSpinner spinnerInt = (JSpinner) widget;
                if (!NumberParser.isNumber(value)) {
                    return;
                }
                spinnerInt.setValue(NumberParser.parseInteger(value));
            break;
            case ENUMERATION:
                updateRotationMode(id, value);
            break;
            case BOOLEAN: {
                Boolean v = NumberParser.toBoolean(value);
                if (v == null) {
                    AppLog.error(STRINGS[40], value);
                    return;
                }
                JCheckBox check = (JCheckBox) widget;
                check.setSelected(v);
            } break;
            case MOUSE_BUTTON:
                dispatchValue(id, value);
            break;
            default:
                AppLog.error(STRINGS[18], kind);

        }
    }

    private void updateRotationMode(CameraOption id, String value) {
        if (id != CameraOption.MOUSE_ROTATION_IN_PANEL_MODE) {
            return;
        }
        JCheckBox check = (JCheckBox) widgets.get(id);
        check.setSelected(RotationMode.valueOf(value) == RotationMode.SMOOTH);
    }

    private void dispatchValue(CameraOption id, String value) {
        if (id != null && id.getKind() == FieldKind.MOUSE_BUTTON) {
            for (ServiceListPanel section : sections) {
                if (section.applyToCard(id, value)) {
                    break;
                }
            }
        }
    }

    private ServiceListPanel addSection(@NotNull List<Option> options, @NotNull String description) {
        ServiceListPanel panel = new ServiceListPanel(options, description, onChange);
        sections.add(panel);
        return panel;
    }

    private EnumMap<CameraOption, JComponent> widgets;

    public boolean loadAll() {
        for (ServiceListPanel section : sections) {
            if (!section.isAllValid()) {
                return false;
            }
        }
        for (RunnablePair binding : bindings) {
            binding.runFirst();
        }
        return true;
    }

    public boolean saveAll() {
        for (ServiceListPanel section : sections) {
            if (!section.isAllChecked()) {
                return false;
            }
        }
        for (RunnablePair binding : bindings) {
            binding.runSecond();
        }
        return true;
    }

    public final boolean saveIfValid() {
        if (hasErrors()) {
            JOptionPane.showMessageDialog(getController().getFrame(), Messages.get(STRINGS[7]), Messages.get(STRINGS[35]), JOptionPane.WARNING_MESSAGE);
            return false;
        } else {
            return saveAll();
        }
    } 
    
    private boolean hasErrors() {
        if (countErrors() > 0) {
            return true;
        }
        return false;
    }
    
    
    public final boolean reloadAll() {
        loadAll();
        return true;
    }
    
    

    
    

    

    public final JPanel createCameraPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[2]), Messages.get(STRINGS[54]), TitledBorder.LEADING, TitledBorder.TOP, null));
        panel.setLayout(new MigLayout("", STRINGS[25], STRINGS[39]));
        JCheckBox checkRotationSmooth = new JCheckBox(Messages.get(STRINGS[5]));
        checkRotationSmooth.addActionListener(e -> notifyChanged());
        panel.add(checkRotationSmooth, STRINGS[33]);
        widgets.put(CameraOption.MOUSE_ROTATION_IN_PANEL_MODE, checkRotationSmooth);

        JLabel rotationLabel = new JLabel(Messages.get(STRINGS[4]));
        panel.add(rotationLabel, STRINGS[31]);
        JSpinner rotationDirectionSpeed = new JSpinner();
        rotationDirectionSpeed.setToolTipText(
            Messages.get(
                STRINGS[32],
                MIN_SPEED, 
                MAX_SPEED
            )
        );
        rotationDirectionSpeed.addChangeListener(e -> notifyChanged());
        rotationDirectionSpeed.setModel(new SpinnerNumberModel(5, 1, MAX_SPEED, 1));
        panel.add(rotationDirectionSpeed, STRINGS[44]);
        widgets.put(CameraOption.MOUSE_ROTATION_DIRECTION_SPEED, rotationDirectionSpeed);
        JCheckBox checkRotationDirectionLeft = new JCheckBox(Messages.get(STRINGS[11]));
        checkRotationDirectionLeft.addActionListener(e -> notifyChanged());
        panel.add(checkRotationDirectionLeft, STRINGS[23]);
        JCheckBox checkZoomInvert = new JCheckBox(Messages.get(STRINGS[8]));
        checkZoomInvert.setEnabled(true);
        checkZoomInvert.addActionListener(e -> notifyChanged());
        widgets.put(CameraOption.MOUSE_ZOOM_CONTROL_INVERT, checkZoomInvert);
        
        panel.add(checkZoomInvert, STRINGS[13]);
        JLabel zoomLabel = new JLabel(Messages.get(STRINGS[34]));
        panel.add(zoomLabel, STRINGS[14]);
        JSpinner zoomSpeed = new JSpinner();
        zoomSpeed.setEnabled(true);
        zoomSpeed.setToolTipText(Messages.get(
            STRINGS[19],
            MIN_SPEED, MAX_SPEED)
        );
        zoomSpeed.addChangeListener(e -> notifyChanged());
        zoomSpeed.setModel(new SpinnerNumberModel(5, 1, MAX_SPEED, 1));
        panel.add(zoomSpeed, STRINGS[51]);
        widgets.put(CameraOption.MOUSE_ZOOM_SPEED, zoomSpeed);
        bindings.add(new RunnablePair(() -> {
            checkRotationSmooth.setSelected(ViewCameraSettings.getRotationMode() == RotationMode.SMOOTH);
            // a negative stored speed means right-to-left rotation
            int directionSpeed = ViewCameraSettings.getRotationSpeed();
            checkRotationDirectionLeft.setSelected(directionSpeed < 0);
            rotationDirectionSpeed.setValue(Math.abs(directionSpeed));
            zoomSpeed.setValue(Math.abs(ViewCameraSettings.getZoomSpeed()));
            checkZoomInvert.setSelected(ViewCameraSettings.isZoomInverted());
        }, () -> {
            RotationMode rotationMode = checkRotationSmooth.isSelected() ?
                RotationMode.SMOOTH :
                RotationMode.MANUAL;
            ViewCameraSettings.setRotationMode(rotationMode);
            int directionSpeedInt = (Integer) rotationDirectionSpeed.getValue();
            if (checkRotationDirectionLeft.isSelected()) {
                directionSpeedInt = -directionSpeedInt;
            }
            ViewCameraSettings.setRotationSpeed(directionSpeedInt);
            int speed = (Integer) zoomSpeed.getValue();
            ViewCameraSettings.setZoomSpeed(speed);
            getModel().setZoomSpeed(speed);
            ViewCameraSettings.setZoomInverted(checkZoomInvert.isSelected());
            getModel().setZoomInverted(checkZoomInvert.isSelected());
        }));

        return panel;
    }

    public final JPanel create3DPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[45]), Messages.get(STRINGS[20]), TitledBorder.LEADING, TitledBorder.TOP, null));
        panel.setLayout(new MigLayout("", STRINGS[41], STRINGS[43]));
        JCheckBox checkVerticalMouseRotationInvert = new JCheckBox(Messages.get(STRINGS[10]));
        checkVerticalMouseRotationInvert.addActionListener(e -> notifyChanged());
        widgets.put(CameraOption.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, checkVerticalMouseRotationInvert);
        panel.add(checkVerticalMouseRotationInvert, STRINGS[6]);
        JLabel rotationLabel3D = new JLabel(Messages.get(STRINGS[48]));
        panel.add(rotationLabel3D, STRINGS[24]);

        JSpinner rotationDirectionSpeed = new JSpinner();
        rotationDirectionSpeed.setToolTipText(Messages.get(STRINGS[27],
            MIN_SPEED, MAX_SPEED));
        rotationDirectionSpeed.addChangeListener(e -> notifyChanged());
        rotationDirectionSpeed.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        panel.add(rotationDirectionSpeed, STRINGS[21]);
        widgets.put(CameraOption.MOUSE_ROTATION_DIRECTION_SPEED_IN_3D, rotationDirectionSpeed);
        JCheckBox checkHorizontalRotationReverse = new JCheckBox(Messages.get(STRINGS[12]));
        checkHorizontalRotationReverse.addActionListener(e -> notifyChanged());
        checkHorizontalRotationReverse.setEnabled(true);
        widgets.put(CameraOption.MOUSE_ZOOM_CONTROL_INVERT_IN_3D, checkHorizontalRotationReverse);
        panel.add(checkHorizontalRotationReverse, STRINGS[53]);
        JLabel zoomLabel3D = new JLabel(Messages.get(STRINGS[0]));
        panel.add(zoomLabel3D, STRINGS[29]);
        JSpinner zoomSpeed3D = new JSpinner();
        zoomSpeed3D.setToolTipText(Messages.get(STRINGS[55],
            MIN_SPEED, MAX_SPEED));
        zoomSpeed3D.setEnabled(true);
        zoomSpeed3D.addChangeListener(e -> notifyChanged());
        zoomSpeed3D.setModel(new SpinnerNumberModel(5, MIN_SPEED, MAX_SPEED, 1));
        panel.add(zoomSpeed3D, STRINGS[30]);
        widgets.put(CameraOption.MOUSE_ZOOM_SPEED_IN_3D, zoomSpeed3D);
        JLabel speedLabel3D = new JLabel(Messages.get(STRINGS[42]));
        panel.add(speedLabel3D, STRINGS[52]);
        JSpinner linearSpeed3D = new JSpinner();
        linearSpeed3D.setToolTipText(Messages.get(STRINGS[22], MIN_SPEED, MAX_SPEED));
        linearSpeed3D.setEnabled(true);
        linearSpeed3D.addChangeListener(e -> notifyChanged());
        linearSpeed3D.setModel(new SpinnerNumberModel(Camera3DSettings.getLinearSpeed(), 0.001, 40., 1.));
        panel.add(linearSpeed3D, STRINGS[56]);
        widgets.put(CameraOption.LINEAR_SPEED_3D, linearSpeed3D);

        JSpinner heightSpinner = new JSpinner();
        SpinnerNumberModel heightModel = new SpinnerNumberModel(Camera3DSettings.getEyeHeight(), 0.1, 10., .2);
        heightSpinner.setModel(heightModel);
        JLabel heightLabel = new JLabel(Messages.get(STRINGS[26]));
        panel.add(heightLabel, STRINGS[37]);
        panel.add(heightSpinner, STRINGS[38]);
        heightSpinner.setToolTipText(Messages.get(STRINGS[57]));
        heightSpinner.addChangeListener(e -> notifyChanged());
        widgets.put(CameraOption.HEIGHT_HUMAN_METERS, heightSpinner);
        bindings.add(new RunnablePair(() -> {
            // a positive stored speed means inverted vertical rotation
            int reverseRotation = Camera3DSettings.getRotationSpeed();
            rotationDirectionSpeed.setValue(Math.abs(reverseRotation));
            checkVerticalMouseRotationInvert.setSelected(reverseRotation > 0);
            zoomSpeed3D.setValue(Math.abs(Camera3DSettings.getZoomSpeed()));
            checkHorizontalRotationReverse.setSelected(Camera3DSettings.isZoomInverted());
            
        }, () -> {
            int rotationValue = (Integer) rotationDirectionSpeed.getValue();
            if (checkVerticalMouseRotationInvert.isSelected()) {
                Camera3DSettings.setRotationSpeed(rotationValue);
            } else {
                Camera3DSettings.setRotationSpeed(-rotationValue);
            }
            Camera3DSettings.setZoomSpeed((Integer) zoomSpeed3D.getValue());
            getModel().setZoomSpeed3D((Integer) zoomSpeed3D.getValue());
            Camera3DSettings.setZoomInverted(checkHorizontalRotationReverse.isSelected());
            getModel().setZoomInverted3D(checkHorizontalRotationReverse.isSelected());
            Camera3DSettings.setLinearSpeed((Double) linearSpeed3D.getValue());
            Camera3DSettings.setEyeHeight((float)(double)(Double)heightSpinner.getValue());
        }));

        return panel;
    }


}
