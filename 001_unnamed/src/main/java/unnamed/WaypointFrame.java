/*
 * Builds an always-on-top Swing dialog for creating or editing one waypoint route of a Project3
 * document. The constructor lays out a route-name field, an entry form, a table of waypoints and
 * OK/Cancel/Clear buttons, and wires each button to a lambda or action that shares the `route`,
 * `tableModel` and `document` fields. Add parses the form, appends a waypoint to `route` and
 * mirrors it as a table row. OK commits the route and either adds it to the document or updates it
 * there. Visible strings and MigLayout constraints come from the static `stringTable`, indexed by
 * position.
 */
package unnamed;

import geometry.Rotation;
import geometry.Point32;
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

public class WaypointFrame extends JFrame implements KeyHandler, MouseListener {

	private JPanel contentPanel;
	private JTextField textField;
	
	/**
	 * Shows `tableModel`; it is created after `tableModel` is filled with the route's existing
	 * waypoints.
	 */
	JTable table;
	private Project3 document;
	/**
	 * Holds an EntryTableModel whose rows run parallel to the route's waypoints; Add relies on the
	 * row count to number the next waypoint.
	 */
	DefaultTableModel tableModel;
	
	public Project3 getDocument() {
		return document;
	}

	public void setDocument(Project3 document) {
		this.document = document;
		
	}
	/**
	 * Holds the route being edited: the one passed to the constructor, or the document's default
	 * route when that argument is null.
	 */
	ItemGroup2 route;

	public List<ItemGroup2> getRoutes()
	{
		return document.getRoutes();
	}
	/**
	 * A null `routew` means create mode and a non-null one means edit mode; that choice picks the
	 * title, the OK label, the confirm text and whether OK calls addRoute or updateRoute.
	 */
	public WaypointFrame(Project3 document, ItemGroup2 routew) {
		int state = RuntimeState.flag();
		this.document = document;
		this.route = routew;
		
		setAlwaysOnTop(true);
		
		// fall back to the document's default route when none is given
		if (route == null)
		{
			route = document.getDefaultRoute();
		}
		
		setTitle((routew == null ? stringTable[22] : stringTable[7]) + stringTable[82]);
		
		// The preferred size set next only matters if the frame is packed; setBounds gives the
		// initial 450x300 size.
		setBounds(100, 100, 450, 300);
		this.setPreferredSize(new Dimension(500, 700));
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", stringTable[0], stringTable[77]));
		

		
		this.addWindowFocusListener(new WindowFocusHandler(this, document));
		
		JPanel routePanel = new JPanel();
		routePanel.setLayout(new MigLayout("", stringTable[12], stringTable[92]));
		routePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), stringTable[60], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		JPanel entryPanel = new JPanel();
		entryPanel.setLayout(new MigLayout("", stringTable[12], stringTable[23]));
		entryPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), stringTable[85], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		contentPanel.add(routePanel, stringTable[43]);
		contentPanel.add(entryPanel, stringTable[71]);

		JLabel lblCount = new JLabel(stringTable[61]);
		routePanel.add(lblCount, stringTable[21]);
		
		JTextField name = new JTextField();
		name.setText(route.getName());
		name.setColumns(10);
		routePanel.add(name, stringTable[18]);
		
		JLabel lblNewLabel1 = new JLabel(stringTable[32]);
		entryPanel.add(lblNewLabel1, stringTable[21]);
		
		JTextField vec3X = new JTextField();
		vec3X.setText("");
		vec3X.setColumns(10);
		entryPanel.add(vec3X, stringTable[1]);
		
		JTextField vec3Y = new JTextField();
		vec3Y.setText("");
		vec3Y.setColumns(10);
		entryPanel.add(vec3Y, stringTable[94]);

		
		JTextField vector3Z = new JTextField();
		vector3Z.setText("");
		vector3Z.setColumns(10);
		entryPanel.add(vector3Z, stringTable[3]);
		
		JLabel lblAngle = new JLabel(stringTable[15]);
		entryPanel.add(lblAngle, stringTable[17]);
		
		JTextField angle = new JTextField();
		angle.setText("");
		angle.setColumns(10);
		entryPanel.add(angle, stringTable[28]);
		
		
		String[] typeStrings = { "", "" , ""};
		
		JComboBox typeList = new JComboBox(typeStrings);
		
		entryPanel.add(typeList, stringTable[83]);
		
		JLabel lblNewLabel2 = new JLabel(stringTable[56]);
		entryPanel.add(lblNewLabel2, stringTable[46]);
		
		JTextField vec3X1 = new JTextField();
		vec3X1.setText("");
		vec3X1.setColumns(10);
		entryPanel.add(vec3X1, stringTable[66]);
		
		JTextField vec3Y1 = new JTextField();
		vec3Y1.setText("");
		vec3Y1.setColumns(10);
		entryPanel.add(vec3Y1, stringTable[80]);
		
		JTextField vector3Z1 = new JTextField();
		vector3Z1.setText("");
		vector3Z1.setColumns(10);
		entryPanel.add(vector3Z1, stringTable[14]);
		
		JLabel lblNewLabel3 = new JLabel(stringTable[74]);
		entryPanel.add(lblNewLabel3, stringTable[40]);
		
		JTextField dwell = new JTextField();
		dwell.setText("");
		dwell.setColumns(10);
		
		entryPanel.add(dwell, stringTable[8]);
		JComboBox typeList3 = new JComboBox(LengthUnit2.values());
		typeList3.setSelectedItem(LengthUnit2.SECONDS);
		entryPanel.add(typeList3, stringTable[9]);
		
		JLabel lblNewLabel5 = new JLabel(stringTable[45]);
		entryPanel.add(lblNewLabel5, stringTable[25]);
		
		JTextField remark = new JTextField();
		remark.setText("");
		remark.setColumns(10);
		entryPanel.add(remark, stringTable[62]);
		
		JButton btnAdd = new JButton(stringTable[75]);
		btnAdd.addActionListener(e ->{

			// Numbers the new waypoint by its table position, so a route showing 3 rows gets ID 4.
			int ID = tableModel.getRowCount() + 1;
			// Parsing happens before addWaypoint, so blank or non-numeric input throws
			// NumberFormatException out of the listener and neither the route nor the table
			// changes.
			double locationX = Double.parseDouble(vec3X.getText());
			double locationY = Double.parseDouble(vec3Y.getText());
			double locationZ = Double.parseDouble(vector3Z.getText());
			
			Vector3 loc = ReportFactory.fromDisplay(locationX, locationY, locationZ);
			double x = Double.parseDouble(vec3X1.getText());
			double y = Double.parseDouble(vec3Y1.getText());
			double z = Double.parseDouble(vector3Z1.getText());
			Point32 placeATTable = ReportFactory.toPoint(x,  y, z);
			 
			double angleAdd = Double.parseDouble(angle.getText());
			// Converts degrees typed by the user to radians stored on the waypoint, e.g. 90
			// becomes about 1.5708f; the table row keeps the degree value.
			float angle_float = (float) (angleAdd * Math.PI / 180);

			String t = (String)typeList.getSelectedItem();

			double dwellVal = Double.parseDouble(dwell.getText());
			LengthUnit2 life = (LengthUnit2)typeList3.getSelectedItem();
			// Converts the dwell amount in the chosen LengthUnit2 to a long, stored as the
			// waypoint's duration; the cast drops any fraction.
			long durationNS = (long)LengthUnit2.convert(dwellVal, life);
			
			String remarks = remark.getText();

			Rotation ori = Atom.toOrientation(t);

			route.addWaypoint(ID,loc, angle_float, ori, placeATTable, durationNS, remarks );
			
			
			// Shows the raw typed location and degree angle, not the converted `loc`, so the row
			// matches what was entered.
			Object[] rowdata = new Object[] {
					ID,
					locationX,
					locationY,
					locationZ,
					angleAdd,
					t,
					TimeFormat.formatDuration(durationNS),
					remarks
					
				};
			
			tableModel.addRow(rowdata);
			
			// Clears the form so the next waypoint starts empty, and resets the dwell unit to
			// SECONDS.
			vec3X.setText("");
			vec3Y.setText("");
			vector3Z.setText("");
			angle.setText("");
			typeList.setSelectedItem("");
			dwell.setText("");
			typeList3.setSelectedItem(LengthUnit2.SECONDS);
			remark.setText("");

			
		});
			
		entryPanel.add(btnAdd, stringTable[4]);
		
		JSeparator separator = new JSeparator();
		entryPanel.add(separator, stringTable[39]);
		
		JSeparator separator_1 = new JSeparator();
		entryPanel.add(separator_1, stringTable[73]);
		

		JPanel panel = new JPanel();
		JScrollPane scrollPane = new JScrollPane();

		panel.setLayout(new MigLayout("", stringTable[12], stringTable[23]));
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), stringTable[57], TitledBorder.CENTER,TitledBorder.TOP, null, null));
		panel.add(scrollPane, stringTable[29]);

		
		contentPanel.add(panel, stringTable[24]);

		
		Object[] columnNames = new Object[]{
        		stringTable[81],
        		stringTable[2],
        		stringTable[90],
        		stringTable[42],
        		stringTable[44],
        		stringTable[27],
        		stringTable[53],
                stringTable[91]
            };
        if (state != 0)
        {
        	// Runs only when RuntimeState.flag() was non-zero at construction time.
        	StateRecorder.record(new int[3]);
        }
        for (int i = 0; i < columnNames.length; i++)
        {
			// `columnIndex` is already non-null here because instance field initializers run
			// before the constructor body, even though it is declared further down.
			columnIndex.put(columnNames[i].toString(),  i);
        }
        tableModel = new EntryTableModel(this, null, columnNames);
        
        if (route.getWaypoints().size() >0)
        {
        	for(Atom w: route.getWaypoints())
    		{
    			// Converts stored coordinates with ReportFactory.toDisplay, the counterpart of the
    			// fromDisplay call used by Add.
    			Vector3 p =   ReportFactory.toDisplay(w.getLocation().x, w.getLocation().y, w.getLocation().z);
    			String t = w.getType();
    			double a = w.getAngle();
    			
    			Object[] rowdata = new Object[] {
    					w.getId(),
    					p.x,
    					p.y,
    					p.z,
    					a * 180 / Math.PI,
    					t,
    					TimeFormat.formatDuration(w.getDuration()),
    					w.getRemark()
    					
    				};
    			
    			tableModel.addRow(rowdata);
    		}
        	
        }
        table = new EntryTable(this, tableModel);
        scrollPane.setViewportView(table);
		
        table.addMouseListener(new TableMouseHandler(this));
        
		JPanel buttons = new JPanel();
		
		contentPanel.add(buttons, stringTable[84]);

		JButton ok_button = new JButton(routew == null ? stringTable[30] : stringTable[35]);

		ok_button.addActionListener(e -> {
				
				int saveState = RuntimeState.flag();
				
				// Asks for confirmation only when the route has no waypoints; answering No returns
				// and leaves the frame open, while Yes or closing the dialog (not NO_OPTION) goes
				// on to save.
				if (route.getWaypoints().size() == 0 && 
						JOptionPane.showConfirmDialog(this,
						stringTable[72]
						+ (routew == null ? stringTable[51] : stringTable[79])
						+stringTable[93],
						(routew == null ? stringTable[33] : stringTable[6]) + stringTable[52], JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
						return;
				
				// The name and commit are applied before the document call, so addRoute or
				// updateRoute receives the committed route.
				route.setName(name.getText());
				route.commit();
				if (routew == null)
				{
					// In create mode the route is added only if the document returns a non-null
					// route list; updateRoute also runs when RuntimeState.flag() was non-zero at
					// the moment OK was pressed.
					if (getRoutes() != null)
					{
						document.addRoute(route);
						if (saveState != 0)
						{
							this.document.updateRoute(route);
						}
					}
				}
				else
				{
					this.document.updateRoute(route);
				}
				setVisible(false);
		});
		buttons.setLayout(new MigLayout("", stringTable[26], stringTable[10]));
		buttons.add(ok_button, stringTable[78]);
		
		JButton cancel_button = new JButton(stringTable[59]);
		cancel_button.addActionListener(e -> {
			
			// Only hides the frame; waypoints already passed to route.addWaypoint by Add are not
			// removed.
			setVisible(false);
		});
		buttons.add(cancel_button, stringTable[36]);
		
		// The Clear button's help text is the prompt assembled by buildDescription, and its action
		// is a RouteClearAction bound to this frame.
		Messages help = new Messages(null, buildDescription());
		JButton btnClear = ButtonFactory.createButton(null, stringTable[88], stringTable[88], stringTable[88], stringTable[88], stringTable[16], null, new RouteClearAction(this, ""), help, 32);
		btnClear.setSelected(false);
		
		buttons.add(btnClear, stringTable[20]);
	}
	
	/**
	 * Filled once by the static initializer below and read by index everywhere in this class; each
	 * index used must be below the 95 slots allocated.
	 */
	private static final String[] stringTable;

	static {
		String[] table = new String[95];
		int stringTableIndex = 0;
		String pad = "";
		int padLength = pad.length();
		int chunkLength = 6;
		int off = -1;
		// Walks `pad` in chunks: each chunk's characters are XORed with a seed combined with a key
		// that cycles every seven positions, the result is interned into the next slot, and the
		// character after a chunk gives the next chunk's length.
		decode: while (true) {
			int seed = 113;
			off++;
			if (pad.isEmpty()) break;
			String temp = pad.substring(off, off + chunkLength);
			int outer = -1;
			while (true) {
				char[] array = temp.toCharArray();
				int counter = 0;
				// xor each char with the chunk seed and a seven-step key
				do {
					int key;
					switch (counter % 7) {
					case 0:
						key = 0x35;
						break;
					case 1:
						key = 0x6b;
						break;
					case 2:
						key = 0x6d;
						break;
					case 3:
						key = 0x53;
						break;
					case 4:
						key = 0x52;
						break;
					case 5:
						key = 0x75;
						break;
					default:
						key = 0x23;
					}
					array[counter] = (char) (array[counter] ^ (seed ^ key));
					counter++;
				} while (counter < array.length);
				String tempValue = new String(array).intern();
				// The first pass (outer is -1) takes the default branch, which can switch to a
				// second source string with a 15-character first chunk; later passes use seed 104
				// and the case-0 branch, which ends the whole loop once the source is used up.
				switch (outer) {
				case 0:
					table[stringTableIndex++] = tempValue;
					if ((off += chunkLength) < padLength) {
						chunkLength = pad.charAt(off);
						break;
					}
					break decode;
				default:
					table[stringTableIndex++] = tempValue;
					if ((off += chunkLength) < padLength) {
						chunkLength = pad.charAt(off);
						continue decode;
					}
					pad = "";
					padLength = pad.length();
					chunkLength = 15;
					off = -1;
					break;
				}
				seed = 104;
				off++;
				temp = pad.substring(off, off + chunkLength);
				outer = 0;
			}
		}
		stringTable = table;
	}
	public static void main(String[] args) {
		// Starts the application on the Swing event dispatch thread rather than the main thread.
		EventQueue.invokeLater(new MainLauncher2());
	}


	/**
	 * Maps each column heading to its position in the table, filled in by the constructor before
	 * the table model is created.
	 */
	HashMap<String, Integer> columnIndex = new HashMap<String, Integer>();
	
	/**
	 * Concatenates a fixed sequence of table entries into one prompt, inserting the tooltip entry
	 * with its surrounding text only when that entry is non-null.
	 */
	public String buildDescription() {	
		String toolTip = stringTable[68];

		String prompt = stringTable[37] + stringTable[69];
		if (toolTip != null)
			prompt += stringTable[70] + toolTip + stringTable[31];
		prompt += stringTable[65];
		prompt += stringTable[58];
		prompt += stringTable[87];
		prompt += stringTable[47];
		prompt += stringTable[86];
		prompt += stringTable[63];
		prompt += stringTable[11];
		prompt += stringTable[13];
		prompt += stringTable[49];
		prompt += stringTable[38];
		prompt += stringTable[76];
		prompt += stringTable[67];
		prompt += stringTable[13];
		prompt += stringTable[48];
		prompt += stringTable[19];
		prompt += stringTable[50];
		prompt += stringTable[34];
		prompt += stringTable[41];
		prompt += stringTable[55];
		prompt += stringTable[89];
		prompt += stringTable[5];
		prompt += stringTable[13];
		prompt += stringTable[54];
		prompt += stringTable[64];
		return prompt;
	}

	/**
	 * Reports every key as handled, Control included, since both paths return true.
	 */
	@Override
	public boolean handleKey(KeyEvent e) {
		switch(e.getKeyCode()) {
		case KeyEvent.VK_CONTROL:

			
			return true;
		}
		return true;
	}
	
	/**
	 * The frame's own mouse callbacks do nothing; clicks on the table go to the TableMouseHandler
	 * added in the constructor.
	 */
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
