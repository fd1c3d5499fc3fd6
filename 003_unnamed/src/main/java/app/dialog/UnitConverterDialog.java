/*
 * Builds a Swing dialog that collects a position, an offset, scale factors and a pair of format
 * options, merges them through TransformBuilder into a Matrix4, and applies that matrix to a
 * Document2 against a stored snapshot. The ConvertMode passed to the constructor sets the layout:
 * FREE gives a modeless utility window with an apply button and an extra button, while IMPORT and
 * EXPORT give an application-modal dialog with some controls locked. The radio buttons call
 * refreshState, which shows or hides the matching fields. save and saveChanges call applyTransform
 * and then update the snapshots and button states.
 */
package app.dialog;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Vec3;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import unnamed.ComponentUtil;
import unnamed.Calculator;
import unnamed.AppContext2;
import unnamed.Application;
import unnamed.Document2;
import unnamed.FileImportDialog;
import unnamed.FormatOption;
import unnamed.IconLoader;
import unnamed.KeyHandler;
import unnamed.Measure;
import unnamed.Messages;
import unnamed.NullResult;
import unnamed.Project;
import unnamed.PropertyMap;
import unnamed.Settings;
import unnamed.ActionState;
import unnamed.ActionType;
import unnamed.TitledEtchedBorder;
import unnamed.TransformBuilder;
import unnamed.Unit;
import unnamed.ValueField;

/** Dialog for moving, offsetting and scaling a document, either freely or while importing or exporting. */
public class UnitConverterDialog extends JDialog implements KeyHandler {
  private static final long serialVersionUID = -2448291289378697311L;
  /**
   * Message key for the scale labels, read from entry 79 of the strings table once the static
   * block finishes.
   */
  private static final String labelKey;

  private ValueField positionField;
  private JRadioButton manualRadio;
  private JTextField fieldX, fieldY, fieldZ;
  private JLabel labelX, labelY, labelZ;
  private JTextField offsetXField, offsetYField, offsetZField;

  private JRadioButton freeRadio, scaleRadio, exportRadio;
  private JTextField scaleValueField, scaleFromField, scaleToField;
  private JLabel scaleLabel;
  private JLabel scaleFromLabel, scaleToLabel;

  private JComboBox<FormatOption> fromUnitCombo, toUnitCombo;
  private JComboBox<Unit> scaleFromCombo, scaleToCombo;

  /**
   * Result read through getStatus; it starts at 2 and is set to MODE_FREE_IMPORT (0) by save,
   * markSaved and the OK button.
   */
  private int status = 2;
  private JLabel unitLabel, unitToLabel;
  private Document2 document;
  /**
   * savedSnapshot is the baseline passed to applyTransform; workingSnapshot is what saveChanges
   * commits, and markSaved copies savedSnapshot into it. Both stay null when no document is given.
   */
  private PropertyMap savedSnapshot, workingSnapshot;
  private Project project;
  private ConvertMode mode;

  /**
   * Escape takes the same path as the first button: saveChanges, then dispose.
   */
  ActionListener escapeAction = event -> confirmAndClose();
  private JButton applyButton, okButton;

  /**
   * project must be non-null, because createConversionPanel reads its default format; doc may be
   * null, and then every apply path skips the document.
   */
  public UnitConverterDialog(Window owner, Document2 doc, Project project, ConvertMode mode) {
    // Modality has to be fixed in the super call, so the mode argument is tested here before the
    // field is assigned.
    super(owner, mode == ConvertMode.FREE ? Dialog.ModalityType.MODELESS : Dialog.ModalityType.APPLICATION_MODAL);

    this.mode = mode;

    if (this.mode == ConvertMode.FREE) {
      setType(Window.Type.UTILITY);
    }

    this.project = project;

    if (doc != null) {
      this.document = doc;
      // Each snapshot comes from its own createSnapshot call, so savedSnapshot can be replaced
      // after an apply while workingSnapshot keeps its own reference.
      this.savedSnapshot = this.document.createSnapshot();
      this.workingSnapshot = this.document.createSnapshot();
    }

    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child component has focus.
    rootPane.registerKeyboardAction(escapeAction, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

    // The title prefix is empty when there is no document or the document has no name.
    String title = (this.document == null || this.document.getName() == null)
      ? ""
      : this.document.getName() + strings[0x30];

    setTitle(title + Messages.format(strings[0xa], new Object[0]));
    setResizable(false);

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowCloser(this));
    JPanel panel = new JPanel();
    getContentPane().setLayout(new BorderLayout());

    panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(panel, strings[0x48]);
    panel.setLayout(new MigLayout("", strings[0], strings[0x3b]));
    
    // The panels are added in this order; the constraint strings decide where each one sits in the
    // grid.
    panel.add(createPositionPanel(), strings[1]);
    panel.add(createInputPanel(), strings[0x1b]);
    panel.add(createOffsetPanel(), strings[0x40]);
    panel.add(createScalePanel(), strings[0x52]);
    panel.add(createConversionPanel(), strings[0x4a]);
    
    JPanel buttons = createButtonPanel();
    getContentPane().add(buttons, strings[0x25]);

    // refreshState must run after all panels exist, because it reads radio buttons and fields from
    // both the input panel and the scale panel.
    refreshState();

    // pack runs after refreshState so the window is sized to the fields that are visible at that
    // point.
    pack();
  }

  /**
   * Builds the format pair. In EXPORT the source combo is locked, in IMPORT the target combo is
   * locked, and both start on the project's default format. If the project has no default, both
   * combos are disabled and keep the selection from createDefaultFormatCombo, which buildResult
   * still reads through getFromUnit and getToUnit.
   */
  private JPanel createConversionPanel() {
    JPanel panel = new JPanel();

    JLabel oldlabel = new JLabel(strings[0x1c]);
    oldlabel.setOpaque(true);

    panel.setBorder(new TitledEtchedBorder(oldlabel, panel, BorderFactory.createEtchedBorder()));

    panel.setLayout(new MigLayout("", strings[6], strings[0x12]));

    JLabel label = new JLabel(Messages.format(strings[0x3e], new Object[0]));
    panel.add(label, strings[0x2a]);

    boolean ex = (this.mode == ConvertMode.EXPORT);
    boolean im = (this.mode == ConvertMode.IMPORT);

    fromUnitCombo = FileImportDialog.createDefaultFormatCombo();
    fromUnitCombo.setEnabled(!ex);
    panel.add(fromUnitCombo, strings[0x50]);
    panel.add(new JLabel(Messages.format(strings[0x13], new Object[0])), strings[0x47]);

    toUnitCombo = FileImportDialog.createDefaultFormatCombo();
    toUnitCombo.setEnabled(!im);
    panel.add(toUnitCombo, strings[0x2e]);

    FormatOption defaultUnit = this.project.getDefaultFormat(); 

    if (defaultUnit != null) {
      setFromUnit(defaultUnit);
      setToUnit(defaultUnit);
    } else {
      fromUnitCombo.setEnabled(false); 
      toUnitCombo.setEnabled(false);
    }

    return panel;
  }

  /**
   * Builds the buttons. The first button saves and closes, apply and the extra button are shown
   * only in FREE mode, and OK sets the status and disposes. Apply always starts disabled, and OK
   * starts disabled in FREE mode.
   */
  private JPanel createButtonPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("", strings[0x2f], strings[0x4c]));

    JButton ok1Button = new JButton(Messages.format(
      mode == ConvertMode.FREE ? strings[0x34] : strings[0x41], new Object[0])
    );

    if (mode != ConvertMode.FREE) {
      String name = strings[0x38];
      String iconName = strings[0x57];
      ok1Button.setIcon(IconLoader.load(name, iconName, 16));
    }

    ok1Button.addActionListener(event -> confirmAndClose());

    panel.add(ok1Button, strings[7]);

    applyButton = new JButton(Messages.format(strings[0x54], new Object[0]));
    String name = strings[0x0f];
    String iconName = strings[0x5a];
    applyButton.setIcon(IconLoader.load(name, iconName, 16));
    applyButton.addActionListener(event -> saveChanges());
    applyButton.setVisible(mode == ConvertMode.FREE);

    panel.add(applyButton, strings[0x20]);

    JButton cancelButton = new JButton(Messages.format(strings[0x46], new Object[0]));
    name = strings[0x0f];
    iconName = strings[0x1f];
    cancelButton.setIcon(IconLoader.load(name, iconName, 24));
    // Runs save(true), which applies the built matrix and leaves apply enabled without closing the
    // dialog.
    cancelButton.addActionListener(event -> applyAndKeep());
    panel.add(cancelButton, strings[5]);
    cancelButton.setVisible(mode == ConvertMode.FREE);

    okButton =
      new JButton(Messages.format(mode == ConvertMode.FREE ? strings[0x3a] : strings[0x49], new Object[0]));
    JButton okButton0 = okButton;

    name = strings[0x0f];
    iconName = strings[0x4b];
    okButton0.setIcon(IconLoader.load(name, iconName, 16));

    // Any error is printed and dispose still runs, so pressing OK always closes the dialog. In
    // FREE mode it first reapplies savedSnapshot with a NullResult matrix.
    okButton.addActionListener(event -> {
      try {
        status = MODE_FREE_IMPORT;

        if (mode == ConvertMode.FREE && document != null) {
          document.applyTransform(NullResult.create(), savedSnapshot, false, true, false);
        }
      } catch (Exception e) {
        System.err.println(e.getMessage());
      }
 
      dispose();
    });

    panel.add(okButton, strings[0x2b]);
    // Enter triggers OK; in FREE mode it has no effect while OK is disabled.
    getRootPane().setDefaultButton(okButton);

    setButtonsEnabled(false);

    return panel;
  }

  /**
   * The ValueField is editable only in FREE mode and read-only otherwise. The tooltip key is the
   * title key with a suffix appended.
   */
  private JPanel createPositionPanel() {
    JPanel panel = new JPanel();
    String name = strings[0x56];
    JLabel panelTitle = new JLabel(Messages.format(name, new Object[0]));
    panelTitle.setOpaque(true);

    String tooltipKey = name + strings[0x1e];
    panel.setToolTipText(Messages.format(tooltipKey, new Object[0]));
    panel.setLayout(new MigLayout(strings[0xe], strings[0x16], strings[0xd]));

    ActionState mode = this.mode == ConvertMode.FREE ? ActionState.ENABLED : ActionState.READ_ONLY;
    positionField = new ValueField(new Messages(name), true, ActionType.POSITION3, mode, null);
    loadPosition();
    panel.add(positionField, strings[0x27]);

    return panel;
  }

  /**
   * Outside FREE mode this shows a fresh Point32. In FREE mode it takes the document model's
   * origin (or a fresh Point32 when there is no document), converts it with
   * project.toLocalPosition and the global settings, and shows the result. save calls it again
   * after an apply when manual input is selected.
   */
  private void loadPosition() {
    Point32 position;

    if (mode != ConvertMode.FREE) {
      positionField.setValue(new Point32());
      return;
    }

    position = document == null
      ? new Point32()
      : document.getModel().getOrigin();

    Point32 active = project.toLocalPosition(
      position.x,
      position.y,
      position.z,
      AppContext2.getInstance().getSettings()
    );

    positionField.setValue(active);
  }

  /**
   * Two radio buttons share one group. Manual input is enabled only in FREE mode, so the other
   * modes stay on the position choice. refreshState sets the texts of the coordinate labels.
   */
  private JPanel createInputPanel() {
    JPanel panel = new JPanel();

    JLabel oldlabel = new JLabel(Messages.format(strings[0x43], new Object[0]));
    oldlabel.setOpaque(true);

    panel.setBorder(new TitledEtchedBorder(oldlabel, panel, BorderFactory.createEtchedBorder()));

    panel.setLayout(new MigLayout("", strings[2], strings[0x39]));

    JRadioButton positionRadio = new JRadioButton(Messages.format(strings[0x3c], new Object[0]));

    positionRadio.addActionListener(event -> refreshState());

    ButtonGroup group = new ButtonGroup();
    group.add(positionRadio);
    
    positionRadio.setSelected(true);
    panel.add(positionRadio, strings[0x22]);

    manualRadio = new JRadioButton(Messages.format(strings[0x1a], new Object[0]));

    manualRadio.addActionListener(event -> refreshState());
    manualRadio.setEnabled(mode == ConvertMode.FREE);
    group.add(manualRadio);
    manualRadio.setSelected(false);
    panel.add(manualRadio, strings[0x21]);

    labelX = new JLabel("");
    panel.add(labelX, strings[0x58]);
    fieldX = new JTextField("");
    panel.add(fieldX, strings[4]);

    labelY = new JLabel("");
    panel.add(labelY, strings[0x5b]);
    fieldY = new JTextField("");
    panel.add(fieldY, strings[0xb]);

    labelZ = new JLabel("");
    panel.add(labelZ, strings[0x3d]);
    fieldZ = new JTextField("");
    panel.add(fieldZ, strings[0x2c]);

    return panel;
  }

  /**
   * Four-row grid: a header row, then one offset field per axis, each after an empty spacer label.
   */
  private JPanel createOffsetPanel() {
    String str = Messages.format(strings[0x3f], new Object[0]);

    JPanel panel = new JPanel();

    JLabel oldlabel = new JLabel(str);
    oldlabel.setOpaque(true);
    panel.setBorder(new TitledEtchedBorder(oldlabel, panel, BorderFactory.createEtchedBorder()));

    panel.setLayout(new MigLayout("", strings[0x24], strings[0x31]));

    JLabel label = new JLabel(Messages.format(strings[0x35], new Object[0]));
    label.setHorizontalAlignment(SwingConstants.CENTER);
    panel.add(label, strings[0x18]);

    label = new JLabel(strings[0x59]);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    panel.add(label, strings[0x36]);
    panel.add(new JLabel(""), strings[0x11]);

    offsetXField = new JTextField();
    offsetXField.setText("");
    panel.add(offsetXField, strings[0x51]);

    panel.add(new JLabel(""), strings[8]);
    offsetYField = new JTextField();
    offsetYField.setText("");

    panel.add(offsetYField, strings[0x10]);

    panel.add(new JLabel(""), strings[0x1d]);
    offsetZField = new JTextField();
    offsetZField.setText("");
    panel.add(offsetZField, strings[3]);

    // In EXPORT the title label and every child of the panel are disabled, so no offset can be
    // entered.
    if (mode == ConvertMode.EXPORT) {
      oldlabel.setEnabled(false);
      ComponentUtil.setEnabledRecursive(panel, false);
    }

    return panel;
  }

  /**
   * Offers three scale choices in one group. freeRadio uses the single value field, scaleRadio
   * adds the from and to fields, and exportRadio shows the unit combos and fills the value through
   * updateScale. Both unit combos start on METRE, and each combo change recomputes the value.
   */
  private JPanel createScalePanel() {
    JPanel panel = new JPanel();

    JLabel oldlabel = new JLabel(Messages.format(strings[0x2d], new Object[0]));
    oldlabel.setOpaque(true);

    panel.setBorder(new TitledEtchedBorder(oldlabel, panel, BorderFactory.createEtchedBorder()));
    panel.setLayout(new MigLayout("", strings[0x42], strings[0x39]));

    ButtonGroup group = new ButtonGroup();

    freeRadio = new JRadioButton(Messages.format(strings[0x37], new Object[0]));

    freeRadio.addActionListener(event -> refreshState());
    freeRadio.setSelected(true);
    panel.add(freeRadio, strings[0x32]);
    group.add(freeRadio);

    scaleRadio = new JRadioButton(Messages.format(strings[0x26], new Object[0]));
    scaleRadio.addActionListener(event -> refreshState());
    panel.add(scaleRadio, strings[0x28]);
    group.add(scaleRadio);

    exportRadio = new JRadioButton(Messages.format(strings[0x33], new Object[0]));
    exportRadio.addActionListener(event -> refreshState());
    panel.add(exportRadio, strings[0x28]);
    group.add(exportRadio);

    scaleLabel = new JLabel(Messages.format(strings[0x44], ""));
    panel.add(scaleLabel, strings[0x47]);

    scaleValueField = new JTextField(strings[0x14]);
    panel.add(scaleValueField, strings[0xc]);

    scaleFromLabel = new JLabel(Messages.format(labelKey, ""));
    panel.add(scaleFromLabel, strings[0x17]);

    scaleFromField = new JTextField(strings[0x23]);
    panel.add(scaleFromField, strings[0x53]);

    scaleToLabel = new JLabel(Messages.format(labelKey, ""));
    panel.add(scaleToLabel, strings[0x45]);

    scaleToField = new JTextField(strings[0x23]);
    panel.add(scaleToField, strings[9]);

    unitLabel = new JLabel(Messages.format(strings[0x55], new Object[0]));
    panel.add(unitLabel, strings[0x29]);
    scaleFromCombo = new JComboBox<>();

    scaleFromCombo.setModel(new DefaultComboBoxModel<>(Unit.values()));
    scaleFromCombo.setSelectedItem(Unit.METRE);
    scaleFromCombo.addActionListener(event -> updateScale());
    panel.add(scaleFromCombo, strings[0x19]);
    unitToLabel = new JLabel(Messages.format(strings[0x4e], new Object[0]));
    panel.add(unitToLabel, strings[0x4d]);
    scaleToCombo = new JComboBox<>();
    scaleToCombo.setModel(new DefaultComboBoxModel<>(Unit.values()));
    scaleToCombo.setSelectedItem(Unit.METRE);
    scaleToCombo.addActionListener(event -> updateScale());
    unitLabel.setEnabled(mode != ConvertMode.EXPORT);
    scaleFromCombo.setEnabled(mode != ConvertMode.EXPORT);
    unitToLabel.setEnabled(mode != ConvertMode.IMPORT);
    scaleToCombo.setEnabled(mode != ConvertMode.IMPORT);
    panel.add(scaleToCombo, strings[0x15]);

    // Outside FREE mode the export choice is forced. setSelected fires no ActionEvent, so
    // refreshState is called directly; manualRadio and the axis labels already exist because the
    // input panel is built first.
    if (mode != ConvertMode.FREE) {
      freeRadio.setEnabled(false); 
      scaleRadio.setEnabled(false); 
      exportRadio.setSelected(true);
      refreshState();
    }

    return panel;
  }

  /**
   * Converts a Measure of 1.0 in the source unit into the target unit, so the field shows the
   * factor for one source unit.
   */
  private void updateScale() {
    Unit from = (Unit) scaleFromCombo.getSelectedItem();
    Unit to = (Unit) scaleToCombo.getSelectedItem();
    Measure scale = new Measure<>(from, 1.0d).convertTo(to);
    scaleValueField.setText(Double.toString(scale.doubleValue()));
  }

  /**
   * Keeps visibility in step with the scale choice. The value field is disabled under the export
   * choice because updateScale writes it there. The from and to fields show only for scaleRadio,
   * and the unit combos show only for the export choice.
   */
  private void refreshState() {
    boolean manual = manualRadio.isSelected();

    String newX, newY, newZ;

    newX = newY = newZ = manual ? "" : "";

    labelX.setText(newX + "");
    labelY.setText(newY + "");
    labelZ.setText(newZ + "");

    boolean scaleFrom = scaleRadio.isSelected();
    boolean scaleExport = exportRadio.isSelected();

    scaleValueField.setEnabled(!scaleExport);
    scaleLabel.setEnabled(!scaleExport);
    scaleFromField.setVisible(scaleFrom);
    scaleFromLabel.setVisible(scaleFrom);
    scaleToField.setVisible(scaleFrom);
    scaleToLabel.setVisible(scaleFrom);
    unitLabel.setVisible(scaleExport);
    scaleFromCombo.setVisible(scaleExport);
    unitToLabel.setVisible(scaleExport);
    scaleToCombo.setVisible(scaleExport);

    // Recomputes the factor each time the export choice is active, so the field matches the
    // current combo selections.
    if (scaleExport) {
      updateScale();
    }

    if (!scaleFrom) {
      scaleLabel.setText(Messages.format(labelKey, ""));
      return;
    }

    scaleLabel.setText(Messages.format(labelKey, ""));
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      Application.getInstance().registerDialog(this);
      setLocationRelativeTo(Application.getInstance().getMainWindow());
    } else {
      Application.getInstance().unregisterDialog(this);
    }

    super.setVisible(visible);
  }

  /**
   * Returns 2 until a save, markSaved or OK sets it to 0.
   */
  public int getStatus() {
    return status;
  }

  /**
   * Applies the transform and keeps the dialog open with its buttons enabled.
   */
  protected void applyAndKeep() {
    save(true);
  }

  /**
   * Applies an identity matrix with workingSnapshot as the baseline and the last flag true, then
   * makes workingSnapshot the saved baseline and disables the buttons. If applyTransform throws,
   * the error is printed and the buttons and snapshots stay unchanged.
   */
  protected void saveChanges() {
    try {
      Matrix4 result = new Matrix4();

      try {
        result.setIdentity();

        if (document != null) {
          document.applyTransform(result, this.workingSnapshot, false, true, true);
          this.savedSnapshot = this.workingSnapshot;
        }
      } catch (Exception e) {
        throw wrap(e);
      }

      setButtonsEnabled(false);
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }

  /**
   * Apply always follows the flag, but OK follows it only in FREE mode, so in the other modes OK
   * stays enabled.
   */
  private void setButtonsEnabled(boolean guarded) {
    applyButton.setEnabled(guarded);

    if (mode == ConvertMode.FREE) {
      okButton.setEnabled(guarded);
    }
  }

  /**
   * Commits through saveChanges, then disposes even if saveChanges printed an error.
   */
  protected void confirmAndClose() {
    saveChanges();
    dispose();
  }

  /**
   * Applies with the flag false, which also runs markSaved, then disposes.
   */
  protected void cancelAndClose() {
    save(false);
    dispose();
  }

  /**
   * Sets the status before the null check, so it changes even without a document. Builds the
   * matrix, applies it against savedSnapshot passing the flag as the last argument, takes a fresh
   * snapshot, and sets the buttons to the flag. When the flag is false, markSaved copies the new
   * snapshot into workingSnapshot. With manual input, the position field is reloaded from the
   * moved origin.
   */
  private void save(boolean visible) {
    Matrix4 matrix = null;

    try {
      this.status = MODE_FREE_IMPORT;
      
      if (this.document == null) {
        return;
      }

      matrix = buildResult();

      try {
        this.document.applyTransform(matrix, this.savedSnapshot, false, true, visible);
        this.savedSnapshot = this.document.createSnapshot();
        setButtonsEnabled(visible); 

        if (!visible) {
          markSaved();
        }
      } catch (Exception e) {
        throw wrap(e);
      }

      if (manualRadio.isSelected()) {
        loadPosition();
      }
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }

  /**
   * Aligns workingSnapshot with savedSnapshot, so a later saveChanges commits the same state, and
   * disables the buttons.
   */
  protected void markSaved() {
    this.workingSnapshot = this.savedSnapshot;
    status = MODE_FREE_IMPORT;
    setButtonsEnabled(false);
  }

  /**
   * Note the argument order: the target format is passed before the source format.
   */
  protected Matrix4 buildResult() {
    return TransformBuilder.build(
        manualRadio.isSelected(),
        getPosition(),
        readPosition(),
        readOffset(),
        readScale(),
        project,
        getToUnit(),
        getFromUnit()
    );
  }

  protected Point32 getPosition() {
    return positionField.getValue();
  }

  /**
   * Writes the coordinates with Double.toString; readPosition reads them back.
   */
  public void showPosition(Vec3 point) {
    fieldX.setText(Double.toString(point.x));
    fieldY.setText(Double.toString(point.y));
    fieldZ.setText(Double.toString(point.z));
  }

  /**
   * Any text that Unit.parse returns null for becomes 0 on that axis.
   */
  public Vec3 readPosition() {
    Vec3 position = new Vec3();
    Double x = Unit.parse(fieldX.getText());
    position.x = (x == null ? 0.0d : x);

    Double y = Unit.parse(fieldY.getText());
    position.y = (y == null ? 0.0d : y);

    Double z = Unit.parse(fieldZ.getText());
    position.z = (z == null ? 0.0d : z);

    return position;
  }

  /**
   * Fills the three offset fields with Double.toString values.
   */
  public void showOffset(Vec3 point) {
    offsetXField.setText(Double.toString(point.x));
    offsetYField.setText(Double.toString(point.y));
    offsetZField.setText(Double.toString(point.z));
  }

  /**
   * As in readPosition, an axis that cannot be parsed reads as 0.
   */
  public Vec3 readOffset() {
    Vec3 out = new Vec3();
    Double x = Unit.parse(offsetXField.getText());
    out.x = x == null ? 0 : x;
    Double y = Unit.parse(offsetYField.getText());
    out.y = y == null ? 0 : y;
    Double z = Unit.parse(offsetZField.getText());
    out.z = z == null ? 0 : z;
    return out;
  }

  public FormatOption getFromUnit() {
    return (FormatOption) fromUnitCombo.getSelectedItem();
  }

  public FormatOption getToUnit() {
    return (FormatOption) toUnitCombo.getSelectedItem();
  }

  public void setFromUnit(FormatOption unit) {
    fromUnitCombo.setSelectedItem(unit);
  }

  public void setToUnit(FormatOption unit) {
    toUnitCombo.setSelectedItem(unit);
  }

  public Unit getScaleFrom() {
    return (Unit) scaleFromCombo.getSelectedItem();
  }

  public Unit getScaleTo() {
    return (Unit) scaleToCombo.getSelectedItem();
  }

  public void setScaleFrom(Unit unit) {
    scaleFromCombo.setSelectedItem(unit);
  }

  public void setScaleTo(Unit unit) {
    scaleToCombo.setSelectedItem(unit);
  }

  /**
   * Builds a Vec3 from the single scale and two further factors. When scaleRadio is off, all three
   * equal the value field: "2" gives (2, 2, 2). When it is on, the second and third come from the
   * from and to fields. Any unparsed entry becomes 1. The vector is converted with the settings
   * and project, then each component is made non-negative.
   */
  private Vec3 readScale() {
    Double scale = Unit.parse(scaleValueField.getText());
    if (scale == null) scale = 1d;

    Double x = !scaleRadio.isSelected() ? scale : Unit.parse(scaleFromField.getText());
    if (x == null) x = 1d;

    Double z = !scaleRadio.isSelected() ? scale : Unit.parse(scaleToField.getText());
    if (z == null) z = 1d;

    Settings settings = AppContext2.getInstance().getSettings();
    Vec3 factors = new Vec3(scale.doubleValue(), x.doubleValue(), z.doubleValue());
    Vec3 absPoint = Calculator.convert(factors, settings, this.project);

    absPoint.x = Math.abs(absPoint.x);
    absPoint.y = Math.abs(absPoint.y);
    absPoint.z = Math.abs(absPoint.z);

    return absPoint;
  }

  @Override
  public boolean handleKey(KeyEvent event) {
    return isActive();
  }

  /**
   * Returns the exception unchanged so that the catch blocks can rethrow it with throw.
   */
  private static Exception wrap(Exception e) {
    return e;
  }

  /**
   * Status value written on every save path.
   */
  private static final int MODE_FREE_IMPORT = 0;

  /**
   * Table of 92 entries filled by the static block, used as message keys, layout constraints and
   * icon names.
   */
  private static final String[] strings;

  // Decodes the dialog's strings.
  static {
    // Reads length-prefixed chunks from the packed text, transforms each chunk character by
    // character, interns it and stores it in order.
    String[] decoded = new String[92];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001a';
    int offset = -1;
    outer:
    while (true) {
      // The first text is processed with key 70; the second, which runs with stage 0, uses key 66.
      int key = 70;
      offset++;
      if (packed.isEmpty()) break;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        int stageCopy = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int pos = 0;
        int limit = charCount;
        char[] buffer = chars;
        int keyValue = key;
        int decoding;
        // A chunk of one character or fewer skips the character loop and is stored as it is.
        if (charCount <= 1) {
          decoding = 0;
        } else {
          decoding = 1;
        }
        while (true) {
          if (decoding != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int keyCopy = keyValue;
            limit = limitCopy;
            if (limitCopy <= pos) {
              String text = new String(buffer).intern();
              int limitValue = limit;
              switch (currentStage) {
                case 0:
                  decoded[count++] = text;
                  // The character after each chunk gives the next chunk's length; at the end of
                  // the text in stage 0, the table is published and labelKey is set.
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  strings = decoded;
                  labelKey = UnitConverterDialog.strings[79];
                  break outer;
                default:
                  decoded[count++] = text;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u0010';
                  offset = -1;
                  break;
              }
              key = 66;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            decoding = 0;
            continue;
          }
          int mixKey = keyValue;
          char[] target = buffer;
          int index = pos;
          while (true) {
            char[] targetRef = target;
            int targetIndex = index;
            int mixValue = mixKey;
            char current = target[index];
            int mask;
            // Each character is XORed with the key and with a mask chosen by its position modulo
            // 7, so the masks repeat every seven characters.
            switch (pos % 7) {
              case 0:
                mask = 95;
                break;
              case 1:
                mask = 21;
                break;
              case 2:
                mask = 32;
                break;
              case 3:
                mask = 58;
                break;
              case 4:
                mask = 98;
                break;
              case 5:
                mask = 119;
                break;
              default:
                mask = 14;
                break;
            }
            targetRef[targetIndex] = (char) (current ^ (mixValue ^ mask));
            pos++;
            if (keyValue != 0) {
              decoding = 1;
              break;
            }
            mixKey = keyValue;
            target = buffer;
            index = keyValue;
          }
        }
      }
    }
  }
}
