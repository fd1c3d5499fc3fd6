package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTreeTable;

public class TreeTableDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private  ResultModel model;
		
	private JXTreeTable treeTable;
	private JScrollPane scrollPane;
	ArrayList<Runnable> okActions  = new  ArrayList();
	private JPanel optionsPanel;
	private static final String[] STRINGS;

	// Builds the encoded text table used for labels, commands and layout constraints.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 102;
		boolean secondPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 16;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 117;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0002';
			position = -1;
			key = 20;
		}
		STRINGS = decoded;
	}
	
	public JXTreeTable getTreeTable() { return treeTable; }
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			TreeTableDialog dialog = new TreeTableDialog( null, new ResultModel(null), "");
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible( true );
		} catch (Exception e) {
			Log.logger.debug( Log.stackTrace( e));
		}
	}

	/**
	 * Create the dialog.
	 */
	public TreeTableDialog( Window owner, ResultModel model, String title ) {
		super(  owner,Dialog.ModalityType.MODELESS);
		
		setType( Type.POPUP);
		setModalExclusionType( ModalExclusionType.APPLICATION_EXCLUDE);

		this.model= model;
		setTitle( title);
		setBounds(100, 100, 450, 900);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, STRINGS[13]);
		contentPanel.setLayout(new MigLayout("", STRINGS[7], STRINGS[4]));
		{
			optionsPanel = new JPanel();
			contentPanel.add(optionsPanel, STRINGS[10]);
			optionsPanel.setLayout(new MigLayout("", STRINGS[2], STRINGS[6]));
			{
				addCheckBox( 
						( selected) -> {
							String[] flags = ControlFlags.get();
							if ( selected) {
								treeTable.expandAll();
								if ( flags != null) { return; }
							}
							treeTable.collapseAll();
						},
						STRINGS[1], STRINGS[5], false);	
			}
		}
		{
			scrollPane = new JScrollPane();
			contentPanel.add(scrollPane, STRINGS[8]);
			{
				treeTable = new ResultTreeTable( this, this.model );
				scrollPane.setViewportView(treeTable);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout( new FlowLayout( FlowLayout.RIGHT));
			getContentPane().add(buttonPane, STRINGS[9]);
			{
				JButton okButton = new JButton(STRINGS[12]);
				okButton.setActionCommand( STRINGS[3]);
				okButton.addActionListener( (e) -> { 
					String[] flags = ControlFlags.get();
					setVisible( false);
				
					Iterator<Runnable> iterator = okActions.iterator();
					if ( flags == null) { iterator.next().run(); }
					while ( iterator.hasNext()) { iterator.next().run(); }
					okActions.clear();
				});
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(STRINGS[11]);
				cancelButton.setActionCommand(STRINGS[0]);
				cancelButton.addActionListener( (e) -> { setVisible( false); okActions.clear(); });
				buttonPane.add(cancelButton);
			}
		}
		if ( AppContext.current() != null) {
			ControlFlags.set( new String[3]);
		}

	}

	public JCheckBox addCheckBox( Consumer<Boolean> click, String offtext, String ontext, boolean selected) {
		JCheckBox checkBox = new JCheckBox( selected? ontext : offtext, selected);
		checkBox.addActionListener( ae -> {
			boolean isSelected = checkBox.isSelected();
			checkBox.setText( isSelected? ontext : offtext); 
			click.accept( isSelected); });
		optionsPanel.add( checkBox);
		return checkBox;
	}

	public JToggleButton addToggleButton( Consumer<Boolean> click, String offtext, String ontext, boolean selected) {
		JToggleButton button = new JToggleButton( selected? ontext : offtext, selected);
		button.addActionListener( ae -> {
			boolean isSelected = button.isSelected();
			button.setText( isSelected? ontext : offtext); 
			click.accept( isSelected); });
		optionsPanel.add( button);
		return button;
	}

	
	public void setOkAction( Runnable action) {
		okActions.clear();
		okActions.add( action);
	}

	public void addOkAction( Runnable action) 
	{ okActions.add( action); }

}
