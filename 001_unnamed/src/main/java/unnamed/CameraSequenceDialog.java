package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Point33;

import net.miginfocom.swing.MigLayout;

public class CameraSequenceDialog extends ProjectContext
{    
    /*
     * EntryTable3 is a custom JTable class
     */
    JTable table;

    private ObjectPropertiesPanel objectPanel = null;
    
    DefaultTableModel tableModel;
   
    Bond sequence;
    
    /*
     * Entries added in this dialog
     */
    private List<Schedule> newEntries = new ArrayList<Schedule>();
      

    private JTextField worldXLabelField = new JTextField();
    private JTextField worldYLabelField = new JTextField();
    private JTextField worldZLabelField = new JTextField();
    private JTextField zInput = new JTextField();
    private JTextField yInput = new JTextField();
    private JTextField xInput = new JTextField();
    private JTextField nameField = new JTextField();
    private Point32 position = new Point32();
    private final EventListenerList boundsListeners = new EventListenerList();
    private ButtonGroup modeGroup = null;
    private JPanel coordinatesPanel;
    JPanel fieldsPanel;
 
    /**
     * Returns the sequences known to the controller.
     * 
     * @return a collection of sequences
     */
    public List<Bond> getItems()
    {
        return settings.getDays();
    }


    public JRadioButton getSelectedModeButton()
    {
        for (Enumeration<AbstractButton> e = modeGroup.getElements(); e.hasMoreElements();)
        {
            AbstractButton button = e.nextElement();

            if (button.isSelected())
            {
                return (JRadioButton) button;
            }
        }

        return null;
    }

    public void addBoundsListener(BoundsListener listener)
    {
        BoundsListener[] list = boundsListeners.getListeners(BoundsListener.class);
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] == listener)
            {
                return;
            }
        }

        boundsListeners.add(BoundsListener.class, listener);
    }

    public void removeBoundsListener(BoundsListener listener)
    {
        boundsListeners.remove(BoundsListener.class, listener);
    }

    public BoundsListener[] getBoundsListeners()
    {
        return boundsListeners.getListeners(BoundsListener.class);
    }
    
    public CameraSequenceDialog(String title, MainFrame owner, Bond sequence)
    {
    	super(title, owner, (byte) 6);    	
    	
    	this.sequence = sequence;
    	
    	// Setup for new
    	if (this.sequence == null)
    	{    		
    		Matrix4 m = new Matrix4();
    		m.setIdentity();
    		// setup defaults
    		this.sequence = new Bond(
    				settings.getDefaultOwner(), 
    				(getItems() == null ? 0 : getItems().size()) + "", "",
    				0l,
    				m);
    		
    		m = new Matrix4();
    		m.setIdentity();
    		this.sequence.setTransform(m);
    	}   	
    	
    	buildContentPane();
    }
    
	@Override
	protected void buildMiddlePanel()
	{
		middlePanel = new DelegatingSectionPanel(this, (byte) 7);
		contentPanel.add(middlePanel, strings[53]);
		onMiddlePanelBuilt();
	}    
	
    @Override
    protected void onConfirm()
    {    	
    	confirmButton.setName(strings[66]);
    	
		if ((sequence.getTasks()).size() == 0 && newEntries.size() == 0) 
		{
			if (JOptionPane.showConfirmDialog(this, strings[23], strings[2], JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
			{						
				return;
			}
    	} 
    
		/*
		 * Apply the edited values to the sequence
		 */
		applyEdits();
        
    	newEntries.forEach(sequence::addTask);
    	
		/* Add the sequence to the controller if it is not known yet
		 */
		if (settings.getDays().contains(sequence) == false)
		{
			if (getItems() != null)
			{
				settings.addBond(sequence);
			}
		}
		else
		{
			settings.refresh();
		}
		
		/*
		 * Hide the dialog
		 */
        setVisible(false);
    }
    
    @Override
    protected void onCancel()
    {    
		if (JOptionPane.showConfirmDialog(this, strings[69], strings[22], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
	        setVisible(false);						
		}
    }

    private void applyEdits()
    {
    	sequence.setName(nameField.getText());
    	
	    float xValue = Float.parseFloat(xInput.getText());
	    float yValue = Float.parseFloat(yInput.getText());
	    float zValue = Float.parseFloat(zInput.getText());
        
        /*
         * Update Static Position
         */
        ConfigKey cfg = AppContext.getInstance().getConfig();
        Point32 world = cfg.toWorld(xValue, yValue, zValue, true);
		Point33 point = new Point33(world);
    	
		Matrix4 m = new Matrix4();
		m.setIdentity();
		m.m03 = point.x;
		m.m13 = point.y;
		m.m23 = point.z;		
		this.sequence.setTransform(m);
		
		/*
		 * Force a full rebuild of entry matrices
		 */
		for (Iterator<?> iterator = sequence.getTasks().iterator(); iterator.hasNext();)
		{
			Schedule entry = (Schedule) iterator.next();
			entry.recalculate();
			entry.buildLocalMatrix();  
		}
		if (getSelectedModeButton().getText() == strings[4]) 
		{
			sequence.setSequenceMode(SequenceMode.valueOf(strings[6]));
		}
		else
		{
			sequence.setSequenceMode(SequenceMode.valueOf(strings[42]));
		}
    }
    
    public void buildTablePanel(JPanel settings, JPanel panel)
    {
        settings.add(panel, strings[48]);
        panel.setLayout(new MigLayout("", strings[25], strings[16]));
        panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), strings[24], TitledBorder.CENTER, TitledBorder.TOP, null, null));

        JScrollPane scrollPane = new JScrollPane();
        panel.add(scrollPane, strings[35]);

        Object tableHeader[] = {strings[37], strings[10], strings[45], strings[56], 
                strings[32], strings[50], strings[20], strings[65]};

        tableModel = new EntryTableModel3(this, null, tableHeader);

        if (sequence.getTasks().size() > 0)
        {
        	for (Iterator<?> iterator = sequence.getTasks().iterator(); iterator.hasNext();)
            {
                Object child = iterator.next();
                try
                {
                    addTableRow((Schedule) child);
                }
                catch (Throwable throwable)
                {
                    System.out.println(throwable.toString());
                }
            }

        }
        table = new EntryTable3(this, tableModel);
        scrollPane.setViewportView(table);
        table.addMouseListener(new TableMouseListener2(this));
    }

    public void buildFormPanel(JPanel panel)
    {
    	panel.setLayout(new MigLayout("", strings[46], strings[19]));
    	panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), strings[26], TitledBorder.CENTER, TitledBorder.TOP, null, null));

    	coordinatesPanel = new JPanel();
    	coordinatesPanel.setLayout(new MigLayout("", strings[46], strings[19]));
    	panel.add(coordinatesPanel, strings[52]);
    	
        final JCheckBox checkBox = new JCheckBox(strings[67]);
        panel.add(checkBox, strings[41]);

        checkBox.addActionListener(new OptionToggleListener(this, panel));
    	
		fieldsPanel = new OwnerEnablePanel(this);
		fieldsPanel.setLayout(new MigLayout("", strings[46], strings[19]));
		
		buildNameRow(coordinatesPanel);
		buildPositionFields(fieldsPanel, true);
    }

    
    private void buildNameRow(JPanel panel)
    {
   	
        panel.add(new JLabel(strings[40]), strings[62]);
        
        nameField = new JTextField();
        nameField.setText(this.sequence.getName());
        panel.add(nameField, strings[58]);
        nameField.setColumns(10);
    }
    
    
    private void buildPositionFields(JPanel panel, boolean visible)
    {
    	
    	JLabel coordinatesLabel = new JLabel(strings[8]);
        boolean enabled = visible;
    	    	
		coordinatesLabel.setEnabled(enabled);
	    panel.add(coordinatesLabel, strings[18]);

        Matrix4 m = this.sequence.getBaseMatrix();
   
		position = new Point32();
        ConfigKey cfg = AppContext.getInstance().getConfig();
        if (m != null)
        	position = cfg.fromWorld(m.getM03(), m.getM13(), m.getM23(), true);
        
		position = new Point32(position.x, position.y, position.z);
    	
        /*
         * X Input 
         */    
        xInput.setEnabled(enabled);
        panel.add(xInput, strings[30]);
        xInput.setColumns(10);           
        xInput.setText(position.x + "");
        
        ChangeListener textChangeListener = (ChangeEvent changeEvent) -> {
    		position.x = (float) NumberParser.parse(xInput.getText(), position.x);
            worldXLabelField.setText(TimeFormat.truncate3(position.x) + "");
            notifyBoundsChanged();
        };              
        
        ComponentStyler.addChangeListener(xInput, textChangeListener);
        
        /*
         * Y Input
         */
        yInput.setEnabled(enabled);
        panel.add(yInput, strings[5]);
        yInput.setColumns(10);           
        yInput.setText(position.y + "");
        
        textChangeListener = (ChangeEvent changeEvent) -> {
    		position.y = (float) NumberParser.parse(yInput.getText(), position.y);
            worldYLabelField.setText(TimeFormat.truncate3(position.y) + "");
            notifyBoundsChanged();
        };              
        
        ComponentStyler.addChangeListener(yInput, textChangeListener);        
                      
        
        /*
         * Z Text Field
         */
        zInput.setEnabled(enabled);
        panel.add(zInput, strings[55]);
        zInput.setColumns(10);           
        zInput.setText(position.z + "");
        
        textChangeListener = (ChangeEvent changeEvent) -> {
    		position.z = (float) NumberParser.parse(zInput.getText(), position.z);
            worldZLabelField.setText(TimeFormat.truncate3(position.z) + "");
            notifyBoundsChanged();
        };              
        
        ComponentStyler.addChangeListener(zInput, textChangeListener);

        
		/*
		 * Mode Selection Radio Buttons
		 */

		// Mode label
        JLabel coordinatesMode = new JLabel(strings[3]);
        coordinatesMode.setEnabled(enabled);
    	panel.add(coordinatesMode, strings[31]);
    	
 
		// Radio buttons for the mode
		JRadioButton fixedRadioButton = new JRadioButton(strings[63]);
		JRadioButton anchoredRadioButton = new JRadioButton(strings[60]);
		
		if (sequence.getSequenceMode() == SequenceMode.Sequenceur_Camera)
		{
			anchoredRadioButton.setSelected(true);
		}
		else
		{
			fixedRadioButton.setSelected(true);
		}
		
		// Group the radio buttons.
		modeGroup = new ButtonGroup();
		modeGroup.add(fixedRadioButton);
		modeGroup.add(anchoredRadioButton);
		
		fixedRadioButton.setEnabled(enabled);
		anchoredRadioButton.setEnabled(enabled);

		panel.add(fixedRadioButton, strings[33]);
		panel.add(anchoredRadioButton, strings[47]);
    }

	
    public void buildButtonPanel(JPanel panel1, JPanel buttons)
    {
    	JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new MigLayout("", strings[46], strings[19]));
        panel1.add(buttonPanel, strings[17]);      
        
        objectPanel = new ObjectPropertiesPanel(this, new Schedule(sequence));
        addBoundsListener(objectPanel);
        addEventListener(objectPanel);
        options.register(objectPanel);        
        buttonPanel.add(objectPanel, strings[18]);
        addAddButton(buttonPanel);
        
    }

    private void addAddButton(JPanel panel)
    {
        JButton addButton = new JButton(strings[27]);
        addButton.addActionListener(event -> {
        	Schedule entry = new Schedule(sequence);
            objectPanel.applyToItem(entry);
            entry.setLabel(tableModel.getRowCount()+1 + "");
            addTableRow(entry);
            newEntries.add(entry);        
        });
        panel.add(addButton, strings[31]);
    }
    
    
    private void addTableRow(Schedule entry)
    {
        String profile = entry.getName();
        String instrument = entry.getLabel();
        String resource = entry.getResource().getName();
        String schedule = entry.getSchedule().getName();     
        String startTime = entry.getSchedule() != null ? FormHelper.formatDateTime(entry.getStart().getTimeInMillis()) : "";
      
        Object entryLine[] = {profile, instrument, resource, schedule, 
                startTime,
                entry.getOffsetText(), entry.getError().describe("", false), (entry.getGeometryName() != null ? entry.getGeometryName() : "")};

        tableModel.addRow(entryLine);
    }
    
    @Override
    public String buildMessage()
    {
        String label = strings[11];

        StringBuilder sb = new StringBuilder();

        sb.append(strings[57]);
        sb.append(strings[59]);
        if (label != null)
        {
            sb.append(strings[15]);
            sb.append(label);
            sb.append(strings[39]);
        }
        sb.append(strings[61]);
        sb.append(strings[64]);
        sb.append(strings[28]);
        sb.append(strings[9]);
        sb.append(strings[29]);
        sb.append(strings[44]);
        sb.append(strings[43]);
        sb.append(strings[0]);
        sb.append(strings[7]);
        sb.append(strings[14]);
        sb.append(strings[36]);
        sb.append(strings[0]);
        sb.append(strings[12]);
        sb.append(strings[49]);
        sb.append(strings[51]);
        sb.append(strings[0]);
        sb.append(strings[1]);
        sb.append(strings[13]);
        sb.append(strings[0]);
        sb.append(strings[68]);
        sb.append(strings[70]);
        sb.append(strings[0]);
        sb.append(strings[34]);
        sb.append(strings[21]);
 
        return sb.toString();
    }
   
    
    /*
     * Global Bounds Update Notifications
     */
    private void notifyBoundsChanged()
    {

        BoundsEvent event = new BoundsEvent();
        event.set(strings[38], position);

        BoundsListener[] listeners = getBoundsListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].onOffsetChanged(event);
        }
    }

    private void fireUpdate()
    {
    	if ((getEventListeners() != null) && (getEventListeners().length > 0))
    	{    		

    	// Generate Event
	    	BoundsEvent event = new BoundsEvent();
	    	event.set(strings[54], position);
	    	
	        BoundsListener[] listeners = getBoundsListeners();

	        for (int i = 0; i < listeners.length; i++)
	        {
	            listeners[i].onOffsetChanged(event);
	        }
    	}
    }

    private static String[] stringTable;

    private static final String[] strings;

    /*
     * Decodes the string table
     */
    static 
    {
        String[] result = new String[71];
        int count = 0;
        setStrings(null);
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0007';
        int index = -1;
        int key = 9;
        boolean secondPart = false;
        while (true)
        {
            index++;
            if (encoded.isEmpty()) break;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                case 0:
                    mask = 46;
                    break;

                case 1:
                    mask = 51;
                    break;

                case 2:
                    mask = 74;
                    break;

                case 3:
                    mask = 23;
                    break;

                case 4:
                    mask = 49;
                    break;

                case 5:
                    mask = 109;
                    break;

                default:
                    mask = 106;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
            while (pos < chars.length);

            result[count++] = new String(chars).intern();
            if ((index += chunkLength) < length)
            {
                chunkLength = encoded.charAt(index);
            }
            else if (secondPart)
            {
                break;
            }
            else
            {
                encoded = "";
                length = encoded.length();
                chunkLength = '8';
                index = -1;
                key = 77;
                secondPart = true;
            }
        }
        strings = result;
    }

    static Project3 getController(CameraSequenceDialog sequence1)
    {
        return sequence1.settings;
    }
    /**
     * @param strings the strings to set
     */
    public static void setStrings(String[] strings)
    {
        CameraSequenceDialog.stringTable = strings;
    }

    /**
     * @return the strings
     */
    public static String[] getStrings()
    {
        return stringTable;
    }

}
