package unnamed;

import geometry.Matrix4;
import geometry.Transform3;
import geometry.Vec3;
import geometry.Vector3;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class PointEditorFrame extends JFrame implements KeyHandler, MouseListener {

	private JPanel contentPanel;
	private JTextField valueField;
	JTable table;
	Project3 model = null;
	private DefaultTableModel tableModel;
	Directory helper;
	
	private List<Document2> entries;
	private Vector3 referencePoint;
	private double[] lastAngles;
	HashMap<String, Document2> objectsByName;
	private HashMap<String, PropertyMap> transformsByName;
	HashMap<String, Group2> sourcesByName;
	private JTextField commentField;
	
	Group2 source = null;
	
	private static final String[] STRINGS;
	
	// Texts are stored as two encoded blobs of length-prefixed segments,
	// each character XOR-ed with a seed and a per-position mask.
	static {
		String[] decoded = new String[58];
		int count = 0;
		for (int part = 0; part < 2; part++) {
			String blob = part == 0 ? "" : "";
			int len = part == 0 ? '\u000f' : '\u000e';
			int seed = part == 0 ? 98 : 4;
			int pos = 0;
			while (true) {
				char[] chars = blob.substring(pos, pos + len).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 11;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 67;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 7;
						break;
					}
					chars[k] = (char) (chars[k] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += len;
				if (pos >= blob.length()) {
					break;
				}
				len = blob.charAt(pos);
				pos++;
			}
		}
		STRINGS = decoded;
	}
	
	public static void main(String[] args){
		EventQueue.invokeLater(new LaunchTask());		
	}
	
	
	public Project3 getModel() {
		return model;
	}

	public void setModel(Project3 model) {
		this.model = model;
	}

	public HashMap<String, Document2> getObjectsByName() {
		return objectsByName;
	}

	public HashMap<String, Group2> getSourcesByName() {
		return sourcesByName;
	}

	public List<Group2> getPoints() {
		return model.getGroups();
	}
	
	public List<Group2> getAllPoints() {
		return model.getGroups();
	}
	
	public PointEditorFrame(Project3 p_model, Group2 point) {
		int offset = ResultsFrame.getInitValue();
		setTitle(STRINGS[27]);
	
		referencePoint = new Vector3();
		lastAngles = new double[3];
		
		objectsByName = new HashMap<String, Document2>();
		transformsByName = new HashMap<String, PropertyMap>();
		sourcesByName = new HashMap<String, Group2>();
		
		model = p_model;
		source = point;
		if(source == null){
			source = model.createGroup();
		}
		
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		this.contentPanel = new JPanel();
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPanel);
		contentPanel.setLayout(new MigLayout("", STRINGS[12], STRINGS[42]));
		this.addWindowFocusListener(new WindowFocusHandler(this, model));
		
		JPanel fieldPanel = new JPanel();
		contentPanel.add(fieldPanel, STRINGS[30]);
		fieldPanel.setLayout(new MigLayout("", STRINGS[6],
				STRINGS[29]));
		
		
		entries = null;
		if(this.model != null ){
			entries = this.model.getDocuments();
		}
		
		fieldPanel.add(new JLabel(STRINGS[16]), STRINGS[45]);
		
		final JTextField txtPointName = new JTextField();
		txtPointName.setText(source.getName());
		txtPointName.setColumns(10);
		fieldPanel.add(txtPointName, STRINGS[13]);
		
		String[] itemNames = null;
		
		if(entries != null ){
			itemNames = new String[entries.size()];
			for(int x = 0; x < entries.size(); x++){
				Document2 o = entries.get(x);
				itemNames[x] = o.getName();
				
				objectsByName.put(o.getName(), o);
				transformsByName.put(o.getName(), o.getProperties());
			}
		}
		
		final JComboBox<String> cmbStartRef = itemNames != null && itemNames.length > 0 
				? new JComboBox<String>(itemNames) : new JComboBox<String>();
		cmbStartRef.addActionListener(e -> {
			String selectedObjectName = (String) cmbStartRef.getSelectedItem();
			Document2 startOb = objectsByName.get(selectedObjectName);
			if(startOb instanceof Balance){
				lastAngles = extractAngles(startOb, referencePoint);
			}else{
				Transform3 transform = startOb.getTransform();
				referencePoint.set(transform.m03, transform.m13, transform.m23);
				lastAngles = ArrayCombiner.toAngles(new Matrix4(transform));
			}
		});
		
		JLabel lblRefObject = new JLabel(STRINGS[38]);
		fieldPanel.add(lblRefObject, STRINGS[43]);
		
		fieldPanel.add(cmbStartRef, STRINGS[44]);
		
		JButton btnTake = new JButton(STRINGS[26]);
		btnTake.addActionListener(e -> {
			String key = (String) cmbStartRef.getSelectedItem();
			MainFrame.dispatchChange(objectsByName.get(key));
		});
		fieldPanel.add(btnTake, STRINGS[31]);
		
		JButton btnDetails = new JButton(STRINGS[37]);
		btnDetails.addActionListener(e -> showDetails(cmbStartRef));
		
		fieldPanel.add(btnDetails, STRINGS[20]);
		
		JLabel lblUnitsOfTime = new JLabel(STRINGS[47]);
		fieldPanel.add(lblUnitsOfTime, STRINGS[46]);
		
		String[] temporalUnits = new String[] {"", "", ""};
		
		final JComboBox<String> cmbDuration = new JComboBox<String>(temporalUnits);
		fieldPanel.add(cmbDuration, STRINGS[15]);
		
		JLabel lblTimeSpan = new JLabel(STRINGS[10]);
		fieldPanel.add(lblTimeSpan, STRINGS[52]);
		
		valueField = new JTextField();
		fieldPanel.add(valueField, STRINGS[39]);
		valueField.setColumns(10);
		valueField.setText("");
		
		final JComboBox<DurationUnit> cmbDurationType = new JComboBox<DurationUnit>(DurationUnit.values());
		fieldPanel.add(cmbDurationType, STRINGS[17]);
		
		JLabel lblOrientation = new JLabel(STRINGS[49]);
		fieldPanel.add(lblOrientation, STRINGS[23]);
		
		commentField = new JTextField();
		fieldPanel.add(commentField, STRINGS[53]);
		commentField.setColumns(10);
		
		JButton btnAdd = new JButton(STRINGS[33]);
		btnAdd.addActionListener(e -> {
			int newRowIndex = tableModel.getRowCount();
			
			String key = (String) cmbStartRef.getSelectedItem();
			Document2 ob = objectsByName.get(key);
			
			double[] angles = new double[3];
			Vector3 currPoint = new Vector3();
			if(ob instanceof Balance){
				angles = extractAngles(ob, currPoint);
			}else{
				Transform3 transform = ob.getTransform();
				currPoint.set(transform.m03, transform.m13, transform.m23);
				angles = ArrayCombiner.toAngles(new Matrix4(transform));
			}
			
			double timeDuration = 0;
			if(!valueField.getText().isBlank()){
				try{
					timeDuration = Double.parseDouble(valueField.getText());
				}catch(NumberFormatException ex){
					JOptionPane.showMessageDialog(this, ex.getMessage(), null, JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			DurationUnit durationType = (DurationUnit)cmbDurationType.getSelectedItem();
			long finalTimeDuration = (long)DurationUnit.convert(timeDuration, durationType);
			String comment = commentField.getText();
			String axis = (String)cmbDuration.getSelectedItem();
			
			float roll = 0;
			if(axis.equalsIgnoreCase("")){
				roll = (float)((float)angles[0] - lastAngles[0]);
			}else if(axis.equalsIgnoreCase("")){
				roll = (float)((float)angles[1] - lastAngles[1]);
			}else if(axis.equalsIgnoreCase("")){
				roll = (float)((float)angles[2] - lastAngles[2]);
			}
			
			Vector3 diff = new Vector3();
			diff.set(currPoint.x - referencePoint.x, currPoint.y - referencePoint.y, currPoint.z - referencePoint.z);
			
			
			Child child = source.addChild(newRowIndex, diff, roll, axis, finalTimeDuration, comment);
			double x = child.getPosition().x;
			double y = child.getPosition().y;
			double z = child.getPosition().z;
			Object[] newRow = new Object[] {
				newRowIndex, x,y,z, roll * 180 / Math.PI, axis, SwingFormUtils.formatDuration(finalTimeDuration), comment
			};
			
			
			tableModel.addRow(newRow);
			referencePoint.set(currPoint);
			lastAngles = angles;
		});
		fieldPanel.add(btnAdd, STRINGS[51]);
		
		
		JScrollPane scrollPane = new JScrollPane();
		this.contentPanel.add(scrollPane, STRINGS[5]);
		
		Object[] columnHeaders = new Object[] {
			STRINGS[11], STRINGS[40], STRINGS[41], STRINGS[1], STRINGS[25], STRINGS[57], STRINGS[19], STRINGS[8]	
		};
		tableModel = new PointTableModel(this, null, columnHeaders);
		
		if(this.source.getChildren().size() > 0){
			for(Child child : this.source.getChildren()){
				double x = child.getPosition().x;
				double y = child.getPosition().y;
				double z = child.getPosition().z;
				double angle = child.getAngle();
				String axis = child.getAxis();
				long time = child.getDuration();
				String comment = child.getComment();
				String duration = SwingFormUtils.formatDuration(child.getDuration());
						
				Object[] newRow = new Object[] {
					child.getIndex(), x, y, z,angle,axis, duration, comment
				};
				
				tableModel.addRow(newRow);
			}
		}
		
		table = new PointTable(this, tableModel);
		scrollPane.setViewportView(table);
		table.addMouseListener(new TableMouseHandler(this));
		
		JPanel buttonPane = new JPanel();
		this.contentPanel.add(buttonPane, STRINGS[18]);

		JButton okButton = new JButton(STRINGS[7]);
		okButton.addActionListener(e -> {
			source.setName(txtPointName.getText());
			source.update();
			
			if(point == null){
				if(getAllPoints() != null){
					p_model.addGroup(source);
				}
			}else{
				model.updateGroup(source);				
			}
			
			applyTransforms();
			
			this.setVisible(false);
		});
		buttonPane.setLayout(new MigLayout("", STRINGS[22], STRINGS[54]));
		buttonPane.add(okButton, STRINGS[55]);

		JButton cancelButton = new JButton(STRINGS[9]);
		cancelButton.addActionListener(e -> { 
			this.applyTransforms();
			this.setVisible(false);
		});
		buttonPane.add(cancelButton, STRINGS[24]);
		
		if (Diagnostics.getCurrent() != null) {
			offset++;
			ResultsFrame.setInitValue(offset);
		}
	}

	private double[] extractAngles(Document2 startOb, Vector3 referencePoint) {
		Transform3 m = ((Balance) startOb).getOrbit().getMatrix();
		Transform3 m1 = startOb.getGlobalTransform();

		referencePoint.set(m1.m03, m1.m13, m1.m23);
		return ArrayCombiner.toAngles(new Matrix4(m));
	}
	
	private void showDetails(final JComboBox<String> cmbStartRef){
		String selectedObjectName = (String) cmbStartRef.getSelectedItem();
		Document2 startOb = objectsByName.get(selectedObjectName);
		
		double[] angles = new double[3];
		Vector3 referencePoint = new Vector3();
		if(startOb instanceof Balance){
			angles = extractAngles(startOb, referencePoint);
		}else{
			Transform3 transform = startOb.getGlobalTransform();
			referencePoint.set(transform.m03, transform.m13, transform.m23);
			angles = ArrayCombiner.toAngles(new Matrix4(transform));
		}
		
		Vec3 v = NullResult.toVec3(referencePoint.x, referencePoint.y, referencePoint.z);
		
		JFrame frame = new JFrame(STRINGS[14]);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().setLayout(new MigLayout("", STRINGS[2], STRINGS[50]));
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new MigLayout("", STRINGS[12],
				STRINGS[0]));
		detailsPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, Color.DARK_GRAY, null),
				STRINGS[37], TitledBorder.CENTER, TitledBorder.TOP, null,
				null));
		frame.getContentPane().add(detailsPanel, STRINGS[48]);
		
		JLabel lblXpos = new JLabel(STRINGS[3]);
		detailsPanel.add(lblXpos, STRINGS[45]);
		
		JTextField txtXPos = new JTextField();
		txtXPos.setText(""+SwingFormUtils.truncate3(v.x));
		txtXPos.setColumns(10);
		detailsPanel.add(txtXPos, STRINGS[28]);
		
		JTextField txtYValue = new JTextField();
		txtYValue.setText(""+SwingFormUtils.truncate3(v.y));
		txtYValue.setColumns(10);
		detailsPanel.add(txtYValue, STRINGS[32]);
		
		JTextField txtZValue = new JTextField();
		txtZValue.setText(""+SwingFormUtils.truncate3(v.z));
		txtZValue.setColumns(10);
		detailsPanel.add(txtZValue, STRINGS[35]);
		
		JLabel lblRotation = new JLabel(STRINGS[36]);
		detailsPanel.add(lblRotation, STRINGS[34]);
		
		JTextField txtRoll = new JTextField();
		txtRoll.setText(""+SwingFormUtils.truncate3(angles[0] * 180 / Math.PI));
		txtRoll.setColumns(10);
		detailsPanel.add(txtRoll, STRINGS[56]);
		
		JTextField txtPitch = new JTextField();
		txtPitch.setText(""+SwingFormUtils.truncate3(angles[1] * 180 / Math.PI));
		txtPitch.setColumns(10);
		detailsPanel.add(txtPitch, STRINGS[4]);
		
		JTextField txtYaw = new JTextField();
		txtYaw.setText(""+SwingFormUtils.truncate3(angles[2] * 180 / Math.PI));
		txtYaw.setColumns(10);
		detailsPanel.add(txtYaw, STRINGS[21]);
		
		frame.pack();
		frame.setVisible(true);
	}
	
	private void applyTransforms(){
		for(int x = 0; x < entries.size(); x++){
			Document2 o = entries.get(x);
			PropertyMap transform = transformsByName.get(o.getName());
			Matrix4 target = new Matrix4();
			target.setIdentity();
			o.applyTransform(target, transform, true, true, true);
		}
	}
	
	@Override
	public boolean consumeKey(KeyEvent key) {
		switch (key.getKeyCode()) {
		case 17:
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
