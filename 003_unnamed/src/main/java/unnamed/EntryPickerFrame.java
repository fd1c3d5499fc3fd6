package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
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

public class EntryPickerFrame extends JFrame implements KeyHandler, MouseListener
{
  private JPanel contentPanel;
  DefaultTableModel tableModel;
  JTable table;
  Account session = null;
  private Keyframe current = null;
  Entry directory = null;
  ArrayList<Keyframe> entries = new ArrayList<Keyframe>();
  private HashMap<String,Keyframe> entriesByName = new HashMap<String,Keyframe>();
  private JTextField nameField;
  private JComboBox comboBox;
  private static final String[] STRINGS;

  static
  {
	String[] decoded = new String[69];
	int count = decode("", '\u000b', 104, decoded, 0);
	decode("", '\u001b', 86, decoded, count);
	STRINGS = decoded;
  }

  // Decodes packed strings: each segment is followed by the length of the next one.
  private static int decode(String packed, char firstLength, int key, String[] out, int count)
  {
	int length = packed.length();
	int segment = firstLength;
	int pos = -1;
	while (true)
	{
	  pos++;
	  char[] chars = packed.substring(pos, pos + segment).toCharArray();
	  int n = 0;
	  do
	  {
		chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
	  }
	  while (++n < chars.length);
	  out[count++] = new String(chars).intern();
	  pos += segment;
	  if (pos >= length)
		return count;
	  segment = packed.charAt(pos);
	}
  }

  private static int mask(int n)
  {
	switch (n % 7)
	{
	  case 0:
		return 111;
	  case 1:
		return 115;
	  case 2:
		return 123;
	  case 3:
		return 22;
	  case 4:
		return 74;
	  case 5:
		return 89;
	  default:
		return 76;
	}
  }
 
  public ArrayList<Keyframe> getEntries()
  {
	return entries;
  }

  /**
   * Create the frame.
   */
  public EntryPickerFrame( String title, Account session, Keyframe current)
  {
	this.session = session;
	this.current = current;
	String rootKey = LedgerFrame.getRootName();
	directory = (Entry)this.current.getDirectory();

	setTitle(title);
	setAlwaysOnTop( true );
	setBounds(100, 100, 450, 300);
	setPreferredSize(new Dimension(700,700));
		
	contentPanel = new JPanel();
	contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	setContentPane(contentPanel);
	contentPanel.setLayout(new MigLayout(
			"",
			STRINGS[34],
			STRINGS[6]));
	
	JPanel northPanel = new JPanel();
	contentPanel.add(northPanel, STRINGS[65]);
	northPanel.setLayout(new MigLayout( 
			"", 
			STRINGS[34], 
			STRINGS[48]));

	this.addWindowFocusListener(new WindowFocusHandler2(this));

	buildForm(northPanel);
	JPanel centerPanel = new JPanel();
	JScrollPane scrollPane = new JScrollPane();
	centerPanel.setLayout(new MigLayout(
			"",
			STRINGS[34],
			STRINGS[48]));
	centerPanel.setBorder( new TitledBorder(
			new EtchedBorder(
					EtchedBorder.LOWERED, 
					Color.DARK_GRAY, null), 
					STRINGS[11], 
					TitledBorder.CENTER, 
					TitledBorder.TOP, 
					null, 
					null));
	centerPanel.add(scrollPane, STRINGS[65]);
	contentPanel.add(centerPanel, STRINGS[27]);
	Object[] columns = new Object[8];
	columns[0] = STRINGS[7];
	columns[1] = STRINGS[36];
	columns[2] = STRINGS[42];
	columns[3] = STRINGS[0];
	columns[4] = STRINGS[57];
	columns[5] = STRINGS[31];
	columns[6] = STRINGS[10];
	columns[7] = STRINGS[51];
    tableModel = new EntryTableModel( this, null, columns );
    if (this.current.getLinks().size()>0)
	  for ( GroupNode h : this.current.getLinks() )
	  {
		Keyframe k = (Keyframe)h;
	    entries.add(k);
		Object[] row = new Object[8];
		row[0] = k.getId();
		row[1] = k.getName();
		row[2] = k.getOwner().getLabel();
		row[3] = k.getLevel().getValue();
		row[4] = k.getStatus();
		row[5] = k.getDescription();
		row[6] = k.getAttribute(STRINGS[54]);
		row[7] = k.getProperty(STRINGS[54]);
		this.tableModel.addRow(row);
	  }
    table = new EntryTable(this, tableModel);
    scrollPane.setViewportView(table);
    MouseListener l = new TableMouseHandler2( this );
    table.addMouseListener( l );
	
	JPanel southPanel = new JPanel();
	contentPanel.add(southPanel, STRINGS[1]);
	{
		JButton okButton = new JButton(STRINGS[39]);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent x)
			{
				String selected = (String)comboBox.getSelectedItem();
				Keyframe k = entriesByName.get(selected);
				if (k!=null)
				{
				  current.addLink(k);
				  k.getBackLinks().add(current);
				}
				setVisible( false );
			}
		});
	  southPanel.setLayout(new MigLayout(
			"",
			STRINGS[14],
			STRINGS[30]));
	  southPanel.add(okButton, STRINGS[56]);

	  JButton cancelButton = new JButton(STRINGS[18]);
	  cancelButton.addActionListener(new ActionListener()
	  {
		public void actionPerformed(ActionEvent arg0)
		{
		  setVisible( false );
		}
	  });
	  southPanel.add(cancelButton, STRINGS[60]);

	  {
        int flags = (1<<5);
				
		String label = STRINGS[47];
		String altLabel = STRINGS[52];
		Messages actionMessages = new Messages(null, buildSummary());
		SearchAction sa = new SearchAction(this, "");
		JButton button = ButtonFactory.createButton(
				null,
			  label,   
			  label,   
			  label,   
			  label,   
			  altLabel,
			  null,
			  sa, 
			  actionMessages, 
			  flags);
		button.setSelected(false);
		southPanel.add(button, STRINGS[61]);
	  }
	}
  }
  
  public String buildSummary()
  {
    String key = STRINGS[55];
  	String body = STRINGS[50];
  	body += STRINGS[68];
  	if ( key != null ) body += STRINGS[43] + key + STRINGS[29];
    body += STRINGS[19];
  	body += STRINGS[28]; 
  	body += STRINGS[45]; 
  	body += STRINGS[2];
  	body += STRINGS[16]; 
  	body += STRINGS[38]; 
  	body += STRINGS[23]; 
  	body += STRINGS[46];
  	body += STRINGS[5];  
  	body += STRINGS[22]; 
  	body += STRINGS[37]; 
  	body += STRINGS[46];
  	body += STRINGS[67];
  	body += STRINGS[35]; 
  	body += STRINGS[58]; 
  	body += STRINGS[46];
  	body += STRINGS[13]; 
  	body += STRINGS[32]; 
  	body += STRINGS[46];
  	body += STRINGS[44]; 
    body += STRINGS[12]; 
    body += STRINGS[46];
    body += STRINGS[62]; 
    body += STRINGS[9]; 	

    return body;
  }

  private void buildForm(JPanel northPanel)
  {
	String rootKey = LedgerFrame.getRootName();
	String[] names = new String[directory.getChildren().size() - 1];
	int index = 0;
    for (GroupNode h : directory.getChildren() )
    {
      Keyframe k = (Keyframe)h;
      if (k == current) continue;
      names[index] = k.getName();
      entriesByName.put(k.getName(), k);
      index++;
    }

    
	JPanel namePanel = new JPanel();
	namePanel.setLayout(new MigLayout(
			"",
			STRINGS[63],
			STRINGS[33]));
	namePanel.setBorder( new TitledBorder(
			new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), 
					STRINGS[20], 
					TitledBorder.CENTER, 
					TitledBorder.TOP, 
					null, 
					null));
	northPanel.add(namePanel, STRINGS[24]);

	JLabel lblNewLabel = new JLabel(STRINGS[66]); 
	namePanel.add(lblNewLabel, STRINGS[53]);
			
	nameField = new JTextField();
	nameField.setText(current.getName());
	namePanel.add(nameField, STRINGS[40]);
	nameField.setColumns(10);

	JPanel linkPanel = new JPanel();
	linkPanel.setLayout(new MigLayout(
			"",
			STRINGS[34],
			STRINGS[48]));
	linkPanel.setBorder( new TitledBorder(
			new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), 
					STRINGS[4], 
					TitledBorder.CENTER, 
					TitledBorder.TOP, 
					null, 
					null));
	northPanel.add(linkPanel, STRINGS[64]);

	JLabel linkLabel = new JLabel(STRINGS[15]);
	linkPanel.add(linkLabel, STRINGS[59]);
		
	if ( names != null && names.length > 0 )
	{
	  comboBox = new JComboBox(names);
	}
	else
	  comboBox = new JComboBox();
	comboBox.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent arg0)
	{

	}
	});
	linkPanel.add(comboBox, STRINGS[3]);
	
    JButton linkButton = new JButton(STRINGS[8]);
    linkButton.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e)
	{
	}
	});
    linkPanel.add(linkButton, STRINGS[49]);

	JButton button = new JButton(STRINGS[17]);
	button.addActionListener(new ActionListener()
	{
    public void actionPerformed(ActionEvent arg0)
	{
	  String selected = (String)comboBox.getSelectedItem();
	  Keyframe k = entriesByName.get(selected);
	  if ( k == null )
	    return;
		  entries.add(k);
		  Object[] row = new Object[8];
		  row[0] = k.getId();
		  row[1] = k.getName();
		  row[2] = k.getOwner().getLabel();
		  row[3] = k.getLevel().getValue();
		  row[4] = k.getStatus();
		  row[5] = k.getDescription();
		  row[6] = k.getAttribute(STRINGS[54]);
		  row[7] = k.getProperty(STRINGS[54]);
		  tableModel.addRow(row);
	}
	});
    linkPanel.add(button, STRINGS[41]);

	linkPanel.add(new JSeparator(), STRINGS[26]);
			  
	linkPanel.add(new JSeparator(), STRINGS[21]);
			  
  }

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent arg0)
	{
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent arg0)
	{
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent arg0)
	{
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent arg0)
	{
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent arg0)
	{
	}

	@Override
	public boolean onKeyEvent( KeyEvent e )
	{
		return false;
	}
}
