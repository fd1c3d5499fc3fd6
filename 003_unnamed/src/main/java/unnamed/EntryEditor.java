/*
 * A Swing frame for editing a single Entry held in a Directory: it shows the entry's tag in a text
 * field and a button for choosing a date and time. Apply writes the tag, and any chosen date, into
 * the selected entry (or a new Entry), saves it through the Directory and hides the frame. The
 * constructor builds and shows the whole window. All visible text comes from the strings table,
 * which the static initializer fills when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class EntryEditor extends JFrame implements KeyHandler, MouseListener
{
	private JPanel contentPanel;
	private Project3 context=null;
	/**
	 * Stays null until the time button is pressed, and while it is null Apply leaves both
	 * timestamps of the entry untouched.
	 */
	private DateTimeDialog stamp;
    Directory store=null;
	/**
	 * Holds the directory's selection only when exactly one item is selected. Otherwise it stays
	 * null until Apply creates a fresh Entry.
	 */
	private Entry entry=null;
	
	/*
	 *	Obligatory main method.
	 */
	
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new AppLauncher5());
	}
	
	public EntryEditor(Project3 p, Directory dir) 
	{
		setTitle(strings[28]);
		contentPanel = new JPanel();
		context=p;
		store=dir;
		
		// With no directory the frame keeps only its title and an empty panel, and it is never
		// shown.
		if(store==null)
		{
			return;
		}
		
		JPanel compEntry = new JPanel();
		
		contentPanel.setLayout(new MigLayout("",strings[2],strings[21]));
		contentPanel.add(compEntry,strings[10]);
		setContentPane(contentPanel);
		
		// -- Callback registration --
		addWindowFocusListener(new FocusHandler2(this,p));
			
		// -- Load selected entry --

		if(store.getSelectionCount()==1) entry=(Entry)store.getSelected();
		
		compEntry.setLayout(new MigLayout("",strings[4],strings[27]));
		compEntry.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,Color.DARK_GRAY,null),
				strings[0],TitledBorder.CENTER,TitledBorder.TOP,null,null));
		
		compEntry.add(new JLabel(strings[15]),strings[14]);
		JTextField fieldData=new JTextField();
		// The field starts blank when zero or several items are selected, because entry is null
		// then.
		fieldData.setText((entry!=null)?entry.getTag():"");
		fieldData.setColumns(10);
		compEntry.add(fieldData,strings[3]);
		
		compEntry.add(new JLabel(strings[34]),strings[22]);
		JButton btnSetTime = new JButton(strings[16]);
		
		// -- Button handlers --
		
		btnSetTime.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				Date datetime;
				
				// The dialog opens at the entry's creation time, or at the current time when there
				// is no entry.
				if(entry!=null) datetime=entry.getCreated().getTime();
					else datetime=new Date();
				
				stamp=new DateTimeDialog(2,datetime);
			}
		});
		compEntry.add(btnSetTime,strings[35]);
		
		JPanel compButton = new JPanel();
		contentPanel.add(compButton,strings[18]);
		
		JButton btnApply = new JButton(strings[23]);
		btnApply.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				String tag = fieldData.getText();
				
				// The same button edits the selected entry or creates a new one.
				if(entry==null) entry=new Entry();
				
				entry.setTag(tag);
				if(stamp!=null)
				{
					// The one chosen date overwrites both the created and the modified time.
					entry.getCreated().setTime(stamp.getDate());
					entry.getModified().setTime(stamp.getDate());
				}
				
				store.save(entry);
				setVisible(false);
			}
		});
		
		compButton.setLayout(new MigLayout("",strings[33],strings[20]));
		compButton.add(btnApply,strings[32]);
		
		JButton btnClose = new JButton(strings[13]);
		btnClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				setVisible(false);
			}
		});
		
		compButton.add(btnClose,strings[7]);
		
		// -- Help handler --
		
		Messages help=new Messages(buildLabel());
		JButton infoButton=ButtonFactory.create(
				null,strings[29],strings[29],strings[29],strings[29],strings[12],
				null,new ActionHandler2(this,""),help,32);
		
		infoButton.setSelected(false);
		compButton.add(infoButton,strings[36]);
		
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		setPreferredSize(new Dimension(400,200));
		setLocationRelativeTo(null);
		// The window is disposed when closed from its frame, while Apply and Close only hide it.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setVisible(true);
		pack();
	}
	
	public String buildLabel()
	{
		String arg=strings[17];
		String label=strings[8]+strings[11];
		
		// The part built from strings[17] is inserted only when that entry is non-null.
		if(arg!=null) label+=strings[9]+arg+strings[30];
		
		label+=strings[1];
		label+=strings[5];
		label+=strings[26];
		label+=strings[25];
		label+=strings[31];
		label+=strings[24];
		label+=strings[6];
		label+=strings[19];
		
		return label;
	}

	@Override
	public boolean consumeKey(KeyEvent e)
	{
		// Every key code, Control included, returns true.
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_CONTROL:return(true);
			default:return(true);
		}
	}

	/**
	 * The five mouse callbacks are empty, so mouse events have no effect here.
	 */
	@Override
	public void mouseClicked(MouseEvent e) 
	{}

	@Override
	public void mousePressed(MouseEvent e) 
	{}

	@Override
	public void mouseReleased(MouseEvent e) 
	{}

	@Override
	public void mouseEntered(MouseEvent e) 
	{}

	@Override
	public void mouseExited(MouseEvent e) 
	{}

	private static final String strings[];
	static
	{
		String[] decoded=new String[37];
		int count=0;
		
		// Two encoded blocks; each chunk after the first is prefixed by its length
		String[] inputs={"",""};
		int[] strides={21,20};
		int[] keys={74,15};
		
		// Each block is cut into chunks. The first chunk has the block's fixed stride, and each
		// later chunk's length is read from the character just before it.
		for(int part=0;part<inputs.length;part++)
		{
			String input=inputs[part];
			int stride=strides[part];
			int pos=0;
			
			while(true)
			{
				decoded[count++]=(new String(decodeStream(input.substring(pos,pos+stride).toCharArray(),keys[part]))).intern();
				
				pos+=stride;
				if(pos>=input.length()) break;
				// The length character is consumed (pos++) so the next substring starts right
				// after it.
				stride=input.charAt(pos++);
			}
		}
		
		strings=decoded;
	}

	/**
	 * Each character is XORed with the key combined with a mask that repeats every seven
	 * positions, so applying it twice with the same key restores the input. The do-while body runs
	 * once before its test, so the array must hold at least one character.
	 */
	private static final char[] decodeStream(char[] chars,int key)
	{
		int length=chars.length;
		int n=0;

		do
		{
			int mask;
			
			switch(n%7)
			{
				case 0:mask=15;break;
				case 1:mask=13;break;
				case 2:mask=39;break;
				case 3:mask=98;break;
				case 4:mask=96;break;
				case 5:mask=104;break;
				default:mask=92;break;
			}
			
			chars[n]^=(key^mask);
			n++;
		}
		while(n<length);
		
		return(chars);
	}
}
