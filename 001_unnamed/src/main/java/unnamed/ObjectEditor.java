package unnamed;

import geometry.Matrix4;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vector32;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * Window for adding atoms to a layer, measured relative to the scene objects.
 */
public class ObjectEditor extends JFrame implements KeyHandler, MouseListener
{
	private JPanel contentPane;
	private JTextField valueField;
	JTable table;
	
	Project3 document = null;
	private DefaultTableModel tableModel;
	Bond controller;
	private List<Document2> objects;
	/**
	 * Position of the reference object that was last selected or used for an atom.
	 */
	private Vector32 origin = new Vector32();
	/**
	 * Angles of the reference object that was last selected or used for an atom.
	 */
	private double [] angles = new double [3];
	HashMap<String, Document2> objectsByName = new HashMap<String,Document2>();
	private HashMap<String, PropertyMap> transformsByName = new HashMap<String,PropertyMap>();
	HashMap<String, ItemGroup2> entitiesByName = new HashMap<String,ItemGroup2>();
	private JTextField noteField;
	ItemGroup2 layer = null;
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new EditorLauncher());
	}
	public HashMap<String,Document2> getObjectsByName()
	{
		return objectsByName;
	}
	public HashMap<String,ItemGroup2> getEntitiesByName()
	{
		return entitiesByName;
	}
	public Project3 getDocument()
	{
		return document;
	}
	public void setDocument(Project3 document)
	{
		this.document = document;
	}
	public List<ItemGroup2> getEntities ()
	{
		return document.getRoutes();
	}
	public List<ItemGroup2> getEntityList ()
	{
		return document.getRoutes();
	}
	public ObjectEditor(Project3 document, ItemGroup2 entity) {
		setTitle(strings[13]);
		this.document = document;
		this.layer = entity;
		if ( layer == null )
		{
			layer = this.document.getDefaultRoute();
		}
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", strings[33], strings[56]));
		addWindowFocusListener(new WindowFocusHandler(this, document));
	
		JPanel panel = new JPanel();
		contentPane.add(panel, strings[34]);
		panel.setLayout(new MigLayout("", strings[7], strings[11]));
	
		objects = null;
		if ( document != null )
		{
			objects = document.getObjects();
		}
	
		panel.add(new JLabel(strings[47]), strings[8]);
		
		JTextField entityTextField = new JTextField();
		entityTextField.setText(layer.getName ());
		entityTextField.setColumns(10);
		panel.add(entityTextField, strings[14]);

		String [] names = null;
		
		if ( objects != null )
		{
			names = new String [objects.size()];
			
			for ( int i=0; i<objects.size(); i++ )
			{
				Document2 object = objects.get ( i );
				names [i] = object.getName ();
				objectsByName.put ( object.getName(), object );
				transformsByName.put ( object.getName(), object.getProperties() );
			}
		}
		
		JComboBox<String> originCanvase = null;
		
		if ( names != null && names.length > 0 )
		{
			originCanvase = new JComboBox<String>( names );
		}
		else
		{
			originCanvase = new JComboBox<String> ();
		}
		final JComboBox<String> box = originCanvase;
		originCanvase.addActionListener( new ActionListener() {
	
			@Override
			public void actionPerformed ( ActionEvent arg0 ) {
				String t =(String) box.getSelectedItem();
				Object q = null;
				Document2 object = objectsByName.get(t);
				if ( object instanceof Group )
				{
					angles = toAngles(object, origin);
				}
				else
				{
					Matrix4 matrix = object.getMatrix(object.getProperties());
					origin.set ( matrix.m03, matrix.m13, matrix.m23 );
					angles = MatrixFactory.anglesOf(new Transform(matrix));
				}
			}
		});
		panel.add(new JLabel(strings[41]), strings[31]);
		panel.add(originCanvase, strings[9]);
		JButton btnNew = new JButton(strings[35]);
		final JComboBox<String> box2 = originCanvase;
		btnNew.addActionListener( new ActionListener ()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{

				String t = (String) box2.getSelectedItem();
				MainFrame.dispatchChange(objectsByName.get(t));
			}
			
		});
		panel.add(btnNew, strings[21]);
	
		JButton btnSetOrigin = new JButton(strings[0]);
		final JComboBox<String> box1 = originCanvase;
		btnSetOrigin.addActionListener( new ActionListener ()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				showCoordinatesDialog( box1 );
			}
		});
		panel.add(btnSetOrigin, strings[23]);
	
		panel.add(new JLabel(strings[42]), strings[10]);
	
		String [] lengthUnits2 = {
				"",
				"",
				""
				};
		JComboBox<String> comboBox = new JComboBox<String>( lengthUnits2 );
	
	
		panel.add(comboBox, strings[44]);
		panel.add(new JLabel(strings[28]), strings[49]);
	
		valueField = new JTextField();
		panel.add(valueField, strings[30]);
		valueField.setColumns(10);
		valueField.setText(""); //$NON-NLS-1$
	
		JComboBox<LengthUnit2> comboBox_1 = new JComboBox<>( LengthUnit2.values() );
		panel.add(comboBox_1, strings[52]);
	
		panel.add(new JLabel(strings[45]), strings[5]);
	
		noteField = new JTextField();
		panel.add(noteField, strings[6]);
		noteField.setColumns(10);
	
		JButton btnAdd = new JButton(strings[15]);
		final JComboBox<String> box3 = originCanvase;
		btnAdd.addActionListener( new ActionListener ()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// the new row goes after the last one in the table
				int index = tableModel.getRowCount();
	
				String t = (String) box3.getSelectedItem();
				double[] anglesNow = new double[3];
				Vector32 originNow = new Vector32();
				Document2 object = objectsByName.get(t);
				if ( object instanceof Group )
				{
					anglesNow = toAngles(object, originNow);
				}
				else
				{
					Matrix4 matrix = object.getMatrix(object.getProperties());
					originNow.set ( matrix.m03, matrix.m13, matrix.m23 );
					anglesNow = MatrixFactory.anglesOf(new Transform(matrix));
				}
				double d = 0;
				if ( !valueField.getText().isBlank() )
				{
					try
					{
						d = Double.parseDouble(valueField.getText());
					}
					catch ( NumberFormatException ex )
					{
						JOptionPane.showMessageDialog(ObjectEditor.this, ex.getMessage(), null, JOptionPane.WARNING_MESSAGE);
						return;
					}
				}
				LengthUnit2 u = (LengthUnit2)comboBox_1.getSelectedItem();
	
				long ep = (long) LengthUnit2.convert(d, u);
				String comment = noteField.getText();
				String f = (String) comboBox.getSelectedItem();
				float l = 0;
				compare: {
				if ( f.equalsIgnoreCase("") )
				{
					l = (float) ((float) anglesNow[0] - angles[0]);
					break compare;
				}
		        if ( f.equalsIgnoreCase("") ) {
		        	l = (float) ((float) anglesNow[1] - angles[1]);
		        	break compare;
		        }
		        if ( f.equalsIgnoreCase("") )
		        {
		        	l = (float) ((float) anglesNow[2] - angles[2]);
		        }
				}
		        Vector32 translation = new Vector32();
		        translation.set(originNow.x - origin.x, originNow.y - origin.y, originNow.z - origin.z);
				Atom nature = layer.addAtom(index, translation, l, f, ep, comment);
				double x = nature.position().x;
				double y = nature.position().y;
				double z = nature.position().z;
				Object[] rowData = { index, x, y, z, l * 180 / Math.PI, f, TimeFormat.formatDuration(ep), comment };
				tableModel.addRow (rowData);
				origin.set(originNow);
				angles = anglesNow;
			}
		});
		panel.add(btnAdd, strings[29]);
	
		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, strings[19]);
	
		String [] columnNames = {
				strings[54],
				strings[22],
				strings[38],
				strings[2],
				strings[50],
				strings[20],
				strings[3],
				strings[39]
				};
		
		tableModel = new RowTableModel(this, null, columnNames);
		if ( layer.getAtoms ().size() > 0 )
		{
			for ( Atom atom: layer.getAtoms () )
			{
				double x = atom.position().x;
				double y = atom.position().y;
				double z = atom.position().z;
				double ux = atom.radius();
				String t = atom.label();
				long t2 = atom.created();
				
				Object [] rowData = { atom.name(),
						x, y, z, ux, t, TimeFormat.formatDuration(atom.created()), atom.comment() };
				tableModel.addRow(rowData);
				
			}
		}
		
		table = new DataTable(this, tableModel);
		scrollPane.setViewportView(table);
		table.addMouseListener( new TableMouseListener2(this) );
	
		JPanel panel_1 = new JPanel();
		contentPane.add(panel_1, strings[18]);
	
		JButton btnOk = new JButton(strings[36]);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed ( ActionEvent e )
			{
				layer.setName(entityTextField.getText());
				layer.commit ();
				if ( entity == null )
				{
					if ( getEntityList() != null )
					{
						document.addRoute(layer);
					}
				}
				else
				{
					ObjectEditor.this.document.updateRoute(layer);
				}
				applyAllTransforms();
				setVisible(false);
	
			}
		});
		panel_1.setLayout(new MigLayout("", strings[4], strings[40]));
		panel_1.add(btnOk, strings[37]);
	
		JButton cancelButton = new JButton(strings[1]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed ( ActionEvent e )
			{
				applyAllTransforms();
				setVisible(false);
			}
		});
		panel_1.add(cancelButton, strings[55]);
	
	}
	/**
	 * Takes the angles from the world matrix of the group's item and stores
	 * the translation of the object's own matrix in origin.
	 * @param object a group
	 * @param origin receives the object's translation
	 * @return the three angles
	 */
	private double[] toAngles ( Document2 object, Vector32 origin )
	{
		Matrix4 q = null;
		Group group = (Group)object;
		q = group.getWorldMatrix();
		Matrix4 objectMatrix = object.getMatrix(object.getProperties());
		origin.set ( objectMatrix.m03, objectMatrix.m13, objectMatrix.m23 );
		return MatrixFactory.anglesOf(new Transform(q));
	}
	private void showCoordinatesDialog ( final JComboBox<String> box )
	{
		String t =(String) box.getSelectedItem();
		Matrix4 q = null;
		Vector32 origin2 = new Vector32();
		double[] angles = new double[3];
		Document2 object = objectsByName.get(t);
		if ( object instanceof Group )
		{
			angles = toAngles(object, origin2);
		}
		else
		{
			q = object.getMatrix(object.getProperties());
			origin2.set ( q.m03, q.m13, q.m23 );
			angles = MatrixFactory.anglesOf(new Transform(q));
		}
		Vector3 vct3 = ReportFactory.toDisplay(origin2.x, origin2.y, origin2.z);
		JFrame frmEditOrigin = new JFrame(strings[51]);
		frmEditOrigin.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	
		frmEditOrigin.getContentPane().setLayout(new MigLayout("", strings[32], strings[53]));
	
		JPanel panel_9 = new JPanel();
		panel_9.setLayout(new MigLayout("", strings[32], strings[24]));
		panel_9.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[51], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		frmEditOrigin.getContentPane().add(panel_9, strings[17]);
	
		
		panel_9.add(new JLabel(strings[26]), strings[17]);
		
		JTextField textField = new JTextField();
		textField.setText("" + TimeFormat.truncate3(vct3.x)); //$NON-NLS-1$
		textField.setColumns(10);
		panel_9.add(textField, strings[27]);
	
		JTextField textField2 = new JTextField();
		textField2.setText("" + TimeFormat.truncate3(vct3.y)); //$NON-NLS-1$
		textField2.setColumns(10);
		panel_9.add(textField2, strings[25]);
	
		JTextField textField3 = new JTextField();
		textField3.setText("" + TimeFormat.truncate3(vct3.z)); //$NON-NLS-1$
		textField3.setColumns(10);
		panel_9.add(textField3, strings[16]);
	
		panel_9.add(new JLabel(strings[57]), strings[43]);
	
		JTextField itemAngleX = new JTextField();
		itemAngleX.setText("" + TimeFormat.truncate3(angles [0] * 180 / Math.PI)); //$NON-NLS-1$
		itemAngleX.setColumns(10);
		panel_9.add(itemAngleX, strings[12]);
	
		JTextField itemAngleY = new JTextField();
		itemAngleY.setText("" + TimeFormat.truncate3(angles [1] * 180 / Math.PI)); //$NON-NLS-1$
		itemAngleY.setColumns(10);
		panel_9.add(itemAngleY, strings[48]);
	
		JTextField itemAngleZ = new JTextField();
		itemAngleZ.setText("" + TimeFormat.truncate3(angles [2] * 180 / Math.PI)); //$NON-NLS-1$
		itemAngleZ.setColumns(10);
		panel_9.add(itemAngleZ, strings[46]);
	
		frmEditOrigin.pack();
		frmEditOrigin.setVisible(true);
	}
	private void applyAllTransforms ()
	{
		for ( int i=0; i<objects.size(); i++ )
		{
			Document2 object = objects.get ( i );
			PropertyMap transformProperties = null;
			transformProperties = transformsByName.get ( object.getName() );
			Transform transform = new Transform ();
			transform.setIdentity ();
			object.applyTransform ( transform, transformProperties,  true, true, true );
		}
	}
	@Override
	public boolean consumeKey ( KeyEvent e )
	{
		switch ( e.getKeyCode() )
		{
		case KeyEvent.VK_CONTROL:
			return true;
		default: break;
		}
		
		return true;
	}
	@Override
	public void mouseClicked ( MouseEvent e )
	{
	}
	@Override
	public void mouseEntered ( MouseEvent e )
	{
	}
	@Override
	public void mouseExited ( MouseEvent e )
	{
	}
	@Override
	public void mousePressed ( MouseEvent e )
	{
	}
	@Override
	public void mouseReleased ( MouseEvent e )
	{
	}
	
	private static final String[] strings;

	// Decodes the string table
	static
	{
		String[] decoded = new String[58];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		int key = 123;
		boolean lastPart = false;
		while ( true )
		{
			position++;
			if (encoded.isEmpty()) break;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch ( index % 7 )
				{
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 60;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while ( index < chars.length );
			decoded[count++] = new String(chars).intern();
			if ( (position += chunkLength) < encodedLength )
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if ( lastPart )
			{
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u000e';
			position = -1;
			key = 68;
			lastPart = true;
		}
		strings = decoded;
	}
}
