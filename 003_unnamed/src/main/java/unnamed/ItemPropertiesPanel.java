package unnamed;

import geometry.Vector3;

import annotations.NotNull;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Quaternion;
import geometry.Transform3;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ItemPropertiesPanel extends JPanel implements ClockListener, ItemChangeListener, ChangeListener2{ protected ProjectContext target = null;protected MainFrame updater = null;
 protected Project3 repository = null;
 protected Application catalog = null;
protected Directory editState;
 protected Contact editTarget;
 
 private EntryPickerFrame extraDialog = null;
 
 private HashMap<String, Column> itemsByName = new HashMap<String, Column>();
 
 private JTextField xInput;
 private JTextField yInput;
 private JTextField zInput;
 
 private Group2 selectedLayer = null;
 
 private JComboBox objectCombo;
 private JComboBox layerCombo;

 JComboBox materialCombo = null;
 
 private JComboBox unitCombo;
 private JTextField nameField;
 
 private JTextField valueField;
 
 private Point32 basePosition = new Point32();
 
 private JLabel zDeltaLabel;
 private JLabel yDeltaLabel;
 private JLabel xDeltaLabel;
 private Point32 currentPosition = new Point32();
 private Point32 offset = new Point32();
 
 private JCheckBox groupCheckBox;
 
 private JPanel contentPanel;
 JPanel locationPanel;
 private JCheckBox optionCheckBox;
 
 /**
 * Launch the application.
 */
public static void main(String[] args)
{ 
 EventQueue.invokeLater(new PanelLauncher());
}

public Contact getTarget() {
 return this.editTarget;
}

private Document2 resolveItem()
{
 if(this.editTarget == null)
 {
  return null;
 }
 if(this.editTarget.getItem() != null)
 {
  return this.editTarget.getItem();
 }
 return this.findSelectedItem();
}

private Document2 findSelectedItem()
{
 String selectedItem = (String) this.objectCombo.getSelectedItem();
 Document2 item = this.repository.findItem(selectedItem);
 return item;
}

/**
* Create the panel.
*/
public ItemPropertiesPanel(ProjectContext target, @NotNull Contact keyframe)
{ 
 this.target = target;
 if(this.target == null)
 {
  return;
 }
 this.updater = target.getContext();
 this.repository = target.getSettings();
 this.catalog = target.getOptions();
  
 this.editTarget = keyframe;
 this.editState = (Directory) this.editTarget.getDirectory();
 
 if(this.editTarget == null || this.updater == null || this.repository == null)
 {
  return;
 }
 
 this.setBounds(100, 100, 450, 300);

 this.setLayout(new MigLayout("", stringTable[59], stringTable[17]));
 
 this.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), stringTable[74], TitledBorder.CENTER, TitledBorder.TOP, null, null));
 
 if (!this.editTarget.getGroups().isEmpty())
 {
  this.extraDialog = new EntryPickerFrame(stringTable[12], this.repository, this.editTarget);
 }
 
 Transform3 transform = this.editState.getTransform();
 Calculator calc = AppContext2.getInstance().getCalculator();
 if (transform != null)
 {
  this.basePosition = calc.convert(transform.m03, transform.m13, transform.m23, true);
 }
 
 this.initPanels();
 
  
 this.populateFields();
}



private void populateFields()
{
 if (this.editTarget != null)
 {
  if (this.editTarget.getItem() != null)
  {
   this.objectCombo.setSelectedItem(this.editTarget.getItem().getName());
  }
  if (this.editTarget.getLayer() != null)
  {
   this.layerCombo.setSelectedItem(this.editTarget.getLayer().getName());
  }
  Group2 layer = this.editTarget.getLayer();
  if (layer != null)
  {
   this.selectedLayer = layer;
  }
  long duration = this.editTarget.getDuration();
  DurationUnit unit = SwingFormUtils.unitFor(duration);
  double amount = duration / DurationUnit.toBaseUnits(Integer.valueOf(1), unit);
  this.valueField.setText("" + amount);
  this.unitCombo.setSelectedItem(unit);
  Transform3 transform = this.editTarget.getTransform();
  Transform3 secondary = this.editTarget.getOffsetTransform();
  Calculator calc = AppContext2.getInstance().getCalculator();
  
  if (transform != null)
  {
   this.currentPosition = calc.convert(transform.getM03(), transform.getM13(), transform.getM23(), true);
    
  }
  Point32 off = new Point32();
  if (secondary != null)
  {
   off = calc.convert(secondary.getM03(), secondary.getM13(), secondary.getM23(), true);

  }
  this.offset = off;
  
  this.xInput.setText(transform != null ? "" + SwingFormUtils.round(this.currentPosition.x) : "");
  this.yInput.setText(transform != null ? "" + SwingFormUtils.round(this.currentPosition.y) : "");
  this.zInput.setText(transform != null ? "" + SwingFormUtils.round(this.currentPosition.z) : "");
  
  String xSign = this.offset.x >= 0 ? stringTable[42] : "";
  float xDelta = SwingFormUtils.round(this.offset.x);
  this.xDeltaLabel.setText(stringTable[63] + xSign + (xDelta) + "");
  
  String ySign = this.offset.y >= 0 ? stringTable[42] : "";
  float yDelta = SwingFormUtils.round(this.offset.y);
  this.yDeltaLabel.setText(stringTable[53] + ySign + (yDelta) + "");
  
  String zSign = this.offset.z >= 0 ? stringTable[42] : "";
  float zDelta = SwingFormUtils.round(this.offset.z);
  this.zDeltaLabel.setText(stringTable[16] + zSign + (zDelta) + "");
  
  if (this.editTarget.hasMaterial())
  {
   materialCombo.setSelectedItem(this.editTarget.getMaterial());
  }
  
 }
}

/**
 * Initialise panels.
 */
protected void initPanels() {
 
 this.contentPanel = new JPanel();
 this.contentPanel.setLayout(new MigLayout("", stringTable[33], stringTable[24]));
 
 this.add(this.contentPanel, stringTable[0]);
 
 this.optionCheckBox = new JCheckBox(stringTable[44]);
 this.add(this.optionCheckBox, stringTable[65]);
 this.optionCheckBox.addActionListener(new ToggleHandler(this));  

 this.locationPanel = new LocationPanel(this);
 this.locationPanel.setLayout(new MigLayout("", stringTable[33], stringTable[66]));
 
 this.buildRows();
 
 this.setFieldsEnabled(true);
  
 this.validate();
 this.repaint(50);
}


private void buildNameRow()
{
 JLabel lblName = new JLabel(stringTable[23]);
 
 this.contentPanel.add(lblName, stringTable[35]);
 
 this.nameField = new JTextField();
 
 this.nameField.setText(this.editTarget != null ? this.editTarget.getName() : "");
 
 this.nameField.setColumns(10);
 this.contentPanel.add(this.nameField, stringTable[43]);
 
}


private void buildRows()
{
 this.buildNameRow();
 
 this.buildObjectRow();
 
 this.buildLayerRow();
}

private void setFieldsEnabled(boolean enabled)
{
 this.buildValueRow(enabled);
 
 this.buildGroupSection(enabled);
 
 this.buildPositionSection(enabled);
 
 this.buildButtons(enabled);
}

private void buildButtons(boolean enabled)
{
 Consumer materialSetter = (cond) -> 
 { 
  if (cond instanceof GroupItem2)
  {
   this.repository.getMaterialEditor().applyToItem((GroupItem2) cond, this.target);
   return;
  }
  
  if (cond instanceof Balance)
  {
   this.repository.getMaterialEditor().applyToBalance((Balance) cond, this.target);
  }
 };
 
 JLabel lblSurfaceProperties = new JLabel(stringTable[61]);
 lblSurfaceProperties.setEnabled(enabled);
 this.locationPanel.add(lblSurfaceProperties, stringTable[54]);
 
 this.buildMaterialCombo(enabled);
 
 JButton btnFixast = new JButton(stringTable[83]);
 btnFixast.setEnabled(true);
 btnFixast.addActionListener((arg0) -> 
 { 
  Document2 item = this.findSelectedItem(); 
  if (item instanceof ChangeEvent2)
  { 
   materialSetter.accept((ChangeEvent2) item);
  } 
 });
 btnFixast.setEnabled(enabled);
 this.locationPanel.add(btnFixast, stringTable[82]);
}



private void buildValueRow(boolean enabled)
{
 JLabel lblValue = new JLabel(stringTable[4]);
 lblValue.setEnabled(enabled);
 this.locationPanel.add(lblValue, stringTable[15]);
 
 this.valueField = new JTextField();
 this.valueField.setEnabled(enabled);
 this.locationPanel.add(this.valueField, stringTable[81]);
 this.valueField.setColumns(10);
 this.valueField.setText("");
 
 this.unitCombo = new JComboBox(DurationUnit.values());
 this.unitCombo.setEnabled(enabled);
 this.locationPanel.add(this.unitCombo, stringTable[30]);
}


private void buildLayerRow()
{
 JLabel lblLayer = new JLabel(stringTable[25]);
 this.contentPanel.add(lblLayer, stringTable[7]);
 
 this.populateLayerCombo();
 
 JButton layerFixButton = new JButton(stringTable[49]);
 layerFixButton.addActionListener((arg0) -> 
 {
  ResultsFrame frame = new ResultsFrame(this.repository, this.selectedLayer);
  frame.setVisible(true);
 });
 this.contentPanel.add(layerFixButton, stringTable[67]);
}


private void buildGroupSection(boolean enabled)
{
 if (this.editTarget.getGroups().size() == 0)
 {
  return;
 }
 
 this.groupCheckBox = new JCheckBox(stringTable[79]);
 JButton groupFixButton = new JButton(stringTable[46]);
 groupFixButton.setEnabled(false);
 if (!this.editTarget.getGroups().isEmpty())
 {
  groupFixButton.setEnabled(true);
  this.groupCheckBox.setSelected(true);
 }
 this.groupCheckBox.addActionListener((arg0) -> 
 {
  JCheckBox checkBox = (JCheckBox) arg0.getSource();
  groupFixButton.setEnabled(checkBox.isSelected());
 });
 this.groupCheckBox.setEnabled(enabled);
 this.locationPanel.add(this.groupCheckBox, stringTable[62]);
 
 groupFixButton.addActionListener((arg0) -> 
 {
  this.extraDialog.setVisible(true);
  this.extraDialog.pack();
 });
 this.locationPanel.add(groupFixButton, stringTable[26]);
 
}


@Deprecated
private void buildPositionSection(boolean enabled)
{
 JLabel lblTranslation = new JLabel(stringTable[56]);
 lblTranslation.setEnabled(enabled);
 this.locationPanel.add(lblTranslation, stringTable[3]);
 
 this.buildCoordinateFields(enabled);
 
 JButton btnNewButton = new JButton(stringTable[10]);
 btnNewButton.addActionListener((arg0) -> 
 {
  AppContext2.getInstance().getCalculator();
  
  Transform3 transform = ArrayCombiner.createTransform();
  
  transform.setTranslation(new Vector3(NullResult.toTuple(this.currentPosition)));
  
  Document2 item = this.resolveItem();
  if (item != null)
  {
   PropertyMap properties = item.getProperties();
   Transform3 rotationSource = Contact.computeTransform(properties, item);
   Quaternion rotation = new Quaternion();
   rotationSource.getRotationScale(rotation);
   transform.setRotation(rotation);
   Log.LOGGER.error(stringTable[78]);
   item.setTransform(new Matrix4(transform), properties, true, true);
   
   MainFrame.dispatchChange(item);
  }
  
 });
 btnNewButton.setEnabled(enabled);
 this.locationPanel.add(btnNewButton, stringTable[70]);
 
 
}


private void buildObjectRow()
{
 JLabel lblActiveObject = new JLabel(stringTable[28]);
 this.contentPanel.add(lblActiveObject, stringTable[38]);
 
 this.populateObjectCombo();
 
 JButton itemFixButton = new JButton(stringTable[31]);
 itemFixButton.addActionListener((arg0) -> 
 {
  Document2 item = this.resolveItem();
  if (item != null)
  {
   PropertyMap properties = this.repository.getProperties(item.getId());
   Matrix4 matrix = new Matrix4();
   matrix.setIdentity();
   item.applyTransform(matrix, properties, true, true, true);
   
   MainFrame.dispatchChange(item);
  }
 });
 this.contentPanel.add(itemFixButton, stringTable[58]);
 
}

/**
 * Applies changes to model based on current form input.
 */
public void applyTarget()
{
 this.applyEdits(this.editTarget);
}

public void applyEdits(Contact keyframe)
{
 double value = Double.parseDouble(this.valueField.getText());
 DurationUnit unit = (DurationUnit) this.unitCombo.getSelectedItem();
 long duration = (long) DurationUnit.toBaseUnits(value, unit);
 
 AppContext2.getInstance().getCalculator();

 String materialSelected = (String) this.materialCombo.getSelectedItem();
 Column selectedColumn = this.itemsByName.get(materialSelected);
 
 if (keyframe != null)
 {
  Document2 item = this.resolveItem();
  ArrayList<Group2> groups = (this.groupCheckBox != null && this.groupCheckBox.isSelected()) ? this.extraDialog.getSelectedGroups() : null;
  PropertyMap properties = item != null ? this.repository.getProperties(item.getId()) : null;
  Matrix4 transformZero = ArrayCombiner.createMatrix();
  keyframe.update(duration, this.nameField.getText(), this.selectedLayer, item, properties, transformZero, groups);
 }
 
 if (keyframe != null)
 {
  this.repository.updateDirectory((Directory) keyframe.getDirectory());
 }
 
} 

private void buildMaterialCombo(boolean enabled)
{
 String[] array = null;
 
 List<Column> list = this.resolveItem() != null ? this.resolveItem().getMaterials() : null;
 if (list != null)
 {
  array = new String[list.size()];
  
  for (int n = 0; n < list.size(); n++)
  {
   Column material = list.get(n);
   array[n] = material.getName();
   this.itemsByName.put(material.getName(), material);
  }
 }
 
 if (array != null && array.length > 0)
 {
  this.materialCombo = new JComboBox(array);
  this.materialCombo.setEnabled(enabled);
  this.locationPanel.add(this.materialCombo, stringTable[27]);
  return;
 }
 this.materialCombo = new JComboBox();
 this.materialCombo.setEnabled(enabled);
 this.locationPanel.add(this.materialCombo, stringTable[27]);

 
}

private void buildCoordinateFields(boolean enabled)
{
 this.xInput = new JTextField();
 this.xInput.setEnabled(enabled);
 
 this.locationPanel.add(this.xInput, stringTable[2]);
 this.xInput.setColumns(10);
 this.xInput.setText(resolveItem() != null ? "" + SwingFormUtils.round(this.currentPosition.x) : "");
 
 ChangeListener xListener = (event) -> 
 { 
  this.currentPosition.x = Float.parseFloat(this.xInput.getText());
  
  this.offset.x = this.currentPosition.x - this.basePosition.x;
  
  String xSign = this.offset.x >= 0 ? stringTable[42] : "";
  this.xDeltaLabel.setText(stringTable[39] + xSign + (float) SwingFormUtils.round(this.offset.x) + "");
 };
 
 ComponentUtil.addChangeListener(this.xInput, xListener);
 
 String xSign = this.offset.x >= 0 ? stringTable[75] : "";
 float xDelta = SwingFormUtils.round(this.offset.x);
 this.xDeltaLabel = new JLabel(stringTable[20] + xSign + (xDelta) + "");
 this.xDeltaLabel.setEnabled(enabled);
 this.locationPanel.add(this.xDeltaLabel, stringTable[5]);
 
 this.yInput = new JTextField();
 this.yInput.setEnabled(enabled);
 this.locationPanel.add(this.yInput, stringTable[40]);
 this.yInput.setColumns(10);
 this.yInput.setText(resolveItem() != null ? "" + SwingFormUtils.round(this.currentPosition.y) : "");
 
 ChangeListener yListener = (event) -> 
 { 
  this.currentPosition.y = Float.parseFloat(this.yInput.getText());
  
  this.offset.y = this.currentPosition.y - this.basePosition.y;
  
  String ySign = this.offset.y >= 0 ? stringTable[42] : "";
  this.yDeltaLabel.setText(stringTable[80] + ySign + (float) SwingFormUtils.round(this.offset.y) + "");
 };
 
 ComponentUtil.addChangeListener(this.yInput, yListener);
 
 String ySign = this.offset.y >= 0 ? stringTable[42] : "";
 float yDelta = SwingFormUtils.round(this.offset.y);
 this.yDeltaLabel = new JLabel(stringTable[57] + ySign + (yDelta) + "");
 this.yDeltaLabel.setEnabled(enabled);
 this.locationPanel.add(this.yDeltaLabel, stringTable[60]);
 
 this.zInput = new JTextField();
 this.zInput.setEnabled(enabled);
 this.locationPanel.add(this.zInput, stringTable[11]);
 this.zInput.setColumns(10);
 this.zInput.setText(resolveItem() != null ? "" + SwingFormUtils.round(this.currentPosition.z) : "");
 
 ChangeListener zListener = (event) -> 
 { 
  this.currentPosition.z = Float.parseFloat(this.zInput.getText());
  
  this.offset.z = this.currentPosition.z - this.basePosition.z;
  
  String zSign = this.offset.z >= 0 ? stringTable[42] : "";
  this.zDeltaLabel.setText(stringTable[52] + zSign + (float) SwingFormUtils.round(this.offset.z) + "");
 };
 
 ComponentUtil.addChangeListener(this.zInput, zListener);
 
 
 String zSign = this.offset.z >= 0 ? stringTable[42] : "";
 float zDelta = SwingFormUtils.round(this.offset.z);
 this.zDeltaLabel = new JLabel(stringTable[22] + zSign + (zDelta) + "");
 this.zDeltaLabel.setEnabled(enabled);
 this.locationPanel.add(this.zDeltaLabel, stringTable[47]);
}


private void populateLayerCombo()
{
 List<Group2> list = this.repository.getLayers();
 
 String[] array = null;
 if (list != null)
 {
  array = new String[list.size()];
  for (int n = 0; n < list.size(); n++)
  {
   array[n] = list.get(n).getName();
  }
 }
 
 if (array != null && array.length > 0)
 {
  this.layerCombo = new JComboBox(array);
 }
 else
 {
  this.layerCombo = new JComboBox();
 }
 
 String selectedName = (String) this.layerCombo.getSelectedItem();
 this.selectedLayer = this.repository.findLayer(selectedName);
 
 this.layerCombo.addActionListener((arg0) -> 
 { 
  String name = (String) this.layerCombo.getSelectedItem();
  this.selectedLayer = this.repository.findLayer(name);
 });
 this.contentPanel.add(this.layerCombo, stringTable[55]);
}

private void populateObjectCombo()
{
 List<Document2> list = this.repository.getItems();
 
 String[] array = null;
 if (list != null)
 {
  array = new String[list.size()];
  for (int n = 0; n < list.size(); n++)
  {
   array[n] = list.get(n).getName();
  }
 }
 
 if (array != null && array.length > 0)
 {
  this.objectCombo = new JComboBox(array);
 }
 else
 {
  this.objectCombo = new JComboBox();
 }
 this.contentPanel.add(this.objectCombo, stringTable[45]);
 
 this.objectCombo.addActionListener((arg0) -> 
 { 
  Document2 item = this.findSelectedItem(); 
  this.nameField.setText(item != null ? item.getName() : "");
  Transform3 transform = item != null ? item.getBaseTransform() : null;
  Calculator calc = AppContext2.getInstance().getCalculator();
  if (transform != null)
  {
   this.currentPosition = calc.convert(transform.getM03(), transform.getM13(), transform.getM23(), true);
  }
  this.xInput.setText(item != null ? "" + SwingFormUtils.round(this.currentPosition.x) : "");
  this.yInput.setText(item != null ? "" + SwingFormUtils.round(this.currentPosition.y) : "");
  this.zInput.setText(item != null ? "" + SwingFormUtils.round(this.currentPosition.z) : "");
  
  List<Column> materials = item != null ? item.getMaterials() : null;
  String[] names = new String[0];
  this.itemsByName.clear();
  
  if (materials != null)
  {
   names = new String[materials.size()];
   for (int n = 0; n < materials.size(); n++)
   {
    Column material = materials.get(n);
    names[n] = material.getName();
    this.itemsByName.put(material.getName(), material);
   }
  }
  
  this.materialCombo.setModel(new DefaultComboBoxModel(names));
 });
}



public String buildTooltipText()
{
 String edit = stringTable[71];
 
 
 String name = edit; 
 
 String s = stringTable[8] + stringTable[36];
 if (name != null)
 {
  s += stringTable[19] + name + stringTable[68];
 }
 
 s += stringTable[51] + stringTable[50] + stringTable[13] + stringTable[69] + stringTable[34] + stringTable[32] + stringTable[72] + stringTable[41] +
   stringTable[21] + stringTable[73] + stringTable[77] + stringTable[41] + stringTable[37] + stringTable[9] + stringTable[64] + stringTable[41] + stringTable[48] +
   stringTable[76] + stringTable[41] + stringTable[18] + stringTable[1];
 
 return s;
}


public void refreshItemTransforms()
{
 List<Document2> list = this.repository.getItems();
 for (Document2 item : list)
 {
  PropertyMap properties = this.repository.getProperties(item.getId());
  Matrix4 matrix = new Matrix4();
  matrix.setIdentity();
  item.applyTransform(matrix, properties, true, true, true);
 }
}

private void refreshObjectCombo()
{
 List<Document2> list = this.repository.getItems();
 
 String[] array = null;
 if (list != null)
 {
  array = new String[list.size()];
  for (int n = 0; n < list.size(); n++)
  {
   array[n] = list.get(n).getName();
  }
 }
 
 String selected = (String) this.objectCombo.getSelectedItem();
 
 DefaultComboBoxModel model = new DefaultComboBoxModel(array);
 this.objectCombo.setModel(model);
 this.objectCombo.setSelectedItem(selected);
}

private void refreshLayerCombo()
{
 List<Group2> list = this.repository.getLayers();
 
 String[] array = null;
 if (list != null)
 {
  array = new String[list.size()];
  for (int n = 0; n < list.size(); n++)
  {
   array[n] = list.get(n).getName();
  }
 }
 
 String selected = (String) this.layerCombo.getSelectedItem();
 
 DefaultComboBoxModel model = new DefaultComboBoxModel(array);
 this.layerCombo.setModel(model);
 this.layerCombo.setSelectedItem(selected); 
} 

 
 @Override
 public void onItemChanged(EventContext context)
 {
  Project3 project = (Project3) context.get(stringTable[29]);
  
  GroupItem2 item = (GroupItem2) context.get(stringTable[6]);
  if (this.resolveItem() == item)
  {
   Transform3 transform = this.resolveItem().getTransform();
       
   this.currentPosition = AppContext2.getInstance().getCalculator().convert(transform.getM03(), transform.getM13(), transform.getM23(), true);
       
   this.xInput.setText("" + SwingFormUtils.round(this.currentPosition.x));
   this.yInput.setText("" + SwingFormUtils.round(this.currentPosition.y));
   this.zInput.setText("" + SwingFormUtils.round(this.currentPosition.z));
  }
 }

 @Override
 public void onEventA(EventContext context) {}

 @Override
 public void onEventB(EventContext context) {}

 @Override
 public void onEventC(EventContext context) {}

 @Override
 public void onEventD(EventContext context) {}

 @Override
 public void onEventF(EventContext context) {}

 @Override
 public void onEventG(EventContext context) {}

 @Override
 public void onEventH(EventContext context) {}

 @Override
 public void onEventI(EventContext context) {}

 @Override
 public void onEventJ(EventContext context) {}

 @Override
 public void onEventK(EventContext context) {}

 @Override
 public void onEventL(EventContext context) {}

 @Override
 public void onEventM(EventContext context)
 {
  this.refreshLayerCombo();
 }

 @Override
 public void onEventN(EventContext context) {}

 @Override
 public void onEventO(EventContext context)
 {
  this.refreshLayerCombo();
 }

 @Override
 public void onEventP(EventContext context)
 {
  this.refreshObjectCombo();
 }

 @Override
 public void onEventQ(EventContext context) {}

 @Override
 public void onEventR(EventContext context)
 {
  this.refreshObjectCombo();
 }

 @Override
 public void onEventS(EventContext context) {}

 @Override
 public void onEventT(EventContext context) {}

 @Override
 public void onEventU(EventContext context) {}

 @Override
 public void onEventV(EventContext context) {}

 @Override
 public void onEventW(EventContext context) {}

 @Override
 public void onModelEventA(ModelEvent2 event) {}

 @Override
 public void onModelEventB(ModelEvent2 event) {}

 @Override
 public void onModelEventD(ModelEvent2 event) {}

 @Override
 public void onModelEventE(ModelEvent2 event) {}

 @Override
 public void onModelEventF(ModelEvent2 event) {}

 @Override
 public void onTransformChanged(ModelEvent2 event)
 {
  this.basePosition = (Point32) event.get(stringTable[14]);
  this.xInput.setText("" + SwingFormUtils.round(this.basePosition.x + this.offset.x));
  this.yInput.setText("" + SwingFormUtils.round(this.basePosition.y + this.offset.y));
  this.zInput.setText("" + SwingFormUtils.round(this.basePosition.z + this.offset.z));
 }
 @Override
 public void onModification(ChangeEvent3 change)
 {
   switch (modificationCodes()[change.getType().ordinal()]) {
   case 32:
   GroupItem2 item = change.getItem();
   List<Column> list = item != null && this.resolveItem() == item ? item.getMaterials() : null;
               
   String[] array = new String[0];
   this.itemsByName.clear();
   
   if (list != null)
   {
    array = new String[list.size()];
        
    for (int n = 0; n < list.size(); n++)
    {
     Column material = list.get(n);
     array[n] = material.getName();
        
     this.itemsByName.put(material.getName(), material);
    }
           
   }
   
   DefaultComboBoxModel model = new DefaultComboBoxModel(array);
   this.materialCombo.setModel(model);
       
   
   break;
   }
  }
  private static volatile int[] modificationCodeMap;
  static int[] modificationCodes() {
   try {
    int[] array;
    if ((array = ItemPropertiesPanel.modificationCodeMap) != null) {
     return array;
    }
   }
   catch (NoSuchFieldError noSuchFieldError) {
    throw wrapError(noSuchFieldError);
   }
   final int[] modificationCodeMap = new int[ChangeType.values().length];
   try {
    modificationCodeMap[ChangeType.APPEARANCE_MODIFIED.ordinal()] = 17;
   }
   catch (NoSuchFieldError noSuchFieldError2) {}
   try {
    modificationCodeMap[ChangeType.ATTACHED_FILE_MODIFIED.ordinal()] = 23;
   }
   catch (NoSuchFieldError noSuchFieldError3) {}
   try {
    modificationCodeMap[ChangeType.COMMENTS_MODIFIED.ordinal()] = 11;
   }
   catch (NoSuchFieldError noSuchFieldError4) {}
   try {
    modificationCodeMap[ChangeType.CONSTITUANT_MODIFIED.ordinal()] = 14;
   }
   catch (NoSuchFieldError noSuchFieldError5) {}
   try {
    modificationCodeMap[ChangeType.CREATE_MODE_TERMINATED.ordinal()] = 22;
   }
   catch (NoSuchFieldError noSuchFieldError6) {}
   try {
    modificationCodeMap[ChangeType.CREATOR_ID_MODIFIED.ordinal()] = 7;
   }
   catch (NoSuchFieldError noSuchFieldError7) {}
   try {
    modificationCodeMap[ChangeType.DATE_LAST_MODIFIED.ordinal()] = 8;
   }
   catch (NoSuchFieldError noSuchFieldError8) {}
   try {
    modificationCodeMap[ChangeType.DISPLAY_DISTANCE_THRESHOLD_MODIFIED.ordinal()] = 25;
   }
   catch (NoSuchFieldError noSuchFieldError9) {}
   try {
    modificationCodeMap[ChangeType.DISPLAY_OVERLAY_COMMENTS_MODIFIED.ordinal()] = 27;
   }
   catch (NoSuchFieldError noSuchFieldError10) {}
   try {
    modificationCodeMap[ChangeType.DISPLAY_OVERLAY_NAME_MODIFIED.ordinal()] = 26;
   }
   catch (NoSuchFieldError noSuchFieldError11) {}
   try {
    modificationCodeMap[ChangeType.DRAWN_ON_3D_MODIFIED.ordinal()] = 24;
   }
   catch (NoSuchFieldError noSuchFieldError12) {}
   try {
    modificationCodeMap[ChangeType.DRAWN_ON_POV_MODIFIED.ordinal()] = 2;
   }
   catch (NoSuchFieldError noSuchFieldError13) {}
   try {
    modificationCodeMap[ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED.ordinal()] = 1;
   }
   catch (NoSuchFieldError noSuchFieldError14) {}
   try {
    modificationCodeMap[ChangeType.GROUPS_MODIFIED.ordinal()] = 40;
   }
   catch (NoSuchFieldError noSuchFieldError15) {}
   try {
    modificationCodeMap[ChangeType.GROUPS_REMOVED.ordinal()] = 46;
   }
   catch (NoSuchFieldError noSuchFieldError16) {}
   try {
    modificationCodeMap[ChangeType.GROUP_ACTIVE_MODIFIED.ordinal()] = 42;
   }
   catch (NoSuchFieldError noSuchFieldError17) {}
   try {
    modificationCodeMap[ChangeType.GROUP_ADDED.ordinal()] = 37;
   }
   catch (NoSuchFieldError noSuchFieldError18) {}
   try {
    modificationCodeMap[ChangeType.GROUP_COLOR_MODIFIED.ordinal()] = 43;
   }
   catch (NoSuchFieldError noSuchFieldError19) {}
   try {
    modificationCodeMap[ChangeType.GROUP_DRAWN_MODIFIED.ordinal()] = 44;
   }
   catch (NoSuchFieldError noSuchFieldError20) {}
   try {
    modificationCodeMap[ChangeType.GROUP_MODIFIED.ordinal()] = 39;
   }
   catch (NoSuchFieldError noSuchFieldError21) {}
   try {
    modificationCodeMap[ChangeType.GROUP_MODIFIED_LIGHT.ordinal()] = 45;
   }
   catch (NoSuchFieldError noSuchFieldError22) {}
   try {
    modificationCodeMap[ChangeType.GROUP_REMOVED.ordinal()] = 38;
   }
   catch (NoSuchFieldError noSuchFieldError23) {}
   try {
    modificationCodeMap[ChangeType.GROUP_SELECTION_MODIFIED.ordinal()] = 41;
   }
   catch (NoSuchFieldError noSuchFieldError24) {}
   try {
    modificationCodeMap[ChangeType.HYPERLINK_MODIFIED.ordinal()] = 12;
   }
   catch (NoSuchFieldError noSuchFieldError25) {}
   try {
    modificationCodeMap[ChangeType.IS_PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 3;
   }
   catch (NoSuchFieldError noSuchFieldError26) {}
   try {
    modificationCodeMap[ChangeType.ITEM_ADDED.ordinal()] = 33;
   }
   catch (NoSuchFieldError noSuchFieldError27) {}
   try {
    modificationCodeMap[ChangeType.ITEM_DELETED.ordinal()] = 19;
   }
   catch (NoSuchFieldError noSuchFieldError28) {}
   try {
    modificationCodeMap[ChangeType.ITEM_GROUP_MODIFIED.ordinal()] = 10;
   }
   catch (NoSuchFieldError noSuchFieldError29) {}
   try {
    modificationCodeMap[ChangeType.ITEM_MODIFIED.ordinal()] = 36;
   }
   catch (NoSuchFieldError noSuchFieldError30) {}
   try {
    modificationCodeMap[ChangeType.ITEM_MOVED.ordinal()] = 35;
   }
   catch (NoSuchFieldError noSuchFieldError31) {}
   try {
    modificationCodeMap[ChangeType.ITEM_MOVED_TO_OR_FROM_TRASH.ordinal()] = 48;
   }
   catch (NoSuchFieldError noSuchFieldError32) {}
   try {
    modificationCodeMap[ChangeType.ITEM_REMOVED.ordinal()] = 34;
   }
   catch (NoSuchFieldError noSuchFieldError33) {}
   try {
    modificationCodeMap[ChangeType.MATRIX_MODIFIED.ordinal()] = 28;
   }
   catch (NoSuchFieldError noSuchFieldError34) {}
   try {
    modificationCodeMap[ChangeType.METADATA_SET_MODIFIED.ordinal()] = 29;
   }
   catch (NoSuchFieldError noSuchFieldError35) {}
   try {
    modificationCodeMap[ChangeType.NAME_MODIFIED.ordinal()] = 9;
   }
   catch (NoSuchFieldError noSuchFieldError36) {}
   try {
    modificationCodeMap[ChangeType.PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 16;
   }
   catch (NoSuchFieldError noSuchFieldError37) {}
   try {
    modificationCodeMap[ChangeType.RECALCULATE_OVERLAY_SHAPE.ordinal()] = 31;
   }
   catch (NoSuchFieldError noSuchFieldError38) {}
   try {
    modificationCodeMap[ChangeType.RECALCULATE_SHAPE.ordinal()] = 30;
   }
   catch (NoSuchFieldError noSuchFieldError39) {}
   try {
    modificationCodeMap[ChangeType.SELECTED_VERTEX_INDEX_MODIFIED.ordinal()] = 13;
   }
   catch (NoSuchFieldError noSuchFieldError40) {}
   try {
    modificationCodeMap[ChangeType.SITE_STRUCTURE_NODE_PATH_MODIFIED.ordinal()] = 5;
   }
   catch (NoSuchFieldError noSuchFieldError41) {}
   try {
    modificationCodeMap[ChangeType.SPECIFIC_DATA_MODIFIED.ordinal()] = 32;
   }
   catch (NoSuchFieldError noSuchFieldError42) {}
   try {
    modificationCodeMap[ChangeType.SRC_LOCATOR_ACQUISITION_KEY_MODIFIED.ordinal()] = 6;
   }
   catch (NoSuchFieldError noSuchFieldError43) {}
   try {
    modificationCodeMap[ChangeType.SRC_LOCATOR_NAME_MODIFIED.ordinal()] = 4;
   }
   catch (NoSuchFieldError noSuchFieldError44) {}
   try {
    modificationCodeMap[ChangeType.STRUCTURE_MODIFIED.ordinal()] = 15;
   }
   catch (NoSuchFieldError noSuchFieldError45) {}
   try {
    modificationCodeMap[ChangeType.STRUCTURE_RESET.ordinal()] = 47;
   }
   catch (NoSuchFieldError noSuchFieldError46) {}
   try {
    modificationCodeMap[ChangeType.TRANSPARENCY_MODIFIED.ordinal()] = 18;
   }
   catch (NoSuchFieldError noSuchFieldError47) {}
   try {
    modificationCodeMap[ChangeType.UNDEFINED.ordinal()] = 49;
   }
   catch (NoSuchFieldError noSuchFieldError48) {}
   try {
    modificationCodeMap[ChangeType.VERTEX_INSERTED.ordinal()] = 20;
   }
   catch (NoSuchFieldError noSuchFieldError49) {}
   try {
    modificationCodeMap[ChangeType.VERTEX_REMOVED.ordinal()] = 21;
   }
   catch (NoSuchFieldError noSuchFieldError50) {}
   return ItemPropertiesPanel.modificationCodeMap = modificationCodeMap;
  }
  private static NoSuchFieldError wrapError(final NoSuchFieldError noSuchFieldError) {
   return noSuchFieldError;
  }
  private final static String[] stringTable;
  // Decodes the XOR-encoded string table, chunk by chunk.
  static {
   String[] table = new String[84];
   int count = 0;
   String encoded = "";
   int encodedLength = "".length();
   char chunkLength = '\u0014';
   int offset = -1;
   outer: while (true) {
    int salt = 2;
    offset++;
    if (encoded.isEmpty()) break;
    String chunk = encoded.substring(offset, offset + chunkLength);
    int phase = -1;
    while (true) {
     int currentPhase = phase;
     char[] chars = chunk.toCharArray();
     int charCount = chars.length;
     int index = 0;
     int currentSalt = salt;
     boolean checkEnd = charCount > 1;
     while (true) {
      if (checkEnd) {
       if (charCount <= index) {
        String value = new String(chars).intern();
        switch (currentPhase) {
         case 0:
          table[count++] = value;
          if ((offset += chunkLength) < encodedLength) {
           chunkLength = encoded.charAt(offset);
           break;
          }
          stringTable = table;
          break outer;
         default:
          table[count++] = value;
          if ((offset += chunkLength) < encodedLength) {
           chunkLength = encoded.charAt(offset);
           continue outer;
          }
          encoded = "";
          encodedLength = "".length();
          chunkLength = '\u000e';
          offset = -1;
          break;
        }
        salt = 31;
        offset++;
        chunk = encoded.substring(offset, offset + chunkLength);
        phase = 0;
        break;
       }
       checkEnd = false;
       continue;
      }
      int key = currentSalt;
      char[] target = chars;
      int position = index;
      while (true) {
       char original = target[position];
       int mask;
       switch (index % 7) {
        case 0:
         mask = 43;
         break;
        case 1:
         mask = 114;
         break;
        case 2:
         mask = 119;
         break;
        case 3:
         mask = 76;
         break;
        case 4:
         mask = 110;
         break;
        case 5:
         mask = 19;
         break;
        default:
         mask = 77;
         break;
       }
       target[position] = (char) (original ^ (key ^ mask));
       index++;
       if (currentSalt != 0) {
        checkEnd = true;
        break;
       }
       key = currentSalt;
       target = chars;
       position = currentSalt;
      }
     }
    }
   }
  }
}
