package unnamed;

import geometry.Matrix4;
import geometry.Point32;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Point3d;
import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class PoseEditPanel extends EventFrame {

    private JPanel headerPanel;
    Document2 structure = null;
    PropertyMap referenceFrame = null;
    private Schedule placement = null;
    private HashMap<String, ItemGroup2> poseByName = new HashMap<>();
    private Matrix4 transform = null;
    private ActionButtonSet xControl = null;
    private ActionButtonSet yControl = null;
    private ActionButtonSet zControl = null;
    private ActionButtonSet rxControl = null;
    private ActionButtonSet ryControl = null;
    private ActionButtonSet rzControl = null;
    private PresetControls presetControls;
    private CoordinateFields positionFields;
    private CoordinateFields offsetFields;
    private List<Schedule> placements = null;

    public HashMap<String, ItemGroup2> getPoseMap() {
        return poseByName;
    }

    public PoseEditPanel(MainFrame parent, Schedule placement) {
        super(strings[4], parent, null);
        this.placement = placement;
        if (this.placement == null) return;
        fieldsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[26], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[19], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        tablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[14], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        this.structure = (Document2) placement.getResource();
        if (this.structure == null) return;
        this.placements = this.store.getPlacements();
        this.referenceFrame = new PropertyMap();
        this.referenceFrame.putAll(this.structure.getProperties());
        this.build();

        Matrix4f region = this.placement.getTransform();
        ConfigKey config = AppContext.current().getConfig();
        if (region != null) {
            AppLog.logger.error(strings[15]);
            transform = new Matrix4(ConfigKey.toTransform(config, true));
            transform.mul(region);
        }
        String hd1 = region != null ? "" + TimeFormat.truncate3(transform.m03) : "";
        this.positionFields.xField.setText(hd1);
        String hd2 = region != null ? "" + TimeFormat.truncate3(transform.m13) : "";
        this.positionFields.yField.setText(hd2);
        String hd3 = region != null ? "" + TimeFormat.truncate3(transform.m23) : "";
        this.positionFields.zField.setText(hd3);

        Point32 local = placement.getGeometryPosition();
        Point3d center = config.toWorld(local.x, local.y, local.z, true);
        String eq1 = "" + (TimeFormat.truncate3(transform.m03 + center.x));
        this.offsetFields.xField.setText(eq1);
        String eq2 = "" + (TimeFormat.truncate3(transform.m13 + center.y));
        this.offsetFields.yField.setText(eq2);
        String eq3 = "" + (TimeFormat.truncate3(transform.m23 + center.z));
        this.offsetFields.zField.setText(eq3);

        JLabel sign = this.offsetFields.xDiffLabel;
        String sg1 = center.x >= 0 ? strings[22] : "";
        String eq4 = "" + TimeFormat.truncate3(center.x);
        sign.setText(strings[9] + sg1 + eq4 + "");

        sign = this.offsetFields.yDiffLabel;
        String sg2 = center.y >= 0 ? strings[37] : "";
        String eq5 = "" + TimeFormat.truncate3(center.y);
        sign.setText(strings[42] + sg2 + eq5 + "");

        sign = this.offsetFields.zDiffLabel;
        String sg3 = center.z >= 0 ? strings[37] : "";
        String eq6 = "" + TimeFormat.truncate3(center.z);
        sign.setText(strings[3] + sg3 + eq6 + "");

        Offsets dimensions = this.placement.getAnnotations().x;
        Offsets rotation = this.placement.getAnnotations().y;
        Offsets position = this.placement.getAnnotations().z;
        Offsets offset = this.placement.getAnnotations().rx;
        Offsets orientation = this.placement.getAnnotations().ry;
        Offsets schedule = this.placement.getAnnotations().rz;

        TimeFormat.applyRow(dimensions, this.xControl);
        TimeFormat.applyRow(rotation, this.yControl);
        TimeFormat.applyRow(position, this.zControl);
        TimeFormat.applyRow(offset, this.rxControl);
        TimeFormat.applyRow(orientation, this.ryControl);
        TimeFormat.applyRow(schedule, this.rzControl);

        if (this.placement.getSchedule() != null) {
            this.presetControls.enabledBox.setSelected(true);
            this.presetControls.selected = this.placement.getSchedule();
            this.presetControls.listBox.setSelectedItem(this.placement.getSchedule().getName());
            this.presetControls.enabledBox.setEnabled(true);
            this.presetControls.listBox.setEnabled(true);
            this.presetControls.applyButton.setEnabled(true);
        }
    }


    @Override
    protected void buildNameRow() {
        JLabel previous = new JLabel(strings[25]);
        fieldsPanel.add(previous, strings[36]);
        JLabel stored = new JLabel(this.structure.getName());
        fieldsPanel.add(stored, strings[35]);
        JButton node = new JButton(strings[28]);
        node.addActionListener(event -> {
            Matrix4d localToWorld = new Matrix4d();
            localToWorld.setIdentity();
            this.structure.applyTransform(localToWorld, this.referenceFrame, true, true, true);
            MainFrame.dispatchChange(this.structure);
        });
        fieldsPanel.add(node, strings[21]);
        Matrix4f declaration = this.structure.getMatrix();
        ConfigKey app = AppContext.current().getConfig();
        AtomicInteger entry = new AtomicInteger(1);
        if (declaration != null) {
            AppLog.logger.error(strings[45]);
            this.transform = new Matrix4(ConfigKey.toTransform(app, true));
            this.transform.mul(declaration);
        }
        this.positionFields = TimeFormat.addTransformRow(fieldsPanel, strings[32], "", this.transform, entry, false);
        this.positionFields.reset();
        this.positionFields.setEditable(true);
        this.positionFields.setFieldsEnabled(true);

        JButton symbol = new JButton(strings[29]);
        symbol.addActionListener(event -> {
            Point3d location = app.toWorld(Float.parseFloat(this.positionFields.xField.getText()), Float.parseFloat(this.positionFields.yField.getText()), Float.parseFloat(this.positionFields.zField.getText()), true);
            Matrix4f properties = new Matrix4f();
            properties.setIdentity();
            properties.m03 = (float) location.x;
            properties.m13 = (float) location.y;
            properties.m23 = (float) location.z;
            MainFrame.dispatchChange(this.structure);
        });
        fieldsPanel.add(symbol, strings[41]);

        if (declaration != null) {
            AppLog.logger.error(strings[15]);
            this.transform = new Matrix4(ConfigKey.toTransform(app, true));
            this.transform.mul(declaration);
        }
        this.offsetFields = TimeFormat.addTransformRow(fieldsPanel, strings[17], strings[46], this.transform, entry, true);
        this.offsetFields.reset();
        this.offsetFields.setEditable(true);
        this.offsetFields.setFieldsEnabled(true);
        this.positionFields.link(this.offsetFields);
    }


    @Override
    protected void buildOptionsRow() {
        JLabel axis = new JLabel(strings[0]);
        optionsPanel.add(axis, strings[18]);
        JLabel tag = new JLabel(strings[11]);
        optionsPanel.add(tag, strings[2]);
        JLabel description = new JLabel(strings[7]);
        this.optionsPanel.add(description, strings[40]);
        this.xControl = TimeFormat.addCheckRow(this.optionsPanel, strings[6], 1, "", "",
                "", false, true);
        this.yControl = TimeFormat.addCheckRow(this.optionsPanel, strings[12], 2, "", "",
                "", false, true);
        this.zControl = TimeFormat.addCheckRow(this.optionsPanel, strings[38], 3, "", "",
                "", false, true);
        this.rxControl = TimeFormat.addCheckRow(this.optionsPanel, strings[13], 4, "", "",
                "", false, true);
        this.ryControl = TimeFormat.addCheckRow(this.optionsPanel, strings[43], 5, "", "",
                "", false, true);
        this.rzControl = TimeFormat.addCheckRow(this.optionsPanel, strings[33], 6, "", "",
                "", false, true);

    }

    @Override
    protected void buildTable() {
        presetControls = createPresetControls();
    }

    @Override
    protected void addDialogButtons() {
        JButton primary = new JButton(strings[1]);
        primary.addActionListener(event -> {
            this.placement.setName(this.structure.getName());
            this.placement.setResource((ChangeEvent2) this.structure);
            float px = Float.parseFloat(this.positionFields.xField.getText());
            float py = Float.parseFloat(this.positionFields.yField.getText());
            float pz = Float.parseFloat(this.positionFields.zField.getText());
            float ox = Float.parseFloat(this.offsetFields.xField.getText());
            float oy = Float.parseFloat(this.offsetFields.yField.getText());
            float oz = Float.parseFloat(this.offsetFields.zField.getText());

            AppLog.logger.error(strings[31]);
            Matrix4 descriptor = new Matrix4();
            descriptor.setIdentity();
            descriptor.m03 = px;
            descriptor.m13 = py;
            descriptor.m23 = pz;
            this.placement.setLocalMatrix(descriptor);
            Point3d menu = new Point3d(ox - px, oy - py, oz - pz);
            ItemEntry shape = new ItemEntry(ObjectType.STRUCTURE, "", 0L, menu.x, menu.y, menu.z, false, "", true);
            this.placement.setGeometry(shape);

            if (this.presetControls.enabledBox.isSelected()) {
                this.placement.setSchedule(this.presetControls.selected);
            }

            Offsets dimensions = this.placement.getAnnotations().x;
            Offsets rotation = this.placement.getAnnotations().y;
            Offsets position = this.placement.getAnnotations().z;
            Offsets offset = this.placement.getAnnotations().rx;
            Offsets orientation = this.placement.getAnnotations().ry;
            Offsets schedule = this.placement.getAnnotations().rz;

            TimeFormat.storeRow(this.xControl, dimensions);
            TimeFormat.storeRow(this.yControl, rotation);
            TimeFormat.storeRow(this.zControl, position);
            TimeFormat.storeRow(this.rxControl, offset);
            TimeFormat.storeRow(this.ryControl, orientation);
            TimeFormat.storeRow(this.rzControl, schedule);
            if (this.store.find(this.structure) == null) this.placements.add(this.placement);
            this.setVisible(false);
        });
        JButton check = new JButton(strings[23]);
        check.addActionListener(e -> {
            if (JOptionPane.showConfirmDialog(this, strings[30], strings[39], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                this.setVisible(false);
        });
        this.buttonPanel.setLayout(new MigLayout("", strings[5], strings[16]));
        this.buttonPanel.add(primary, strings[10]);
        this.buttonPanel.add(check, strings[24]);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private PresetControls createPresetControls() {
        String filterText = EventFrame.getCurrentName();
        PresetControls ui = new PresetControls();
        String name = filterText;
        List<ItemGroup2> poses = null;
        if (this.store != null) poses = this.store.getRoutes();
        String[] itemList = null;
        if (poses != null) {
            itemList = new String[poses.size()];
            int i = 0;
            // with a current name set, the first entry is read before the size is checked
            boolean checkBounds = name == null;
            while (true) {
                if (checkBounds) {
                    if (i >= poses.size()) break;
                    checkBounds = false;
                } else {
                    ItemGroup2 pose = poses.get(i);
                    itemList[i] = pose.getName();
                    this.poseByName.put(pose.getName(), pose);
                    i++;
                    checkBounds = true;
                }
            }
        }
        combo: {
            if (itemList != null && itemList.length > 0) {
                ui.listBox = new JComboBox<>(itemList);
                if (name == null) break combo;
            }
            ui.listBox = new JComboBox<>();
        }
        ui.listBox.setEnabled(false);
        ui.listBox.addActionListener(e -> {
            String key = (String) ui.listBox.getSelectedItem();
            ui.selected = this.poseByName.get(key);
        });

        ui.applyButton = new JButton(strings[20]);
        ui.applyButton.setEnabled(false);
        ui.enabledBox = new JCheckBox(strings[44], false);

        ui.enabledBox.addActionListener(e -> {
            JCheckBox cb2 = (JCheckBox) e.getSource();
            ui.listBox.setEnabled(cb2.isSelected());
            ui.applyButton.setEnabled(cb2.isSelected());
            String key = (String) ui.listBox.getSelectedItem();
            ui.selected = this.poseByName.get(key);
        });
        this.tablePanel.add(ui.enabledBox, strings[34]);
        this.tablePanel.add(ui.listBox, strings[27]);
        ui.applyButton.addActionListener(e -> {
            String key = (String) ui.listBox.getSelectedItem();
            ItemGroup2 pose = this.poseByName.get(key);
            if (pose == null) return;
            EntryTableFrame ui2 = new EntryTableFrame(this.store, pose);
            ui2.setVisible(true);
        });
        this.tablePanel.add(ui.applyButton, strings[8]);
        return ui;
    }

    private static final String[] strings;

    // Decodes the obfuscated string table: two packed blocks of length-prefixed, XOR-masked chunks.
    static {
        String[] decoded = new String[47];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int index = -1;
        int key = 44;
        boolean secondBlock = false;
        while (true) {
            index++;
            if (packed.isEmpty()) break;
            String chunk = packed.substring(index, index + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (secondBlock) break;
            packed = "";
            packedLength = "".length();
            chunkLength = '+';
            index = -1;
            key = 57;
            secondBlock = true;
        }
        strings = decoded;
    }
}
