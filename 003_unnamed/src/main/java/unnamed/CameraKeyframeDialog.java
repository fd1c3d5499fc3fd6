/*
 * Edits one camera keyframe sequence, a Directory holding its name, position transform, sequencer
 * type and Contact items. The constructor makes a new Directory with an identity transform when
 * none is passed, then calls the inherited buildContentPane. The x/y/z text fields write into the
 * shared `position` coordinate and notify listeners registered through addPositionListener, among
 * them the point editor built in buildPointPanel. Contacts made with the Add button wait in
 * addedItems until onConfirm, which copies the form into the sequence through applyFields and then
 * adds the sequence to the project settings or updates it there. Labels and layout constraints
 * come from the static `strings` table built in the static initializer.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;

import geometry.Coordinate;
import geometry.Measurement;
import geometry.Transform3;

import net.miginfocom.swing.MigLayout;

public class CameraKeyframeDialog extends ProjectContext {
	JTable table;
	DefaultTableModel tableModel;
	private ItemPropertiesPanel pointEditor = null;
	Directory sequence;
	/**
	 * Contacts created during this session. They reach the sequence only in onConfirm, so hiding
	 * the dialog any other way leaves the sequence without them.
	 */
	private List<Contact> addedItems = new ArrayList<Contact>();
	private JTextField xDisplay = new JTextField();
	private JTextField yDisplay = new JTextField();
	private JTextField zDisplay = new JTextField();
	private JTextField zField = new JTextField();
	private JTextField yField = new JTextField();
	private JTextField xField = new JTextField();
	private JTextField nameField = new JTextField();
	/**
	 * Display-space position mirrored from the x/y/z fields. buildPositionRow replaces it, and
	 * fireValuesChanged sends it as the event property.
	 */
	private Coordinate position = new Coordinate();
	/**
	 * Listeners for position edits, kept apart from those returned by getEventListeners.
	 */
	private final EventListenerList listenerList2 =
		new EventListenerList();
	private ButtonGroup typeGroup = null;
	private JPanel namePanel;
	JPanel positionPanel;
	public List<Directory> sequences() {
		return settings.getDirectories();
	}

	
	/**
	 * Returns the first selected radio button in typeGroup, or null if none is selected. typeGroup
	 * is null until buildPositionRow runs, so an earlier call throws NullPointerException.
	 */
	public JRadioButton getSelectedButton() {
		for (
			    Enumeration btns = typeGroup.getElements();
			    btns.hasMoreElements();)
		{
			AbstractButton btn = (AbstractButton) btns.nextElement();
			if (!btn.isSelected())
			{
				continue;
			}
			return (JRadioButton) btn;
		}
		return null;
	}
	
	
	/**
	 * The identity check blocks a second registration of the same listener, since
	 * EventListenerList.add accepts duplicates.
	 */
	public void addPositionListener(ItemChangeListener l) {
		ItemChangeListener[] listeners = listenerList2.getListeners(ItemChangeListener.class);
		for (
		    int counter =
		        0;
		     counter
		    < listeners.length; counter++)
		{
			if (listeners[counter] == l)
			{
				return;
			}
		}

		listenerList2.add(ItemChangeListener.class, l);
	}
	public void removePositionListener(ItemChangeListener l) {
		listenerList2.remove(ItemChangeListener.class, l);
	}
	public ItemChangeListener[] getPositionListeners() {
		return listenerList2.getListeners(ItemChangeListener.class);
	}
	
	public CameraKeyframeDialog(String string, MainFrame parent, Directory s) {
		super(string, parent, (byte) 6);
		sequence = s;
		// Without a given sequence, a new Directory is named after the current directory count:
		// "3" when three exist, or "0" when the list is null.
		if ( sequence == null) {
			Transform3 t = new Transform3();
			t.setIdentity();
			sequence = new Directory(settings.getOwner(),
					(sequences() != null ? sequences().size() : 0) + "", "", 0, t);
			t = new Transform3();
			t.setIdentity();
			sequence.setTransform(t);
		}
		// Runs last so the panel builders always see a non-null sequence.
		buildContentPane();
		
	}

	@Override
	protected void buildMiddlePanel()
	{
		middlePanel = new SettingsPanel(this, (byte) 7);
		contentPanel.add(middlePanel, strings[17]);
		onMiddlePanelBuilt();
	}

	@Override
	protected void onConfirm()
	{
		confirmButton.setName(strings[7]);
		// Asks only when the sequence would end up with no items. Answering No returns with the
		// dialog still open and nothing changed.
		if (sequence.getItems().size() == 0 && addedItems.size() == 0)
		{
			if (JOptionPane.showConfirmDialog(this, 
					strings[67], strings[35], JOptionPane.YES_NO_OPTION) 
					== JOptionPane.NO_OPTION)
			{
				return;
			}
		}
		// applyFields uses Float.parseFloat, so non-numeric text throws before any items are added
		// or the settings change.
		applyFields();
		sequence.addItems(addedItems);
		// A new sequence is stored only when the directory list exists. A known one is updated in
		// place.
		if (! settings.getDirectories().contains(sequence))
		{
			if (sequences() != null)
			{
				settings.addDirectory(sequence);
			}
		}
		else
		{
			settings.updateDirectory(sequence);
		}
		setVisible(false);
	}

	@Override
	protected void onCancel()
	{
		// Hides the dialog only on Yes. Nothing needs undoing, because edits stay in the fields
		// and addedItems until confirm.
		if (JOptionPane.showConfirmDialog(this, strings[41], strings[45], JOptionPane.YES_NO_OPTION) 
				== JOptionPane.YES_OPTION)
		{
			this.setVisible(false);
		}
		
	}

	private void applyFields()
	{
		sequence.setName(nameField.getText());
		float x = Float.parseFloat(xField.getText());
		 
		float y = Float.parseFloat(yField.getText());
		 
		float z = Float.parseFloat(zField.getText());
 
		// The typed display values become world coordinates. Their x, y and z fill the translation
		// column (m03, m13, m23) of an otherwise identity transform.
		Coordinate world = AppContext2.getInstance().getCalculator().fromDisplay(x, y, z, true);
		Measurement displayed = new Measurement(world);
		Transform3 t = new Transform3();
		t.setIdentity();
		t.m03 = displayed.x;
		t.m13 = displayed.y;
		t.m23 = displayed.z;
		sequence.setTransform(t);
		// Every item is cast to Contact and repositioned so it follows the new transform. A
		// non-Contact item throws ClassCastException here.
		for (Item item: sequence.getItems())
		{
			Contact component = (Contact) item;
			component.updatePosition();
			component.refresh();
		}
		// One radio button is always selected after buildPositionRow. Text equal (==) to
		// strings[13] picks the type named by strings[10]; anything else picks the one named by
		// strings[20].
		String sequencerTypeName = getSelectedButton().getText();
		if (sequencerTypeName == strings[13])
		{
			sequence.setSequencerType(SequencerType.valueOf(strings[10]));
		}
		else
		{
			sequence.setSequencerType(SequencerType.valueOf(strings[20]));
		}
	}

	public void buildTablePanel(JPanel outerPanel, JPanel tableWrapper)
	{
		outerPanel.add(tableWrapper, strings[0]);
		tableWrapper.setLayout(new MigLayout("", strings[52], strings[63]));
		
		TitledBorder tableBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null),
				strings[22], TitledBorder.CENTER, TitledBorder.TOP, null, null);
		tableWrapper.setBorder(tableBorder);
		JScrollPane tableScrollPane = new JScrollPane();
		tableWrapper.add(tableScrollPane, strings[60]);

		Object[] tableColumns = {strings[42], 
				strings[61], strings[58],
				strings[29], strings[57], strings[18], strings[70], strings[56]};
		tableModel = new ItemTableModel(this, null, tableColumns);
		
		// Each failing item is printed and skipped, so one bad contact does not stop the rest of
		// the table from loading.
		if (sequence.getItems().size() > 0)
		{
		   for (Item c : sequence.getItems())
		   {
			   try
			    {
					addRow((Contact)c);
			    }
			    catch (Throwable t)
				{
					System.out.println(t.toString());
			    }
			   
		   }
		}
		// The table is created after the rows are in the model, so it opens already filled.
		table = new ItemTable(this, tableModel);
		tableScrollPane.setViewportView(table);
		
		table.addMouseListener(new TableMouseAdapter(this));
	}
	
	public void buildFormPanel(JPanel formPanel)
	{

		formPanel.setLayout(new MigLayout("", strings[2], strings[27]));
		TitledBorder formBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null),
				strings[59], TitledBorder.CENTER, TitledBorder.TOP, null, null);
		formPanel.setBorder(formBorder);
		
		namePanel = new JPanel();
		namePanel.setLayout(new MigLayout("", 
				strings[2], strings[27]));
		formPanel.add(namePanel, strings[6]);
		
		JCheckBox enable = new JCheckBox(strings[44]);
		formPanel.add(enable, strings[24]);
		enable.addActionListener(new ToggleListener(this, formPanel));
		
		positionPanel = new PositionPanel(this);
		positionPanel.setLayout(new MigLayout("", 
				strings[2], strings[27]));
		
		buildNameRow(namePanel);
		buildPositionRow(positionPanel, true);
	}
	
	private void buildNameRow(JPanel panel) {
		JLabel nameLabel = new JLabel(strings[39]);
		panel.add(nameLabel, strings[15]);
		nameField = new JTextField();
		nameField.setText(sequence.getName());
		panel.add(nameField, strings[38]);
		nameField.setColumns(10);
	}
	
	private void buildPositionRow(JPanel panel, boolean enabled)
	{

		JLabel positionIcon = new JLabel(strings[14]);
		positionIcon.setEnabled(enabled);
		panel.add(positionIcon, strings[15]);
		
		// With no transform, position keeps the value of a default Coordinate instead of a
		// converted translation.
		Transform3 localPoseData = sequence.getTransform();
		Coordinate worldCoordinate = new Coordinate();
		Calculator viewer = AppContext2.getInstance().getCalculator();
		if (localPoseData != null)
		{
			worldCoordinate = viewer.toDisplay(localPoseData.getM03(), localPoseData.getM13(), 
					localPoseData.getM23(), true);
		}
		ChangeListener l;
		// Copies the converted values into a new Coordinate, which the three field listeners below
		// then change in place.
		position = new Coordinate(worldCoordinate.x, worldCoordinate.y, worldCoordinate.z);

		xField.setEnabled(enabled);
		panel.add(xField, strings[21]);
		xField.setColumns(10);
		xField.setText("" + position.x);
		 
		l = e -> {

			// Passes the current x as the second argument to the parser. The result goes into
			// position, a truncated copy into xDisplay, and then every position listener is
			// notified. y and z follow the same pattern.
			position.x = (float) NumberParser.parse(xField.getText(), position.x);
			xDisplay.setText("" + SwingFormUtils.truncate3(position.x));
			fireValuesChanged();
			
		};
		ComponentUtil.addChangeListener(xField, l);
		
		yField.setEnabled(enabled);
		panel.add(yField, strings[11]);
		yField.setColumns(10);
		yField.setText("" + position.y);
		
		l = e -> {

			position.y = (float) NumberParser.parse(yField.getText(), position.y);
			yDisplay.setText("" + SwingFormUtils.truncate3(position.y));
			fireValuesChanged();
		};
		ComponentUtil.addChangeListener(yField, l);
		
		
		zField.setEnabled(enabled);
		panel.add(zField, strings[5]);
		zField.setColumns(10);
		zField.setText("" + position.z);

		l = e -> {

			position.z = (float) NumberParser.parse(zField.getText(), position.z);
			zDisplay.setText("" + SwingFormUtils.truncate3(position.z));
			fireValuesChanged();
		};
		ComponentUtil.addChangeListener(zField, l);

		
		JLabel typeLabel = new JLabel(strings[46]);
		typeLabel.setEnabled(enabled);
		panel.add(typeLabel, strings[68]);
		
		JRadioButton defaultRadio = new JRadioButton(strings[54]);
		JRadioButton cameraRadio = new JRadioButton(strings[8]);
		// Exactly one of the two buttons starts selected: camera only for Sequenceur_Camera,
		// default otherwise.
		if (sequence.getSequencerType() == SequencerType.Sequenceur_Camera)
		{
			cameraRadio.setSelected(true);
		}
		else
		{
			defaultRadio.setSelected(true);
		}
		typeGroup = new ButtonGroup();
		typeGroup.add(defaultRadio);
		typeGroup.add(cameraRadio);
		
		defaultRadio.setEnabled(enabled);
		cameraRadio.setEnabled(enabled);
		panel.add(defaultRadio, strings[55]);
		panel.add(cameraRadio, strings[9]);
	}

	public void buildPointPanel(JPanel parent, JPanel innerTabbedPane)
	{
		JPanel pointPanel = new JPanel();
		pointPanel.setLayout(new MigLayout("", strings[2], strings[27]));
		parent.add(pointPanel, strings[53]);
		
		// The editor is registered both as a position listener and as an event listener, so it
		// receives the edits made in the position fields.
		pointEditor = new ItemPropertiesPanel(this, new Contact(sequence));

		addPositionListener(pointEditor);
		addEventListener(pointEditor);
		ToolRegistry.register(pointEditor);
		pointPanel.add(pointEditor, strings[48]);
		buildAddButton(pointPanel);

	}
	
	private void buildAddButton(JPanel pointPanel)
	{
		JButton addButton = new JButton(strings[16]);
		// Fills a fresh Contact from the editor and numbers it one past the row count, for example
		// "4" when three rows exist. It then shows the contact and keeps it for confirm.
		addButton.addActionListener(e -> {
			Contact newMarker = new Contact(sequence);
			pointEditor.applyEdits(newMarker);
			newMarker.setNumber("" + (tableModel.getRowCount() + 1));
			addRow(newMarker);
			addedItems.add(newMarker);
		});

		pointPanel.add(addButton, strings[68]);
	}
	
	/**
	 * The column order must match tableColumns in buildTablePanel. Missing point or direction
	 * values become empty strings. The local `sequence` hides the field.
	 */
	private void addRow(Contact c)
	{
		String origin = c.getOrigin();
		String name = c.getName();
		String sequence = c.getSequence().getTitle();
		String screenPosition = (c.getPoint() != null) ?
			c.getPoint().getLabel() : "";
		String contactNumber = (c.getPoint() != null) ? 
			SwingFormUtils.truncate3(c.getPoint().getValue()) : "";
		String distance = c.getDistance();
		String looking = c.getLooking();
		String direction = (c.getDirection() != null) ? c.getDirection() : "" ;
		
		Object[] rowData = {origin, 
				name, sequence, screenPosition, contactNumber, 
				distance, looking, direction};
		tableModel.addRow(rowData);
	}
	
	@Override
	public String buildMessage()
	{
		// Concatenates fixed table entries in order. The machine part, wrapped by strings[36] and
		// strings[28], is added only when strings[40] is non-null.
		String message = "";
		String machine = strings[40];
		
		message = strings[25];
		message += strings[30];
		
		
		if (machine != null)
		{
			message += strings[36];
			message += machine;
			message += strings[28];
		}
		
		message += strings[69];
		message += strings[43];
		message += strings[50];
		message += strings[4];
		
		message += strings[3];
		message += strings[65];
		message += strings[32];
		message += strings[26];
		message += strings[47];
		
		message += strings[51];
		message += strings[37];
		message += strings[26];
		message += strings[34];
		message += strings[62];
		
		message += strings[23];
		message += strings[26];
		message += strings[49];
		message += strings[12];
		message += strings[26];
		
		message += strings[1];
		message += strings[31];
		message += strings[26];
		message += strings[64];
		message += strings[66];
		
		return message;
	}
	
	/**
	 * Builds one event with `position` under the key strings[19] and hands that same event to each
	 * listener in registration order.
	 */
	private void fireValuesChanged() {
		ModelEvent2 evt = new ModelEvent2();
		evt.setProperty(strings[19], position); 
		ItemChangeListener[] l = getPositionListeners();
		for (int i = 
		    0, 
			    n = l.length;
				i < n; i++) 
		{
			l[i].itemChanged(evt);
			
		}
	}
	

	/**
	 * Same as fireValuesChanged but with the key strings[33], and it runs only when
	 * getEventListeners returns a non-empty array.
	 */
	private void fireChangeIfAny() {
		if ((getEventListeners() != null) && (getEventListeners().length > 0)) {
			ModelEvent2 evt = new ModelEvent2();
			evt.setProperty(strings[33], position);
			ItemChangeListener[] l = getPositionListeners();
			for (int i = 
			    0, 
				    n = l.length;
					i < n; i++) 
			{
				l[i].itemChanged(evt);
				
			}
		}
	}
	
	/**
	 * Static access to a dialog's project settings for code that holds only the instance.
	 */
	static Project3 getContext(CameraKeyframeDialog qu)
	{
		return qu.settings;
	}

	/**
	 * Separate from `strings`. It is set to null in the static initializer and changed only
	 * through setStrings.
	 */
	private static String[] sharedStrings;

	private static final String[] strings;

	// Decodes the packed string table
	static 
	{
		// Reads packed data segment by segment into 71 slots. The char after each segment gives
		// the next segment's length. Once the first block runs out, it switches to a second block
		// with its own seed and starting length, and stops after that block.
		String[] shared = new String[71];
		int counter = 0;
		setStrings((String[])null);
		String data = "";
		int dataLength = "".length();
		int segmentLength = 13;
		int offset = -1;
		int seed = 115;
		boolean lastBlock = false;
		while (true)
		{
			offset++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int i = 0;
			do
			{
				int key;
				switch (i % 7)
				{
					case 0:
						key = 34;
						break;
					case 1:
						key = 22;
						break;
					case 2:
						key = 61;
						break;
					case 3:
						key = 125;
						break;
					case 4:
						key = 107;
						break;
					case 5:
						key = 49;
						break;
					default:
						key = 45;
						break;
				}
				// The mask is seed ^ key, with key cycling over seven values by index. For
				// example, index 8 gives 8 % 7 = 1, so key 22, and with seed 115 the mask is 101.
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			}
			while (i < chars.length);
			shared[counter++] = new String(chars).intern();
			offset += segmentLength;
			if (offset < dataLength)
			{
				// A segment length is stored as a char code, so it can be anything from 0 to
				// 65535.
				segmentLength = data.charAt(offset);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			// switch to the second packed block
			data = "";
			dataLength = "".length();
			segmentLength = 15;
			offset = -1;
			seed = 119;
			lastBlock = true;
		}
		strings = shared;
	}
	
	/**
	 * Replaces the shared table returned by getStrings. The `strings` table used by this dialog is
	 * left unchanged.
	 */
	public static void setStrings(String[] s)
	{
		sharedStrings = s;
	}
	
	public static String[] getStrings()
	{
		return sharedStrings;
	}

}
