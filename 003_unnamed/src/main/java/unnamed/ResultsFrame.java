/*
 * Builds a Swing window that lists one layer's children in a table, one row per child, with a
 * cancel and a close button that both only hide the window. The title, column headers, button
 * texts and MigLayout constraints all come from the static LABELS table. That table is filled once
 * at class load by cutting packed text into length-prefixed chunks and passing each chunk through
 * decode. The constructor reads the layer's children once, so the rows do not follow later changes
 * to the layer.
 */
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

public class ResultsFrame extends JFrame implements KeyHandler, MouseListener {

	private JPanel contentPanel;
	private JTextField searchField;
	private JTable table;
	private Project project = null;
	private Layer layer = null;
	private DefaultTableModel tableModel;
	private HashMap<String, Item> itemsByName;
	private HashMap<String, Layer> layersByName;

	public static void main(String[] args) {
		// Creating the window is scheduled on the Swing event dispatch thread rather than done on
		// the calling thread.
		EventQueue.invokeLater(new LauncherTask());
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/**
	 * @return the itemsByName
	 */
	public HashMap<String, Item> getItemsByName() {
		// Returns the live map instance, so callers see and share the same entries. Both maps
		// start empty in the constructor.
		return itemsByName;
	}

	/**
	 * @return the layersByName
	 */
	public HashMap<String, Layer> getLayersByName() {
		return layersByName;
	}

	/**
	 * @return the records of the project
	 */
	public List<Directory> getRecords() {
		return project.t();
	}

	/**
	 * Create the frame.
	 */
	public ResultsFrame(Project project, Layer layer) {
		int offset = getOffset();
		itemsByName = new HashMap<>();
		layersByName = new HashMap<>();
		String[] labels = LABELS;
		// Indexes into LABELS must stay below 23, the size fixed in the static block.
		setTitle(labels[14]);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", labels[7], labels[18]));
		// The listener gets the project argument directly, because the project field is only
		// assigned a few lines further down.
		addWindowFocusListener(new FocusHandler(this, project));
		JPanel filterLayout = new JPanel();
		contentPanel.add(filterLayout, labels[17]);
		filterLayout.setLayout(new MigLayout("", labels[11], labels[9]));
		this.project = project;
		this.layer = layer;

		JLabel layerLabel = new JLabel(layer.c());
		filterLayout.add(layerLabel, labels[20]);

		JScrollPane tableScrollPane = new JScrollPane();
		contentPanel.add(tableScrollPane, labels[6]);
		
		// This border replaces the EmptyBorder set earlier on the same panel.
		contentPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), "", TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		Object[] columns = new Object[] {
				labels[8], labels[13], labels[10], 
				labels[0], labels[15], labels[2], labels[12], labels[3]
		};
		// The model starts with no data, and the loop below appends the rows in the order the
		// layer's children are iterated.
		tableModel = new SampleTableModel(this, null, columns);
		table = new SampleTable(this, tableModel);

		Iterator<Child> iter = layer.n().iterator();
		while (iter.hasNext()) {
			Child item = iter.next();
			int i = item.a();
			double sx = item.q().x;
			double sy = item.q().y;
			double sz = item.q().z;
			// The angle is converted from radians to degrees; for example π/2 becomes 90.0.
			double angle = item.e() * 180.0 / Math.PI;
			String name = item.d();
			long duration = item.k();
			String comments = item.o();
			Object[] values = new Object[] { i, sx, sy, sz, angle, name, SwingFormUtils.formatDuration(duration), comments };
			tableModel.addRow(values);
		}

		tableScrollPane.setViewportView(table);
		
		table.addMouseListener(new TableMouseHandler(this));

		JPanel buttonsLayout = new JPanel();
		contentPanel.add(buttonsLayout, labels[1]);
		
		JButton cancelButton = new JButton(labels[16]);
		// Both buttons hide the frame rather than dispose it, so the same window and its rows can
		// be shown again.
		cancelButton.addActionListener(l -> ResultsFrame.this.setVisible(false));
		buttonsLayout.setLayout(new MigLayout("", labels[4], labels[22]));
		buttonsLayout.add(cancelButton, labels[21]);

		JButton closeButton = new JButton(labels[5]);
		closeButton.addActionListener(l -> ResultsFrame.this.setVisible(false));
		buttonsLayout.add(closeButton, labels[19]);
	}

	/* (non-Javadoc)
	 * @see unnamed.KeyHandler#consumeKey(java.awt.event.KeyEvent)
	 */
	@Override
	public boolean consumeKey(KeyEvent e) {
		switch(e.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			break;
		}
		// Returns true for every key code, so callers treat every key as consumed.
		return true;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * @return the initValue
	 */
	public static int getInitValue() {
		return initValue;
	}

	/**
	 * @param initValue the initValue to set
	 */
	public static void setInitValue(int initValue) {
		ResultsFrame.initValue = initValue;
	}

	/**
	 * This field holds 0 until the static block runs, and that block sets it to 0x42.
	 */
	private static int initValue;

	public static int getOffset() {
		// After class load this returns 0 unless setInitValue(0) has been called, in which case it
		// returns 0x75.
		if(getInitValue() == 0) {
			return 0x75;
		}
		return 0;
	}

	private static final String[] LABELS;

	static {
		String[] labels = new String[23];
		int count = 0;
		// This runs during class initialisation, before any constructor can call getOffset.
		setInitValue(0x42);

		// each chunk after the first is preceded by a char holding its length
		String packed = "";
		int packedLength = packed.length();
		// The first chunk has no length char in front of it, so its length is given here as 13.
		// The second loop starts its first chunk with 25 instead.
		int chunkLength = '\r';
		int pos = -1;
		while (true) {
			pos++;
			if (packed.isEmpty()) break;
			labels[count++] = decode(packed.substring(pos, pos + chunkLength), 17);
			// This skips over the chunk just read, so pos lands on the length char of the next
			// chunk; the loop ends once that passes the end of the text.
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}

		packed = "";
		packedLength = packed.length();
		chunkLength = '\u0019';
		pos = -1;
		while (true) {
			pos++;
			// The second packed text is decoded with key 126 rather than 17, so its chunks give
			// different labels from the same mask cycle.
			labels[count++] = decode(packed.substring(pos, pos + chunkLength), 126);
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		LABELS = labels;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 104;
				break;
			case 1:
				mask = 78;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 70;
				break;
			case 4:
				mask = 95;
				break;
			case 5:
				mask = 51;
				break;
			default:
				mask = 101;
				break;
			}
			// Each char is XORed with key ^ mask, and the mask cycles through seven values by
			// index mod 7. For example, with key 17 at index 8, 8 mod 7 is 1, so mask is 78 and
			// the char is XORed with 17 ^ 78 = 95. Applying the same key again restores the input.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// Interning makes equal decoded labels share a single String instance.
		return new String(chars).intern();
	}
}
