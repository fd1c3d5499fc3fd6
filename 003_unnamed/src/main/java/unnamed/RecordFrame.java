package unnamed;

import geometry.Point32;
import geometry.Vec3;
import geometry.Vector3;

import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class RecordFrame extends JFrame implements KeyHandler, MouseListener {

	private JPanel contentPanel;
	private JTextField nameField;

	JTable table;
	private Project3 project = null;
	DefaultTableModel tableModel;

	Group2 group = null;

	public static void main(String[] args) {
		EventQueue.invokeLater(new AppStarter2());
	}

	// column name -> column index
	HashMap<String,Integer> headerIndex = new HashMap<String,Integer>();

	public Project3 getProject() {
		return project;
	}

	public void setProject(Project3 project) {
		this.project = project;
	}
	
	public List<Group2> getGroups() {
		return this.project.listGroups();
	}

	public RecordFrame(Project3 project, Group2 group) {
		this.project = project;
		this.group = group;
		
		ResultsFrame.getOffset();
		
		this.setAlwaysOnTop(true);
		
		if ( this.group == null ) {
			this.group = project.getDefaultGroup();
		}

		String t = (group == null) ? strings[71] : strings[5];
		setTitle(t + strings[45]);
		setBounds(100, 100, 450, 300);
		setPreferredSize(new Dimension(500, 700));

		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[36], strings[93]));
		
		FocusHandler3 fl = new FocusHandler3(this, project);
		this.addWindowFocusListener(fl);
		

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new MigLayout("", strings[70], strings[82]));
		headerPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[67], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		JPanel entryPanel = new JPanel();
		entryPanel.setLayout(new MigLayout("", strings[70], strings[40]));
		entryPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[19], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		contentPanel.add(headerPanel, strings[28]);
		contentPanel.add(entryPanel, strings[92]);

		
		JLabel lblRecord = new JLabel(strings[90]);
		headerPanel.add(lblRecord, strings[81]);

		JTextField groupNameField = new JTextField();
		groupNameField.setText(this.group.getName());
		groupNameField.setColumns(10);
		headerPanel.add(groupNameField, strings[14]);

		
		JLabel lblRelativePosition = new JLabel(strings[1]);
		entryPanel.add(lblRelativePosition, strings[81]);

		JTextField posXField = new JTextField();
		posXField.setText("");
		posXField.setColumns(10);
		entryPanel.add(posXField, strings[74]);

		JTextField posYField = new JTextField();
		posYField.setText("");
		posYField.setColumns(10);
		entryPanel.add(posYField, strings[23]);

		JTextField posZField = new JTextField();
		posZField.setText("");
		posZField.setColumns(10);
		entryPanel.add(posZField, strings[61]);

		JLabel lblAngle = new JLabel(strings[65]);
		entryPanel.add(lblAngle, strings[2]);

		JTextField angleField = new JTextField();
		angleField.setText("");
		angleField.setColumns(10);
		entryPanel.add(angleField, strings[31]);

		String choices[] = { "", "", "" };
		JComboBox axisBox = new JComboBox(choices);
		entryPanel.add(axisBox, strings[73]);

		JLabel lblRotation = new JLabel(strings[59]);
		entryPanel.add(lblRotation, strings[24]);

		JTextField rotXField = new JTextField();
		rotXField.setText("");
		rotXField.setColumns(10);
		entryPanel.add(rotXField, strings[13]);

		JTextField rotYField = new JTextField();
		rotYField.setText("");
		rotYField.setColumns(10);
		entryPanel.add(rotYField, strings[72]);

		JTextField rotZField = new JTextField();
		rotZField.setText("");
		rotZField.setColumns(10);
		entryPanel.add(rotZField, strings[60]);

		JLabel lblDuration = new JLabel(strings[7]);
		entryPanel.add(lblDuration, strings[39]);

		JTextField amountField = new JTextField();
		amountField.setText("");
		amountField.setColumns(10);
		entryPanel.add(amountField, strings[76]);

		JComboBox unitBox = new JComboBox(DurationUnit.values());
		unitBox.setSelectedItem(DurationUnit.SECONDS);
		entryPanel.add(unitBox, strings[15]);

		JLabel lblNote = new JLabel(strings[46]);
		entryPanel.add(lblNote, strings[57]);

		JTextField noteField = new JTextField();
		noteField.setText("");
		noteField.setColumns(10);
		entryPanel.add(noteField, strings[53]);

		JButton addRowButton = new JButton(strings[80]);
		addRowButton.addActionListener((e) -> {
			int id = this.tableModel.getRowCount() + 1;
			double posX = Double.parseDouble(posXField.getText());
			double posY = Double.parseDouble(posYField.getText());
			double posZ = Double.parseDouble(posZField.getText());
			Vec3 pos = NullResult.createVec3(posX,posY,posZ);

			double rotX = Double.parseDouble(rotXField.getText());
			double rotY = Double.parseDouble(rotYField.getText());
			double rotZ = Double.parseDouble(rotZField.getText());
			
			Point32 rot = NullResult.createPoint(rotX,rotY,rotZ);
			double angle = Double.parseDouble(angleField.getText());
			float angleRadians = (float) (angle * Math.PI/180.0f);
			String axis = (String) axisBox.getSelectedItem();
			double duration =	Double.parseDouble(amountField.getText());
			DurationUnit unit =	(DurationUnit) unitBox.getSelectedItem();
			long durationMS = (long) DurationUnit.convert(duration, unit);
			String note = (String)	noteField.getText();
			Vector3 vdir = Child.parseDirection(axis);
			this.group.addChild(id, pos, angleRadians, vdir, rot, durationMS, note);
			Object[] rowData = new Object[] { id, posX, posY, posZ, angle, axis, Formatting.formatDuration(durationMS),	note };
			tableModel.addRow(rowData);
			posXField.setText("");
			posYField.setText("");
			posZField.setText("");
			angleField.setText("");
			axisBox.setSelectedItem("");
			amountField.setText("");
			unitBox.setSelectedItem(DurationUnit.SECONDS);
			noteField.setText("");
		});
		entryPanel.add(addRowButton, strings[29]);

		entryPanel.add(new JSeparator(), strings[20]);

		entryPanel.add(new JSeparator(), strings[68]);

		JPanel actionPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		actionPanel.setLayout(new MigLayout("", strings[70], strings[40]));
		actionPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[3], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		actionPanel.add(scrollPane, strings[48]);

		contentPanel.add(actionPanel, strings[47]);

		Object columnNames[] = { strings[16], strings[94], strings[49],	strings[34], strings[87], strings[64], strings[51], strings[69], };

		int i = 0;
		for (Object name : columnNames) {
			headerIndex.put(name.toString(),  i++);
		}

		tableModel = new RecordTableModel(this, null, columnNames);

		if ( this.group.getChildren().size() > 0) {
			for (Child move : this.group.getChildren() ) {
	    	Vec3 vp = NullResult.vectorFromPoint(move.getPosition().x, move.getPosition().y, move.getPosition().z);
	    	String direction = move.getLabel();
	    	double rot = move.getAngle();
	    	double angle = rot * 180.0/Math.PI;

	    	Object[] rowData = new Object[] {
	      	move.getId(), vp.x, vp.y, vp.z, angle, 
	      	direction,
	        Formatting.formatDuration(move.getDuration()), 
	        move.getNote()	};
	      tableModel.addRow(rowData);
	    }
			
		}
		this.table = new RecordTable(this, tableModel);
		scrollPane.setViewportView(table);
		
		this.table.addMouseListener(new TableClickHandler(this));

		JPanel commandPanel = new JPanel();
		contentPanel.add(commandPanel, strings[88]);
		JButton okButton = new JButton(group == null ? strings[56] : strings[86]);
		okButton.addActionListener((e) -> {
			int result = ResultsFrame.getInitValue();
			if ( this.group.getChildren().size() == 0) {
				String w = group == null ? strings[41] : strings[35];
				String msg = strings[77] + w + strings[0];
				String title = (group == null) ? strings[37] : strings[33];
				title += strings[44];
				int choice = JOptionPane.showConfirmDialog(this,	msg, title, JOptionPane.YES_NO_OPTION);
				if ( choice == JOptionPane.NO_OPTION)	return;
			}
			this.group.setName(groupNameField.getText());
			this.group.normalize();
			if ( group == null) {
				if ( this.getGroups() != null) {
					project.addGroup(this.group);
					if ( result == 0) {
						this.project.updateGroup(this.group);
					}
				}
			} else {
				this.project.updateGroup(this.group);
			}

			this.setVisible(false);
		});
		commandPanel.setLayout(new MigLayout("", strings[4], strings[62]));
		commandPanel.add(okButton, strings[9]);

		JButton btnClose = new JButton(strings[30]);
		btnClose.addActionListener((e) -> {
			this.setVisible(false);
		});
		commandPanel.add(btnClose, strings[63]);
		
		
  	JButton clearbutton = ButtonFactory.createButton(
  			null, 
  			strings[10], strings[10], strings[10], strings[10],
  			strings[25],
  			null,
  			new ClearAction(this, ""),
  			new Messages(null, this.buildNotice()),
  			32);
  	clearbutton.setSelected(false);
  	
		commandPanel.add(clearbutton,strings[50]);

	}

	private static final String strings[];
	
	static {
		String[] decoded = new String[95];
		int n = 0;
		// two encoded blocks, each made of length-prefixed segments with its own mask
		String encoded = "";
		int chunklen = "".length();
		char step = '\u000f';
		int sp = -1;
		int mask = 127;
		boolean lastBlock = false;
		while (true) {
			sp++;
			if (encoded.isEmpty()) break;
			char[] chars = encoded.substring(sp, sp + step).toCharArray();
			int i = 0;
			do {
				int k;
				switch ( i % 7) {
					case 0: k = 95; break;
					case 1: k = 69; break;
					case 2: k = 35; break;
					case 3: k = 91; break;
					case 4: k = 105; break;
					case 5: k = 20; break;
					default: k = 73;
				}
				chars[i] = (char) (chars[i] ^ (mask ^ k));
				i++;
			} while (i < chars.length);
			decoded[n++] = new String(chars).intern();
			sp += step;
			if (sp < chunklen) {
				step = encoded.charAt(sp);
				continue;
			}
			if (lastBlock) break;
			encoded = "";
			chunklen = "".length();
			step = '\u000e';
			sp = -1;
			mask = 86;
			lastBlock = true;
		}
		strings = decoded;
	}

	public String buildNotice() {
		String note = strings[78];
		String notice = strings[17] + strings[12];
		
		if ( note != null) {
			notice += strings[26] + note + strings[18] ;
		}

		notice += strings[32] + strings[6];
		notice += strings[89];
		notice += strings[21];
		notice += strings[83];
		notice += strings[84];
		notice += strings[54];
		notice += strings[85];
		notice += strings[8];
		notice += strings[38];
		notice += strings[27];
		notice += strings[91];
		notice += strings[85];
		notice += strings[75];
		notice += strings[22];
		notice += strings[11];
		notice += strings[79];
		notice += strings[66];
		notice += strings[58];
		notice += strings[55];
		notice += strings[52];
		notice += strings[85];
		notice += strings[43];
		notice += strings[42];
		
		return notice;
	}

	@Override
	public void mouseClicked(MouseEvent e) { }

	@Override
	public boolean handleKey(KeyEvent e) {
		
		switch ( e.getKeyCode() ) {
			case KeyEvent.VK_CONTROL:
				return true;
		}
		return true;
	}

	@Override
	public void mouseEntered(MouseEvent e) {	}

	@Override
	public void mouseExited(MouseEvent e) {	}

	@Override
	public void mousePressed(MouseEvent e) { }

	@Override
	public void mouseReleased(MouseEvent e) { }


}
