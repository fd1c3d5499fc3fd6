package unnamed;

import annotations.NotNull;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Quaternion;
import geometry.Transform;
import geometry.Vector32;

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

public class ObjectPropertiesPanel extends JPanel implements
		SceneListener, BoundsListener, KeyHandler3 {

	protected ProjectContext context = null;
	protected MainFrame registry;
	protected Project3 store = null;
	protected Application settings = null;
	protected Bond scene;
	protected Schedule item;
	private GroupFrame childDialog = null;

	private HashMap<String, ItemEntry> attributesByName = new HashMap<String, ItemEntry>();

	private JTextField xField;
	private JTextField yField;
	private JTextField zField;
	private ItemGroup2 currentLayer = null;
	private JComboBox objectCombo;
	private JComboBox layerCombo;
	JComboBox attributeCombo = null;
	private JComboBox unitCombo;
	private JTextField nameField;
	private JTextField sizeField;
	
	private Point32 baseOffset = new Point32();
	private JLabel zLabel;
	private JLabel yLabel;
	private JLabel xLabel;
	private Point32 position = new Point32();
	private Point32 offset = new Point32();
	private JCheckBox linkCheckBox;
	private JPanel topPanel;


    /**
     * Creates an instance
     */
	public ObjectPropertiesPanel(ProjectContext context, @NotNull Schedule item){
		this.context = context;
		if(context == null)
			return;

		this.registry = context.getContext();
		this.store = context.getSettings();
		this.settings = context.getOptions();
		this.item = item;
		this.scene = (Bond) item.getAncestor();
		if(this.item == null)
			return;
		if(registry == null)
			return;
		if(store == null)
			return;
		this.setBounds(100, 100, 450, 300);

		this.setLayout(new MigLayout("", strings[62], strings[80]));

		this.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				Color.WHITE, null), strings[66], TitledBorder.CENTER,
				TitledBorder.TOP, null, null));

		if(!this.item.getItems().isEmpty())
		{
			this.childDialog = new GroupFrame(strings[63], this.store, this.item);
		}
		
		Matrix4 matrix = this.scene.getLocalMatrix();
		ConfigKey globalConfig = AppContext.getInstance().getConfig();
		if(matrix != null)
			this.baseOffset = globalConfig.fromWorld(matrix.m03, matrix.m13, matrix.m23, true);
		buildLayout();
		refreshFields();

	}
	
	private void refreshFields() {
		if(this.item == null)
			return;
		if(this.item.getResource() != null)
			this.objectCombo.setSelectedItem(this.item.getResource().getName());
		if(this.item.getSchedule() != null)
			this.layerCombo.setSelectedItem(this.item.getSchedule().getName());
		ItemGroup2 schedule = this.item.getSchedule();
		if(schedule != null){
			this.currentLayer = schedule;
		}
		
		long size = this.item.getOffset();
		LengthUnit2 unit = TimeFormat.largestUnit(size);
		double val = ((double) size) / LengthUnit2.factor(1, unit);
		this.sizeField.setText(""+ val);
		this.unitCombo.setSelectedItem(unit);

		Matrix4 localMatrix = this.item.getLocalMatrix();
		Matrix4 worldMatrix = this.item.getWorldMatrix();
		ConfigKey globalConfig = AppContext.getInstance().getConfig();
		if(localMatrix != null)
			this.position = globalConfig.fromWorld(localMatrix.getM03(),localMatrix.getM13(), localMatrix.getM23(), true);
		Point32 point = new Point32();
		if(worldMatrix != null)
			point = globalConfig.fromWorld(worldMatrix.getM03(),worldMatrix.getM13(), worldMatrix.getM23(), true);
		this.offset = point;
		
		this.xField.setText(localMatrix != null ? "" + TimeFormat.truncate3(this.position.x) : "");
		this.yField.setText(localMatrix != null ? "" + TimeFormat.truncate3(this.position.y) : "");
		this.zField.setText(localMatrix != null ? "" + TimeFormat.truncate3(this.position.z) : "");
		
		this.xLabel.setText(strings[28] + (this.offset.x >= 0 ? strings[9] : "") + TimeFormat.truncate3(this.offset.x) + "" );
		this.yLabel.setText(strings[64] + (this.offset.y >= 0 ? strings[41] :"") + TimeFormat.truncate3(this.offset.y) + "" );
		this.zLabel.setText(strings[44] + (this.offset.z >= 0 ? strings[41] :"") + TimeFormat.truncate3(this.offset.z) + "" );
		
		if(item.hasGeometry())
			this.attributeCombo.setSelectedItem(item.getGeometryName());
		
	}

	/**
	 * Builds the layout of this panel.
	 */
	protected void buildLayout() {
		this.topPanel = new JPanel();
		this.topPanel.setLayout(new MigLayout("", strings[79], strings[43]));
		this.add(this.topPanel, strings[21]);
		
		this.toggleCheckBox = new JCheckBox(strings[39]);
		this.add(this.toggleCheckBox, strings[31]);
		this.toggleCheckBox.addActionListener(new ToggleListener(this));
		
		this.mainPanel = new ChildEnablePanel(this);
		this.mainPanel.setLayout(new MigLayout("", strings[62], strings[35]));
		
		buildSections();
		setSectionsEnabled(true);
		this.validate();
		this.repaint(50L);
	}

	private void buildNameRow() {
		JLabel sceneNameLabel = new JLabel(strings[76]);
		this.topPanel.add(sceneNameLabel, strings[30]);

		this.nameField = new JTextField();
		this.nameField.setText( this.item != null ? this.item.getName() : "");
		this.nameField.setColumns(10);
		this.topPanel.add(this.nameField, strings[48]);
	}

	private void buildSections() {
		buildNameRow();
		buildLayerRow();
		buildObjectRow();
		
	}
	
	private void setSectionsEnabled(boolean sectionsEnabled){
		buildUnitRow(sectionsEnabled);
		buildOptionRow(sectionsEnabled);
		buildTransformRow(sectionsEnabled);
		buildAttributeRow(sectionsEnabled);
		
	}

	private void buildAttributeRow(boolean enabled) {
		
		Consumer<Document2> action = (Document2 model) ->{
			String[] strings = CameraSequenceDialog.getStrings();
			if(model instanceof AudioSettings){
				AudioSettings settings = (AudioSettings) model;
			 	AttributeTableDialog.showFor(settings);				
			 	if(strings == null)
			 		return;
			}
			if(model instanceof Group){
				Group container = (Group) model;
			 	AttributeTableDialog.showFor(container);
			}
		};
		
		JLabel geomTypeLabel = new JLabel(strings[54]);
		geomTypeLabel.setEnabled(enabled);
		this.mainPanel.add(geomTypeLabel, strings[24]);

		this.buildAttributeCombo(enabled);

		JButton editButton = new JButton(strings[14]);
		editButton.setEnabled(true);
		editButton.addActionListener(event -> {
			Document2 model = this.lookupSelectedObject();
			if(model instanceof Document2){
				action.accept(model);
			}
		});
		editButton.setEnabled(enabled);
		this.mainPanel.add(editButton, strings[53]);		
	}

	private void buildUnitRow(boolean enabled) {
		JLabel intervalLabel = new JLabel(strings[23]);
		intervalLabel.setEnabled(enabled);
		this.mainPanel.add(intervalLabel, strings[68]);

		this.sizeField = new JTextField();
		this.sizeField.setEnabled(enabled);
		this.mainPanel.add(this.sizeField, strings[78]);
		this.sizeField.setColumns(10);
		this.sizeField.setText("");

		this.unitCombo = new JComboBox(LengthUnit2.values());
		this.unitCombo.setEnabled(enabled);
		this.mainPanel.add(this.unitCombo, strings[34]);
	}

	private void buildOptionRow(boolean enabled) {
		if (this.item.getItems().size() == 0)
			return;
		this.linkCheckBox = new JCheckBox(strings[6]);
		final JButton actionButton = new JButton(strings[81]);
		actionButton.setEnabled(false);
		if(!this.item.getItems().isEmpty())
		{
			actionButton.setEnabled(true);
			this.linkCheckBox.setSelected(true);
		}		
		
		this.linkCheckBox.addActionListener(evt ->
		{
			actionButton.setEnabled(((JCheckBox)evt.getSource()).isSelected());
		});
		
		this.linkCheckBox.setEnabled(enabled);
		this.mainPanel.add(this.linkCheckBox, strings[38]);

		actionButton.addActionListener(evt ->{
			this.childDialog.setVisible(true);
			this.childDialog.pack();
			});
		this.mainPanel.add(actionButton, strings[17]);
	}

	@Deprecated
	private void buildTransformRow(boolean enabled) {
		JLabel originLabel = new JLabel(strings[69]);
		originLabel.setEnabled(enabled);
		this.mainPanel.add(originLabel, strings[26]);
		this.buildPositionFields(enabled);

		JButton syncButton = new JButton(strings[65]);
		syncButton.addActionListener(event -> {
			ConfigKey settings = AppContext.getInstance().getConfig();
			Matrix4 matrix = MatrixFactory.identity();
			matrix.setTranslation(new Vector32(this.position));
			Document2 object = this.getSelectedObject();
			if(object == null)
				return;
			PropertyMap entries = object.getProperties();
			Matrix4 objectMatrix = Schedule.resolveMatrix(entries, (ChangeEvent2) object);
			Quaternion quaternion = new Quaternion();
			objectMatrix.get(quaternion);
			matrix.setRotation(quaternion);

			AppLog.logger.error(strings[7]);
			object.applyTransform(new Transform(matrix), entries, true, true, true);
			
			MainFrame.dispatchChange(object);
		});
		syncButton.setEnabled(enabled);
		this.mainPanel.add(syncButton,strings[52]);		
	}

	private void buildObjectRow() {
		JLabel layerLabel = new JLabel(strings[20]);
		this.topPanel.add(layerLabel, strings[60]);

		this.buildLayerCombo();

		JButton editButton = new JButton(strings[25]);
		editButton.addActionListener(event -> {
			EntryTableFrame entryTableFrame = new EntryTableFrame(this.store, this.currentLayer);
				entryTableFrame.setVisible(true);
		});
		this.topPanel.add(editButton, strings[61]);		
	}

	private void buildAttributeCombo(boolean enabled) {
		
		String[] flags = CameraSequenceDialog.getStrings();
		List<ItemEntry> items = this.getSelectedObject() != null ? getSelectedObject().getEntries() : null;
		String[] itemNames = null;
		
		if (items != null){
			itemNames = new String[items.size()];
			// the first entry is visited unchecked when flags is set
			for (int i = 0; (flags != null && i == 0) || i < items.size(); i++){
				ItemEntry item = items.get(i);
				itemNames[i] = item.getName();
				this.attributesByName.put(item.getName(), item);
			}
		}
		
		if (itemNames == null || itemNames.length <= 0) {
			this.attributeCombo = new JComboBox<String>();
			this.attributeCombo.setEnabled(enabled);
			this.mainPanel.add(attributeCombo, strings[3]);
			return;
		}
		
		this.attributeCombo = new JComboBox(itemNames);
		
		if(flags != null){
				this.attributeCombo = new JComboBox<String>();
		}
		this.attributeCombo.setEnabled(enabled);
		this.mainPanel.add(this.attributeCombo, strings[3]);
		
		
	}

	private void buildPositionFields(boolean enabled) {

		this.xField = new JTextField();
		this.xField.setEnabled(enabled);
		this.mainPanel.add(this.xField, strings[77]);
		this.xField.setColumns(10);
		this.xField
				.setText(this.getSelectedObject() != null ? ("" + TimeFormat
						.truncate3(this.position.x)) : "");
		ChangeListener listener = (evt) -> {
			float value = Float.parseFloat(this.xField.getText());
			this.position.x = value;
			this.offset.x = this.position.x - this.baseOffset.x;
			this.xLabel.setText(strings[27] + 
					(this.offset.x >= 0 ? strings[41] : "") + TimeFormat.truncate3(this.offset.x) + "" );
		};
		ComponentStyler.bindChanges(this.xField, listener);

		this.xLabel = new JLabel(
				strings[82] +
				(this.offset.x >= 0 ? strings[41] : "")
				+ TimeFormat.truncate3(this.offset.x) + "" );
		this.xLabel.setEnabled(enabled);
		this.mainPanel.add(this.xLabel, strings[55]);

		this.yField = new JTextField();
		this.yField.setEnabled(enabled);
		this.mainPanel.add(this.yField, strings[51]);
		this.yField.setColumns(10);
		this.yField
				.setText(this.getSelectedObject() != null ? ("" + TimeFormat
						.truncate3(this.position.y)) : "");
		listener = (evt) -> {
			float value = Float.parseFloat(this.yField.getText());
			this.position.y = value;
			this.offset.y = this.position.y - this.baseOffset.y;
			this.yLabel.setText(strings[57] + 
			(this.offset.y >= 0 ? strings[41]  :"") + TimeFormat.truncate3(this.offset.y) + "");
		};
		ComponentStyler.bindChanges(this.yField, listener);

		this.yLabel = new JLabel(
				strings[8] +
				(this.offset.y >= 0 ? strings[41]  : "") +
		TimeFormat.truncate3(this.offset.y) + "");
		this.yLabel.setEnabled(enabled);
		this.mainPanel.add(this.yLabel, strings[0]);

		this.zField = new JTextField();
		this.zField.setEnabled(enabled);
		this.mainPanel.add(this.zField, strings[36]);
		this.zField.setColumns(10);
		this.zField
				.setText(this.getSelectedObject() != null ? ("" + TimeFormat
						.truncate3(this.position.z)) : "");
		listener = (evt) -> {
			float value = Float.parseFloat(this.zField.getText());
			this.position.z = value;
			this.offset.z = this.position.z - this.baseOffset.z;
			this.zLabel.setText(strings[11] + 
					(this.offset.z >= 0 ? strings[41] : "") +
			TimeFormat.truncate3(this.offset.z) + ""); 
		};
		ComponentStyler.bindChanges(this.zField, listener);
		
		this.zLabel = new JLabel(
				strings[40] + 
				(this.offset.z >= 0 ? strings[41] : "") +
				TimeFormat.truncate3(this.offset.z)
				+ "");
		this.zLabel.setEnabled(enabled);
		this.mainPanel.add(this.zLabel, strings[37]);
	}

	/**
	 * Configures a combo box.
	 */
	private void buildLayerCombo() {
		String[] flags = CameraSequenceDialog.getStrings();
		List<ItemGroup2> layerList = this.store.getRoutes();
		String[] layerNames = null;
		if (layerList != null) {
			layerNames = new String[layerList.size()];
			// the first entry is visited unchecked when flags is set
			for (int i = 0; (flags != null && i == 0) || i < layerList.size(); i++) {

				layerNames[i] = layerList.get(i).getName();
			}
		}
		
		

		if (layerNames == null || layerNames.length <= 0)
			this.layerCombo = new JComboBox<String>();
		else {

			this.layerCombo = new JComboBox(layerNames);
		}
		if(flags != null)
		{
			this.layerCombo = new JComboBox<String>();
		}

		String layerName = (String) this.layerCombo.getSelectedItem();
		this.currentLayer = this.store.findGroup(layerName);
		this.layerCombo.addActionListener(event -> {
			
			String realLayerName = (String) this.layerCombo.getSelectedItem();
			this.currentLayer = this.store.findGroup(realLayerName);

		});
		this.topPanel.add(this.layerCombo, strings[22]);
	}

	private void buildLayerRow() {
		JLabel objectLabel = new JLabel(strings[16]);
		this.topPanel.add(objectLabel, strings[56]);

		this.buildObjectCombo();

		JButton resetButton = new JButton(strings[5]);
		resetButton.addActionListener(event -> {
			Document2 object = this.getSelectedObject();
			if (object == null)
				return;

			PropertyMap entries = object.getProperties();
			Transform xform = new Transform();
			xform.setIdentity();

			object.applyTransform(xform, entries, true, true, true);

			MainFrame.dispatchChange(object);
		});
		this.topPanel.add(resetButton, strings[2]);
		
	}

	/**
	 * Configures a combo box.
	 */
	private void buildObjectCombo() {
		String[] flags = CameraSequenceDialog.getStrings();
		List<Document2> objectList = this.store.getObjects();
		String[] objectNames = null;
		if (objectList != null) {
			objectNames = new String[objectList.size()];
			// the first entry is visited unchecked when flags is set
			for (int i = 0; (flags != null && i == 0) || i < objectList.size(); i++) {
				objectNames[i] = objectList.get(i).getName();
			}
		}

		if (objectNames == null || objectNames.length <= 0)
			this.objectCombo = new JComboBox<String>();
		else
			this.objectCombo = new JComboBox(objectNames);
		if(flags != null)
		{
			this.objectCombo = new JComboBox<String>();
		}

		this.topPanel.add(this.objectCombo, strings[10]);
		this.objectCombo.addActionListener(event -> {
				String[] strings2 = CameraSequenceDialog.getStrings();
				Document2 model = this.lookupSelectedObject();
				this.nameField.setText(model != null ? model.getName(): "");
				Matrix4 matrix = model != null ? model.getMatrix() : null;
				ConfigKey globalConfig = AppContext.getInstance().getConfig();
				if(matrix != null)
					this.position = globalConfig.fromWorld(matrix.getM03(), matrix.getM13(), matrix.getM23(), true);

				this.xField.setText( model != null ? ("" + TimeFormat.truncate3(this.position.x)) : "");
				this.yField.setText(model != null ? ("" + TimeFormat.truncate3(this.position.y)) : "");
				this.zField.setText(model != null ? ("" + TimeFormat.truncate3(this.position.z)) : "");
			final List<ItemEntry> entries = model != null ? model
					.getEntries() : null;
			String[] itemNames = new String[0];
			this.attributesByName.clear();
			if (entries != null) {
				itemNames = new String[entries.size()];
				// the first entry is visited unchecked when strings2 is set
				for (int i = 0; (strings2 != null && i == 0) || i < entries.size(); i++) {
					ItemEntry item = entries.get(i);
					itemNames[i] = item.getName();
					this.attributesByName.put(item.getName(), item);
				}
			}

		 this.attributeCombo.setModel(new DefaultComboBoxModel(itemNames));
		});
	}

	public String describe() {
		String s1 = strings[12];
		String s = strings[72] + strings[32];
		if(s1 != null){
			s = s + strings[70] + s1 + strings[74];
		}
		s = s + strings[67];
		s = s + strings[13];
		s = s + strings[71];
		s = s + strings[73];
		s = s + strings[15];
		s = s + strings[19];
		s = s + strings[4];
		s = s + strings[47];
		s = s + strings[75];
		s = s + strings[29];
		s = s + strings[49];
		s = s + strings[47];
		s = s + strings[58];
		s = s + strings[1];
		s = s + strings[83];
		s = s + strings[47];
		s = s + strings[59];
		s = s + strings[45];
		s = s + strings[47];
		s = s + strings[46];
		s = s + strings[18];
		
		return s;
	}

	public void applyIdentityTransforms() {
		List<Document2> objectList = this.store.getObjects();
		String[] strings = CameraSequenceDialog.getStrings();
		
	
		// the first entry is visited unchecked when strings is set
		for (int i = 0; (strings != null && i == 0) || i < objectList.size(); i++) {
			Document2 object = objectList.get(i);

			PropertyMap entries = object.getProperties();
			Transform matrix = new Transform();
			matrix.setIdentity();
			object.applyTransform(matrix, entries, true, true, true);
			
			
		}
	}
	
	private void refreshObjectCombo(){
		String[] strings = CameraSequenceDialog.getStrings();
		List<Document2> objectList = this.store.getObjects();
		String[] objectNames = null;
		if (objectList != null) {
			objectNames = new String[objectList.size()];
			// the first entry is visited unchecked when strings is set
			for (int i = 0; (strings != null && i == 0) || i < objectList.size(); i++) {

				objectNames[i] = objectList.get(i).getName();
			}
		}
		
		String layerName = (String)this.objectCombo.getSelectedItem();
		
		this.objectCombo.setModel(new DefaultComboBoxModel(objectNames));
		this.objectCombo.setSelectedItem(layerName);
	
	}
	
	private void refreshLayerCombo(){
		List<ItemGroup2> layerList = this.store.getRoutes();
		String[] strings = CameraSequenceDialog.getStrings();
		String[] layerNames = null;
		if (layerList != null) {
			layerNames = new String[layerList.size()];
			// the first entry is visited unchecked when strings is set
			for (int i = 0; (strings != null && i == 0) || i < layerList.size(); i++) {

				layerNames[i] = layerList.get(i).getName();
			}
		}
		
		String layerName = (String)this.layerCombo.getSelectedItem();
		
		this.layerCombo.setModel(new DefaultComboBoxModel(layerNames));
		this.layerCombo.setSelectedItem(layerName);		
	}

	@Override
	public void onSelectionChanged(SelectionEvent evt) {
		Project3 store = (Project3) evt.get(strings[42]);
		
		AudioSettings model = (AudioSettings) evt.get(strings[33]);
		if(this.getSelectedObject() == model){
						
			Matrix4 matrix = this.getSelectedObject().getMatrix();
			ConfigKey globalConfig = AppContext.getInstance().getConfig();
			this.position = globalConfig.fromWorld(matrix.getM03(), matrix.getM13(), matrix.getM23(), true);
	
	
			this.xField.setText( "" + TimeFormat.truncate3(this.position.x));
			this.yField.setText( "" + TimeFormat.truncate3(this.position.y));
			this.zField.setText( "" + TimeFormat.truncate3(this.position.z));
			
		}
	}

	@Override
	public void onStoreOpened(SelectionEvent evt) {
	}

	@Override
	public void onStoreClosed(SelectionEvent evt) {
		
	}

	@Override
	public void onStoreSaved(SelectionEvent evt) {
		
	}

	@Override
	public void onStoreCleared(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectSelected(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectDeselected(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectRenamed(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectHidden(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectShown(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectLocked(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectUnlocked(SelectionEvent evt) {
		
	}

	@Override
	public void onLayerAdded(SelectionEvent evt) {
		this.refreshLayerCombo();
	}

	@Override
	public void onLayerRenamed(SelectionEvent evt) {
		
	}

	@Override
	public void onLayerRemoved(SelectionEvent evt) {
		this.refreshLayerCombo();
	}

	@Override
	public void onObjectAdded(SelectionEvent evt) {
		this.refreshObjectCombo();
	}

	@Override
	public void onObjectMoved(SelectionEvent evt) {
		
	}

	@Override
	public void onObjectRemoved(SelectionEvent evt) {
		this.refreshObjectCombo();
	}

	@Override
	public void onGroupAdded(SelectionEvent evt) {
		
	}

	@Override
	public void onGroupRemoved(SelectionEvent evt) {
		
	}

	@Override
	public void onGroupRenamed(SelectionEvent evt) {
		
	}

	@Override
	public void onCameraAdded(SelectionEvent evt) {
		
	}

	@Override
	public void onCameraRemoved(SelectionEvent evt) {
		
	}

	@Override
	public void onBoundsChanged(BoundsEvent evt) {
		
	}


	@Override
	public void onBoundsReset(BoundsEvent evt) {
		
	}

	@Override
	public void onScaleChanged(BoundsEvent evt) {
		
	}

	@Override
	public void onRotationChanged(BoundsEvent evt) {
		
	}

	@Override
	public void onUnitsChanged(BoundsEvent evt) {
		
	}

	@Override
	public void onOffsetChanged(BoundsEvent event) {
		this.baseOffset = (Point32) event.get(strings[50]);
		this.xField.setText("" + TimeFormat.truncate3(this.baseOffset.x  + this.offset.x));
		this.yField.setText("" + TimeFormat.truncate3(this.baseOffset.y  + this.offset.y));
		this.zField.setText("" + TimeFormat.truncate3(this.baseOffset.z  + this.offset.z));
		
	}
	
	@Override
	public void onEvent(ModelEvent2 event){
		String[] strings = CameraSequenceDialog.getStrings();
		
		switch(event.getType()){
		case SPECIFIC_DATA_MODIFIED:{
			AudioSettings model = event.getTarget();
			List items = model != null && this.getSelectedObject() == model ? model.getEntries() : null;
			String[] itemNames = new String[0];
			this.attributesByName.clear();
			if (items != null) {
				itemNames = new String[items.size()];
				// the first entry is visited unchecked when strings is set
				for (int i = 0; (strings != null && i == 0) || i < items.size(); i++) {
					ItemEntry item = (ItemEntry) items.get(i);
					itemNames[i] = item.getName();
					this.attributesByName.put(item.getName(), item);
				}
			}			
			this.attributeCombo.setModel(new DefaultComboBoxModel(itemNames));
		}
		break;
		default:
			break;
		}
	}
	
	public void applyChanges() {
		this.applyToItem(item);
	}

	public void applyToItem(Schedule item_) {
		
		// Item properties
		double length = Double.parseDouble(this.sizeField.getText());
		LengthUnit2 units = (LengthUnit2) this.unitCombo.getSelectedItem();
		long factor = (long)LengthUnit2.factor(length, units);
		ConfigKey globalConfig = AppContext.getInstance().getConfig();

		String modelName = (String) this.attributeCombo.getSelectedItem();
		ItemEntry property = this.attributesByName.get(modelName);
		
		if(item_ != null){
			Document2 object = this.getSelectedObject();
			ArrayList children = this.linkCheckBox == null || !this.linkCheckBox.isSelected() ? null : childDialog.getEntries();
			
			// Scene properties
			PropertyMap entries = object != null ? object.getProperties() : null;

			Transform value = MatrixFactory.compose();

			item_.configure(factor, this.nameField.getText(), this.currentLayer, (ChangeEvent2) object, entries, value, children);
		}
		if(item_ != null){
			this.store.refresh();
		}

	}
	
	public Schedule getItem() {
		return this.item;
	}

	private Document2 getSelectedObject() {
		if(this.item == null)
			return null;
		if(this.item.getResource() != null)
			return (Document2) this.item.getResource();
		return this.lookupSelectedObject();
	}

	private Document2 lookupSelectedObject(){
		String modelName = (String) this.objectCombo.getSelectedItem();
		return this.store.findObject(modelName);
	}
	
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new MainWindowLauncher());
	}

	JPanel mainPanel;
	private JCheckBox toggleCheckBox;
	private static final String[] strings;

	// Decodes the XOR-obfuscated string table.
	static {
		String[] decoded = new String[84];
		int count = 0;
		String blob = "";
		int blobLength = ""
		.length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 124;
		boolean secondBlob = false;
		while (true) {
			pos++;
			if (blob.isEmpty()) break;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 49;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 33;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			} while (++index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob)
				break;
			secondBlob = true;
			blob = "";
			blobLength = ""
			.length();
			chunkLength = '\u001c';
			pos = -1;
			key = 117;
		}
		strings = decoded;
	}

}// (end class 'ObjectPropertiesPanel')
