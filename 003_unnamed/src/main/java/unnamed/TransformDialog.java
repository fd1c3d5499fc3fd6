/*
 * Edits one keyframe's target in a form dialog. The constructor takes the target, its placement
 * and the account's keyframes, then calls build(), which sets up the position and offset rows, six
 * toggle rows and a constraint chooser. It then loads the keyframe's transform, offset, toggles
 * and constraint into those controls. The commit button writes the controls back into the keyframe
 * and adds it to the account's list only if no keyframe there already names this target. Reset and
 * set-pose act on the target right away and send a change through MainFrame.dispatchChange.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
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

/**
 * <code>TransformDialog</code> is a <code>LedgerFrame</code> to change the transformation of the target of a <code>Keyframe</code>.
 *
 */
public class TransformDialog extends LedgerFrame {
    private JPanel panel;
    /**
     * Target to change.
     */
    Document2 target = null;

    /**
     * Original placement of the target, restored by the reset button.
     */
    PropertyMap origin = null;

    /**
     * <code>Keyframe</code> being edited.
     */
    private Keyframe keyframe = null;

    /**
     * Referenced items by name.
     */
    private HashMap<String, EntityNode> itemsByName = new HashMap<>();

    /**
     * Control transformation.
     */
    private e.s transform = null;

    /**
     * Six toggle rows, inputA to inputF, paired in order with the keyframe's toggles first to
     * sixth, both when the constructor loads them and when the commit button stores them.
     */
    private Slot inputA = null;

    private Slot inputB = null;

    private Slot inputC = null;

    private Slot inputD = null;

    private Slot inputE = null;

    private Slot inputF = null;

    /**
     * Parameters panel.
     */
    private ConstraintPanel constraintPanel;

    /**
     * Row holding the absolute X/Y/Z position; linked to offsetPanel in buildNameRow.
     */
    private Handle positionPanel;

    /**
     * Row holding the position plus the location offset; at commit only its difference from
     * positionPanel is stored.
     */
    private Handle offsetPanel;

    /**
     * Keyframes of the account.
     */
    private List<Keyframe> objects;

    /**
     * Returns the live map field itself, so callers see and change the same entries the listeners
     * use.
     */
    public HashMap<String, EntityNode> getItemsByName() {
        return itemsByName;
    }

    /**
     * Constructs a <code>TransformDialog</code> for the specified <code>MainFrame</code> and <code>Keyframe</code>. If <code>keyframe</code> or its target is <code>null</code>
     * the dialog is not filled.
     *
     * @param frame    the parent <code>MainFrame</code>
     * @param keyframe the <code>Keyframe</code> to edit
     */
    public TransformDialog(MainFrame frame, Keyframe keyframe) {
        // Runs before any check on keyframe, so with a null keyframe the frame exists but is left
        // empty.
        super(strings2[20], frame, null);

        this.keyframe = keyframe;

        if (this.keyframe == null) {
            return;
        }

        // Borders are set only once keyframe is known to be non-null; a null target leaves titled
        // but empty panels.
        inputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings2[7], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings2[3], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        tablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings2[27], TitledBorder.CENTER, TitledBorder.TOP, null, null));

        this.target = this.keyframe.getTarget();

        if (this.target == null) {
            return;
        }

        this.objects = this.account.getKeyframes();

        // Taken before build() so the reset button restores the placement the target had when the
        // dialog opened.
        this.origin = this.target.getPlacement();

        // The fields read from here on (positionPanel, offsetPanel, inputA to inputF,
        // constraintPanel) must already have been set up by build().
        build();

        e.s outcome = this.keyframe.getTransform();

        Calculator c = AppContext2.getInstance().getProject();

        // Without a keyframe transform, this.transform keeps whatever build() gave it, and the
        // position fields below stay blank.
        if (outcome != null) {
            Log.logger.error(strings2[38]);
            e.r t3 = Calculator.globalTransform(c, true);
            this.transform = new e.s(t3);
            this.transform.mul(outcome);
        }

        positionPanel.fieldX.setText((outcome != null) ? "" + SwingFormUtils.truncate3(this.transform.m03) : "");
        positionPanel.fieldY.setText((outcome != null) ? "" + SwingFormUtils.truncate3(this.transform.m13) : "");
        positionPanel.fieldZ.setText((outcome != null) ? "" + SwingFormUtils.truncate3(this.transform.m23) : "");

        e.w xyz = c.offsetOf(this.keyframe.getLocation(), true);

        // Each offset field is the transform's translation plus the location offset; for example,
        // m03 = 1.5 and xyz.x = 0.25 show 1.75.
        offsetPanel.fieldX.setText("" + SwingFormUtils.truncate3(this.transform.m03 + xyz.x));
        offsetPanel.fieldY.setText("" + SwingFormUtils.truncate3(this.transform.m13 + xyz.y));
        offsetPanel.fieldZ.setText("" + SwingFormUtils.truncate3(this.transform.m23 + xyz.z));

        // A prefix string is added only for non-negative values; a negative value relies on its
        // own minus sign, so -2 shows just the label text and the truncated number.
        offsetPanel.labelX.setText(strings2[28] + ((xyz.x >= 0.0) ? strings2[11] : "") + SwingFormUtils.truncate3(xyz.x) + "");
        offsetPanel.labelY.setText(strings2[0] + ((xyz.y >= 0.0) ? strings2[29] : "") + SwingFormUtils.truncate3(xyz.y) + "");
        offsetPanel.labelZ.setText(strings2[12] + ((xyz.z >= 0.0) ? strings2[29] : "") + SwingFormUtils.truncate3(xyz.z) + "");

        ToggleFieldData firstToggle = this.keyframe.getToggles().first;
        ToggleFieldData secondToggle = this.keyframe.getToggles().second;
        ToggleFieldData thirdToggle = this.keyframe.getToggles().third;
        ToggleFieldData fourthToggle = this.keyframe.getToggles().fourth;
        ToggleFieldData fifthToggle = this.keyframe.getToggles().fifth;
        ToggleFieldData sixthToggle = this.keyframe.getToggles().sixth;
        SwingFormUtils.fillToggleRow(firstToggle, this.inputA);
        SwingFormUtils.fillToggleRow(secondToggle, this.inputB);
        SwingFormUtils.fillToggleRow(thirdToggle, this.inputC);
        SwingFormUtils.fillToggleRow(fourthToggle, this.inputD);
        SwingFormUtils.fillToggleRow(fifthToggle, this.inputE);
        SwingFormUtils.fillToggleRow(sixthToggle, this.inputF);

        // With a stored constraint, the check box is ticked and the combo, button and selection
        // are set to match, so the panel opens as if the user had chosen it.
        if (this.keyframe.getConstraint() != null) {
            this.constraintPanel.checkBox.setSelected(true);
            this.constraintPanel.selected = this.keyframe.getConstraint();
            this.constraintPanel.comboBox.setSelectedItem(this.keyframe.getConstraint().getName());
            this.constraintPanel.checkBox.setEnabled(true);
            this.constraintPanel.comboBox.setEnabled(true);
            this.constraintPanel.button.setEnabled(true);
        }
    }

    @Override
    protected void buildNameRow() {
        JLabel targetLabel = new JLabel(strings2[23]);
        this.inputPanel.add(targetLabel, strings2[6]);

        // target name
        JLabel targetName = new JLabel(this.target.getName());
        this.inputPanel.add(targetName, strings2[36]);

        JButton resetButton = new JButton(strings2[5]);
        // Applies an identity transform together with the placement saved in origin, which puts
        // the target back where it stood when the dialog opened.
        resetButton.addActionListener((ae) -> {
            e.r t = new e.r();
            t.setIdentity();
            this.target.applyTransform(t, this.origin, true, true, true);

            // Dispatch change.
            MainFrame.dispatchChange(this.target);
        });
        this.inputPanel.add(resetButton, strings2[35]);

        e.s t3 = this.target.getTransform();

        // get project
        Project c = AppContext2.getInstance().getProject();

        // One counter shared by both measure rows, so they use the same unit state.
        AtomicInteger units = new AtomicInteger(1);

        // to global transform
        if (t3 != null) {
            Log.logger.error(strings2[8]);
            e.r t2 = Calculator.globalTransform(c, true);
            this.transform = new e.s(t2);
            this.transform.mul(t3);
        }

        // add measure row
        this.positionPanel = SwingFormUtils.addMeasureRow(this.inputPanel, strings2[21], "", this.transform, units, false);

        this.positionPanel.initialize();
        this.positionPanel.setEditable(true);
        this.positionPanel.setActive(true);

        JButton setPose = new JButton(strings2[22]);
        // Reads the three position fields (a non-numeric entry throws NumberFormatException), maps
        // them through the project's pointAt and builds a translation matrix from the result
        // before dispatching the target's change.
        setPose.addActionListener((ae) -> {
            // get offset
            e.w point = c.pointAt(Float.parseFloat(this.positionPanel.fieldX.getText()), Float.parseFloat(this.positionPanel.fieldY.getText()), Float.parseFloat(this.positionPanel.fieldZ.getText()), true);

            e.s t4 = new e.s();
            t4.setIdentity();
            t4.m03 = (float) point.x;
            t4.m13 = (float) point.y;
            t4.m23 = (float) point.z;

            // Dispatch change.
            MainFrame.dispatchChange(this.target);
        });
        this.inputPanel.add(setPose, strings2[39]);

        // Computes the same product again as a new object, so the offset row gets its own instance
        // rather than the one handed to the position row.
        if (t3 != null) {
            Log.logger.error(strings2[8]);
            e.r t2 = Calculator.globalTransform(c, true);
            this.transform = new e.s(t2);
            this.transform.mul(t3);
        }

        this.offsetPanel = SwingFormUtils.addMeasureRow(this.inputPanel, strings2[43], strings2[40], this.transform, units, true);

        this.offsetPanel.initialize();
        this.offsetPanel.setEditable(true);
        this.offsetPanel.setActive(true);

        // link both rows
        this.positionPanel.link(this.offsetPanel);
    }

    @Override
    protected void buildOptionRow() {
        JLabel firstHeader = new JLabel(strings2[2]);
        this.optionsPanel.add(firstHeader, strings2[32]);

        JLabel secondHeader = new JLabel(strings2[4]);
        this.optionsPanel.add(secondHeader, strings2[33]);

        JLabel thirdHeader = new JLabel(strings2[26]);
        this.optionsPanel.add(thirdHeader, strings2[19]);

        // The number argument 1 to 6 gives each toggle row its position; the field order here must
        // match the toggle order used in the constructor and at commit.
        this.inputA = SwingFormUtils.addToggleRow(this.optionsPanel, strings2[30], 1, "", "", "", false, true);

        this.inputB = SwingFormUtils.addToggleRow(this.optionsPanel, strings2[42], 2, "", "", "", false, true);

        this.inputC = SwingFormUtils.addToggleRow(this.optionsPanel, strings2[15], 3, "", "", "", false, true);

        this.inputD = SwingFormUtils.addToggleRow(this.optionsPanel, strings2[31], 4, "", "", "", false, true);

        this.inputE = SwingFormUtils.addToggleRow(this.optionsPanel, strings2[14], 5, "", "", "", false, true);

        this.inputF = SwingFormUtils.addToggleRow(this.optionsPanel, strings2[17], 6, "", "", "", false, true);
    }

    @Override
    protected void buildTable() {
        this.constraintPanel = createConstraintPanel();
    }

    @Override
    protected void buildButtons() {
        JButton commitButton = new JButton(strings2[46]);
        // Parses all six fields before changing the transform; a bad entry throws there, after the
        // name and target are set but before the transform, column, constraint or toggles are
        // written.
        commitButton.addActionListener((ae) -> {
            // store the target on the keyframe
            this.keyframe.setName(this.target.getName());
            this.keyframe.setTarget(this.target);

            // Position.
            float x0 = Float.parseFloat(this.positionPanel.fieldX.getText());
            float y0 = Float.parseFloat(this.positionPanel.fieldY.getText());
            float z0 = Float.parseFloat(this.positionPanel.fieldZ.getText());

            // Offset.
            float x = Float.parseFloat(this.offsetPanel.fieldX.getText());
            float y = Float.parseFloat(this.offsetPanel.fieldY.getText());
            float z = Float.parseFloat(this.offsetPanel.fieldZ.getText());

            Log.logger.error(strings2[45]);
            // Translation to the entered position.
            e.s t2 = new e.s();
            t2.setIdentity();
            t2.m03 = x0;
            t2.m13 = y0;
            t2.m23 = z0;

            // Set up transformation.
            this.keyframe.setTransform(t2);

            // Offset.
            e.w off = new e.w(x - x0, y - y0, z - z0);

            Column c = new Column(PointType.STRUCTURE, "", 0, off.x, off.y, off.z, false, "", true);

            this.keyframe.setColumn(c);


            // An unticked box leaves any earlier constraint on the keyframe as it was rather than
            // clearing it.
            if (this.constraintPanel.checkBox.isSelected()) {
                this.keyframe.setConstraint(this.constraintPanel.selected);
            }

            ToggleFieldData firstToggle = this.keyframe.getToggles().first;
            ToggleFieldData secondToggle = this.keyframe.getToggles().second;
            ToggleFieldData thirdToggle = this.keyframe.getToggles().third;
            ToggleFieldData fourthToggle = this.keyframe.getToggles().fourth;
            ToggleFieldData fifthToggle = this.keyframe.getToggles().fifth;
            ToggleFieldData sixthToggle = this.keyframe.getToggles().sixth;
            SwingFormUtils.storeToggleRow(this.inputA, firstToggle);
            SwingFormUtils.storeToggleRow(this.inputB, secondToggle);
            SwingFormUtils.storeToggleRow(this.inputC, thirdToggle);
            SwingFormUtils.storeToggleRow(this.inputD, fourthToggle);
            SwingFormUtils.storeToggleRow(this.inputE, fifthToggle);
            SwingFormUtils.storeToggleRow(this.inputF, sixthToggle);

            // add the keyframe if the account does not know the target yet
            if (this.account.findKeyframe(this.target) == null) {
                this.objects.add(this.keyframe);
            }

            this.setVisible(false);
        });

        this.buttonPanel.setLayout(new MigLayout("", strings2[24], strings2[13]));
        this.buttonPanel.add(commitButton, strings2[16]);

        JButton abortButton = new JButton(strings2[25]);
        abortButton.addActionListener((ActionEvent ae) -> {
            // Hides the dialog only on YES; NO or closing the prompt keeps the edits open.
            if (JOptionPane.showConfirmDialog(this, strings2[10], strings2[41], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                this.setVisible(false);
            }
        });
        this.buttonPanel.add(abortButton, strings2[37]);
    }

    private ConstraintPanel createConstraintPanel() {
        // create panel
        ConstraintPanel panel = new ConstraintPanel();

        List<EntityNode> cps = null;

        if (this.account != null) {
            cps = this.account.getEntities();
        }

        String[] cpNames = null;

        // With no account or no entities, cpNames stays null or empty and an empty combo is made,
        // so the selection lookups then find nothing.
        if (cps != null) {
            cpNames = new String[cps.size()];
            for (int i = 0; i < cps.size(); i++) {
                EntityNode ci = cps.get(i);
                cpNames[i] = ci.getName();
                this.itemsByName.put(ci.getName(), ci);
            }
        }

        if (cpNames == null || cpNames.length <= 0) {
            panel.comboBox = new JComboBox<>();
        } else
            panel.comboBox = new JComboBox<>(cpNames);

        // Combo and button start disabled and follow the check box state.
        panel.comboBox.setEnabled(false);
        panel.comboBox.addActionListener((ae) -> {
            String selected = (String) panel.comboBox.getSelectedItem();

            panel.selected = this.itemsByName.get(selected);
        });

        panel.button = new JButton(strings2[44]);
        panel.button.setEnabled(false);

        panel.checkBox = new JCheckBox(strings2[9], false);
        // Reads the combo again when the box changes, so panel.selected matches the shown item
        // even if the combo never fired its own event.
        panel.checkBox.addActionListener((ae) -> {
            JCheckBox source = (JCheckBox) ae.getSource();
            panel.comboBox.setEnabled(source.isSelected());
            panel.button.setEnabled(source.isSelected());

            String selected = (String) panel.comboBox.getSelectedItem();

            panel.selected = this.itemsByName.get(selected);
        });
        this.tablePanel.add(panel.checkBox, strings2[34]);
        this.tablePanel.add(panel.comboBox, strings2[1]);

        panel.button.addActionListener((ae) -> {
            // get selected
            String selected = (String) panel.comboBox.getSelectedItem();

            EntityNode cp = this.itemsByName.get(selected);

            // Returns early when the combo is empty or the name has no entry, so no results frame
            // opens.
            if (cp == null) {
                return;
            }

            // set up frame
            ResultsFrame frame = new ResultsFrame(this.account, cp);
            frame.setVisible(true);
        });
        this.tablePanel.add(panel.button, strings2[18]);

        return panel;
    }

    private static final String[] strings2;

    static {
        // 47 slots, filled in order by the loop below; strings2 indexes into this array.
        final String[] strings = new String[47];
        int count = 0;
        // Two encoded blocks of length-prefixed chunks; each block has its own first chunk length and key.
        final String[] blocks = { "", "" };
        final char[] firstLengths = { '\t', 'l' };
        final int[] keys = { 52, 114 };
        // Each block is a run of chunks. The first chunk's length comes from firstLengths, and
        // each later chunk starts with one character giving its own length.
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int len = data.length();
            char ch = firstLengths[block];
            // Starts at -1 because the pre-increment below steps over the length character; for
            // the first chunk it lands on index 0.
            int pos = -1;
            while (true) {
                pos++;
                char[] enc_data = data.substring(pos, pos + ch).toCharArray();
                int i = 0;
                do {
                    int i2;
                    // Each character is XORed with the block key combined with a value that
                    // repeats every seven positions within the chunk, counted from the chunk's
                    // first character.
                    switch (i % 7) {
                        case 0:
                            i2 = 88;
                            break;
                        case 1:
                            i2 = 72;
                            break;
                        case 2:
                            i2 = 109;
                            break;
                        case 3:
                            i2 = 88;
                            break;
                        case 4:
                            i2 = 1;
                            break;
                        case 5:
                            i2 = 72;
                            break;
                        default:
                            i2 = 24;
                            break;
                    }
                    enc_data[i] = (char) (enc_data[i] ^ (keys[block] ^ i2));
                    i++;
                } while (i < enc_data.length);
                strings[count++] = new String(enc_data).intern();
                // Moves to the next length character; the block ends once the end of the data is
                // reached.
                pos += ch;
                if (pos >= len) {
                    break;
                }
                ch = data.charAt(pos);
            }
        }
        strings2 = strings;
    }
}
