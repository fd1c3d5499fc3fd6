package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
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
 * A window listing the data of the atoms of a molecule in one table.
 */
public class EntryTableFrame extends JFrame
		implements KeyHandler, MouseListener {

	private JPanel contentPanel;
	private JTextField searchField;
	private JTable table;
	private Project3 structure = null;
	private ItemGroup2 molecule = null;
	private DefaultTableModel tableModel;
	// Lookup of the atoms of the molecule this window reflects
	private HashMap<String, Node3> cachedNodes = new HashMap<>();
	// Lookup of the molecules in the structure as a whole
	private HashMap<String, ItemGroup2> moleculeMap = new HashMap<>();

	private static int flag;
	private static final String[] strings;

	static {
		String[] decoded = new String[23];
		int count = 0;
		setFlag(66);
		// The strings are kept in two encoded blocks; each block is a run of
		// chunks, every chunk after the first prefixed by its length
		String[] blocks = { "", "" };
		char[] firstLengths = { '\u0007', '\u000e' };
		int[] keys = { 27, 119 };
		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			int length = encoded.length();
			char chunkLength = firstLengths[block];
			int offset = -1;
			while (true) {
				offset++;
				if (encoded.isEmpty()) break;
				char[] chars = encoded.substring(offset, offset + chunkLength)
						.toCharArray();
				int pos = 0;
				do {
					int mask;
					switch (pos % 7) {
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 60;
						break;
					default:
						mask = 2;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (keys[block] ^ mask));
					pos++;
				} while (pos < chars.length);
				decoded[count++] = new String(chars).intern();
				offset += chunkLength;
				if (offset >= length) {
					break;
				}
				chunkLength = encoded.charAt(offset);
			}
		}
		strings = decoded;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new EntryTableLauncher());
	}

	/**
	 * Returns the structure this window reads from.
	 */
	public Project3 getStructure() {
		return structure;
	}

	/**
	 * Gives its passed parameter to an internal variable.
	 * 
	 * @param structure
	 */
	public void setStructure(Project3 structure) {
		this.structure = structure;
	}

	/**
	 * A fast lookup for all of the atoms of the molecule this window represents
	 */
	public HashMap<String, Node3> getCachedNodes() {
		return cachedNodes;
	}

	/**
	 * A fast lookup for all of the molecules within the whole structure
	 */
	public HashMap<String, ItemGroup2> getMoleculeMap() {
		return moleculeMap;
	}
	
	public List<Bond> getBonds() {
		return structure.getDays();
	}

	/**
	 * Create the frame.
	 */
	public EntryTableFrame(Project3 structure, ItemGroup2 molecule) {
		setTitle(strings[13]);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[19], strings[21]));
		this.addWindowFocusListener(new FocusHandler3(this, structure));

		JPanel panel_1 = new JPanel();
		contentPanel.add(panel_1, strings[6]);
		panel_1.setLayout(new MigLayout("", strings[1], strings[22]));

		this.structure = structure;// Give our object a reference to the whole
									// structure of the molecule for later use
		this.molecule = molecule;// Same as above

		JLabel lblMolecule = new JLabel(molecule.getName());
		panel_1.add(lblMolecule, strings[3]);

		JScrollPane scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, strings[9]);
		contentPanel.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
				"", TitledBorder.CENTER, TitledBorder.TOP, null, null));

		// Configure the columns that will house each aspect of each atom
		Object[] columnNames = { strings[2], strings[4], strings[8], strings[5],
				strings[15], strings[10], strings[11], strings[17] };

		// Create a table model off of the particulars needed
		tableModel = new EntryTableModel2(this, null, columnNames);
		// Create a table that is coherent with the new table model
		table = new EntryTable2(this, tableModel);

		Iterator iterator = molecule.getAtoms().iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			Atom atom = (Atom) iterator.next();

			int id = atom.getId();
			double x = atom.getLocation().x;
			double y = atom.getLocation().y;
			double z = atom.getLocation().z;
			// Convert the angle back to degrees to store it that way
			double angle = atom.getAngle() * 180.0 / Math.PI;
			String element = atom.getType();
			long milliSeconds = atom.getDuration();
			// Format the stored time for display
			String time = TimeFormat.formatDuration(milliSeconds);
			String description = atom.getRemark();
			// Load the data into a row
			Object[] rowData = { id, x, y, z, angle, element, time, description };
			// Add the row to the table
			tableModel.addRow(rowData);
		}

		scrollPane.setViewportView(table);

		// Listens for mouse input on the table
		table.addMouseListener(new TableMouseListener2(this));

		JPanel panel = new JPanel();
		contentPanel.add(panel, strings[7]);

		JButton btnApply = new JButton(strings[18]);
		btnApply.addActionListener(e -> setVisible(false));
		panel.setLayout(new MigLayout("", strings[20], strings[16]));
		panel.add(btnApply, strings[12]);
		JButton okButton = new JButton(strings[0]);
		okButton.addActionListener(e -> setVisible(false));
		panel.add(okButton, strings[14]);
	}

	@Override
	public boolean handleKey(KeyEvent key) {
		switch (key.getKeyCode()) {
		case KeyEvent.VK_CONTROL:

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
	
	public static void setFlag(int i) {
		flag = i;
	}
	
	public static int getFlag() {
		return flag;
	}
	
	public static int flagOffset() {
		return (getFlag() == 0) ? 117 : 0;
	}
}
