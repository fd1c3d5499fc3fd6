/*
 * Builds a Swing form on MigLayout with five parts: a toolbar of toggle buttons and a check box,
 * an etched block of latitude, longitude, filter, note and name inputs, a row showing one position
 * value, a single-selection table in a scroll pane, and a closing row of labels. Most label texts,
 * layout constraints and icon arguments are read by index from the static `texts` array. That
 * array is filled by the static initializer, which runs before any constructor call, so every
 * lookup in the constructor sees the finished table.
 */
package unnamed;

import geometry.Position2;
import geometry.Point32;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class CoordinatePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField filterField;
	private JTextField nameField;
	private JTextField latitudeField;
	/**
	 * Always refers to this panel. The constructor sets it and passes the same reference to the
	 * table model.
	 */
	unnamed.CoordinatePanel root;
	/**
	 * Assigned 400 at the end of the static initializer.
	 */
	private static int count;
	/**
	 * Create the panel.
	 */
	public CoordinatePanel() {
		// Fetched before any component is built. It is only tested after the whole layout is done.
		GuardToken[] guardTokens = FlowGuard.current();
		unnamed.CoordinatePanel temp = this;
		this.root = temp;
		// MigLayout takes layout, column and row constraints in that order. Every nested panel
		// below follows the same three-argument pattern.
		setLayout(new MigLayout(texts[31], texts[28], texts[51]));
		
		JPanel toolbar = new JPanel();
		add(toolbar, texts[34]);
		toolbar.setLayout(new MigLayout(texts[5], texts[0], texts[80]));
		
		JPanel panel = new JPanel();
		toolbar.add(panel, texts[58]);
		
		JToggleButton toggleButton = new JToggleButton("");
		panel.add(toggleButton);
		
		JPanel panel_1 = new JPanel();
		toolbar.add(panel_1, texts[23]);
		panel_1.setLayout(new MigLayout("", texts[24], texts[40]));
		
		JToggleButton btnLocate = new JToggleButton("");
		
		panel_1.add(btnLocate, texts[35]);
		
		JToggleButton btnMap = new JToggleButton("");
		panel_1.add(btnMap, texts[1]);
		
		JToggleButton btnOutlines = new JToggleButton("");
		panel_1.add(btnOutlines, texts[8]);
		
		JButton btnCog = new JButton("");
		
		panel_1.add(btnCog, texts[37]);
		
		final JCheckBox chckbxNewCheckBox = new JCheckBox(texts[41]);
		toolbar.add(chckbxNewCheckBox, texts[76]);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(panel_2, texts[16]);
		panel_2.setLayout(new MigLayout("", texts[7], texts[70]));
		
		JPanel pLatitude = new JPanel();
		panel_2.add(pLatitude, texts[6]);
		pLatitude.setLayout(new MigLayout(texts[5], texts[78], texts[14]));
		
		JLabel lblNewLabel_1 = new JLabel(texts[21]);
		pLatitude.add(lblNewLabel_1, texts[29]);
		
		latitudeField = new JTextField();
		latitudeField.setColumns(10);
		pLatitude.add(latitudeField, texts[60]);
		
		JPanel pLongitude = new JPanel();
		panel_2.add(pLongitude, texts[38]);
		pLongitude.setLayout(new MigLayout(texts[5], texts[61], texts[25]));
		
		JLabel label = new JLabel(texts[36]);
		
		pLongitude.add(label, texts[47]);
		
		longitudeField = new JTextField();
		longitudeField.setColumns(10);
		pLongitude.add(longitudeField, texts[17]);
		
		JPanel filter = new JPanel();
		panel_2.add(filter, texts[33]);
		filter.setLayout(new MigLayout(texts[5], texts[61], texts[26]));
		
		JPanel pFilter = new JPanel();
		filter.add(pFilter, texts[18]);
		pFilter.setLayout(new MigLayout(texts[5], texts[10], texts[32]));
		
		JLabel lblNewLabel_2 = new JLabel(texts[19]);
		
		pFilter.add(lblNewLabel_2, texts[57]);
		
		JToggleButton tglbtnNewToggleButton = new JToggleButton("");

		// These calls clear the margin, border, focus ring and content area so only the icon
		// shows. setSelectedIcon swaps to the second icon while the button is pressed.
		pFilter.add(tglbtnNewToggleButton, texts[81]);
		tglbtnNewToggleButton.setHorizontalTextPosition(SwingConstants.LEFT);
		tglbtnNewToggleButton.setHorizontalAlignment(SwingConstants.RIGHT);
		tglbtnNewToggleButton.setMargin(new Insets(0, 0, 0, 0));
		tglbtnNewToggleButton.setBorderPainted(false);
		tglbtnNewToggleButton.setFocusPainted(false);
		tglbtnNewToggleButton.setContentAreaFilled(false);
		tglbtnNewToggleButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		tglbtnNewToggleButton.setIcon(IconLoader.load(texts[75], texts[54], 16));
		tglbtnNewToggleButton.setSelectedIcon(IconLoader.load(texts[22], texts[56], 16));
		
		filterField = new JTextField();
		filter.add(filterField, texts[30]);
		filterField.setColumns(10);
		
		final JPanel pNote = new JPanel();
		panel_2.add(pNote, texts[73]);
		pNote.setLayout(new MigLayout(texts[5], texts[61], texts[48]));
		
		JPanel pNotetoggle = new JPanel();
		pNote.add(pNotetoggle, texts[18]);
		pNotetoggle.setLayout(new MigLayout(texts[5], texts[65], texts[45]));
		
		JLabel lblWaypointNotes = new JLabel(texts[9]);
		lblWaypointNotes.setHorizontalAlignment(SwingConstants.LEFT);
		pNotetoggle.add(lblWaypointNotes, texts[82]);
		
		// Styled like the filter toggle, so both read as bare icons beside their labels.
		JToggleButton tglToggle = new JToggleButton("");
		pNotetoggle.add(tglToggle, texts[55]);
		tglToggle.setMargin(new Insets(0, 0, 0, 0));
		tglToggle.setHorizontalTextPosition(SwingConstants.LEFT);
		tglToggle.setHorizontalAlignment(SwingConstants.RIGHT);
		tglToggle.setFocusPainted(false);
		tglToggle.setContentAreaFilled(false);
		tglToggle.setBorderPainted(false);
		tglToggle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		tglToggle.setIcon(IconLoader.load(texts[22], texts[46], 16));
		tglToggle.setSelectedIcon(IconLoader.load(texts[22], texts[20], 16));
		
		JTextArea textArea = new JTextArea();
		textArea.setText(texts[63]);
		textArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		pNote.add(textArea, texts[30]);
		
		JPanel pName = new JPanel();
		panel_2.add(pName, texts[52]);
		pName.setLayout(new MigLayout(texts[5], texts[61], texts[62]));
		
		JLabel lblNewLabel_6 = new JLabel(texts[67]);
		pName.add(lblNewLabel_6, texts[4]);
		
		nameField = new JTextField();
		nameField.setColumns(10);
		pName.add(nameField, texts[39]);
		
		JButton btnNewButton = new JButton(texts[72]);
		
		pName.add(btnNewButton, texts[11]);
		
		JPanel panel_6 = new JPanel();
		add(panel_6, texts[64]);
		panel_6.setLayout(new MigLayout("", texts[61], texts[25] ));
		
		JLabel lblNewLabel_3 = new JLabel(texts[15]);
		panel_6.add(lblNewLabel_3, texts[69]);

		// The field is added before a value is set, then given a sample three-coordinate point so
		// the row has content at startup.
		ValueField currentField  = new ValueField(Messages.defaultFormat,false, AlignmentMode.POSITION3, EnabledState.ENABLED, null);
		panel_6.add(currentField, texts[30]);
		currentField.setValue((Position2) new Point32(500480.123, 600879.345, 7000.678));
		
		JPanel panel_5 = new JPanel();
		add(panel_5, texts[43]);
		panel_5.setLayout(new MigLayout("", texts[7], texts[7]));
		
		JScrollPane scrollPane = new JScrollPane();
		panel_5.add(scrollPane, texts[18]);
		
		table = new JTable();
		// Single selection combined with cell selection limits the user to one selected cell at a
		// time.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(SystemColor.controlLtHighlight);
		table.setBorder(null);
		table.setCellSelectionEnabled(true);
		// The model receives this panel plus four empty rows of five cells, with headers from
		// `texts`. The column settings below assume exactly these five columns.
		table.setModel(new ResultTableModel2(temp,
			new Object[][] {
					{null, null, null, null, ""},
					{null, null, null, null, null},
					{null, null, null, null, null},
					{null, null, null, null, null}
			},
			new String[] {
					texts[3], texts[44], texts[27], texts[59], texts[77]
			}
		));
		// Equal preferred, minimum and maximum widths pin column 0 at 25. Column 4 may range from
		// 25 to 40 but cannot be resized by the user, and column 3 keeps the table defaults.
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(0).setMinWidth(25);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setMinWidth(60);
		table.getColumnModel().getColumn(4).setResizable(false);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);
		table.getColumnModel().getColumn(4).setMinWidth(25);
		table.getColumnModel().getColumn(4).setMaxWidth(40);
		scrollPane.setViewportView(table);
		
		JPanel panel_4 = new JPanel();
		add(panel_4, texts[49]);
		panel_4.setLayout(new MigLayout("", texts[66], texts[2]));
		
		JLabel lblNewLabel_4 = new JLabel(texts[71]);
		panel_4.add(lblNewLabel_4, texts[69]);
		
		JLabel lblNewLabel_5 = new JLabel(texts[79]);
		panel_4.add(lblNewLabel_5, texts[12]);
		
		JLabel lblNewLabel_7 = new JLabel(texts[74]);
		panel_4.add(lblNewLabel_7, texts[53]);
		
		JLabel lblNewLabel_8 = new JLabel(texts[68]);
		panel_4.add(lblNewLabel_8, texts[13]);
		
		JLabel lblNewLabel_9 = new JLabel(texts[50]);
		panel_4.add(lblNewLabel_9, texts[42]);
		
		// Runs the guard check only when a token array was obtained at the start, after every
		// component is in place.
		if (guardTokens != null) {
			GuardToken.check(new int[2]);
		}
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Schedules the launcher on the Swing event thread instead of running it on the main
		// thread.
		EventQueue.invokeLater(new unnamed.AppLauncher());
	}

	
	/**
	 * Instance fields are null before the constructor body runs, so declaring these after main
	 * still lets the constructor assign them.
	 */
	private JTable table;
	private JTextField longitudeField;
	
	
	/**
	 * Assigned exactly once, from the static initializer.
	 */
	private static final String[] texts;
	
	// Decodes the string table: chunks prefixed by their length, XOR-ed with a key and a 7-value mask.
	static {
		// Holds 83 entries, which matches the highest index used above, 82. Decoding more chunks
		// than this would overflow the array.
		String[] decoded = new String[83];
		int index = 0;
		String source = "";
		int length = source.length();
		// Length of the first chunk, which has no prefix. Later lengths are read from the
		// character right after each chunk.
		char chunkLength = '\n';
		int start = -1;
		int key = 118;
		boolean lastPart = false;
		while (true) {
			// Skips the length character before each chunk. For the first chunk this moves start
			// from -1 to 0.
			start++;
			if (source.isEmpty()) break;
			// Each chunk must hold at least one character, because the do-while below touches
			// chars[0] before testing the length.
			char[] chars = source.substring(start, start + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask repeats every seven characters and is combined with the part's key. For
				// example, j = 8 gives 8 % 7 = 1, so mask 53, and with key 118 the XOR value is
				// 118 ^ 53 = 67.
				switch (j % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 19;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			// Interning makes equal decoded texts share one String instance.
			decoded[index++] = new String(chars).intern();
			start += chunkLength;
			// If characters remain, the one at start is the next chunk's length. The start++ at
			// the loop top then steps past it.
			if (start < length) {
				chunkLength = source.charAt(start);
				continue;
			}
			// lastPart limits decoding to two encoded strings. The second pass ends the loop once
			// its characters run out.
			if (lastPart) {
				break;
			}
			// the rest of the table comes from a second encoded string with its own key
			source = "";
			length = source.length();
			// The second part starts with its own first-chunk length of 35 and key 75. start is
			// reset to -1 so the increment lands on index 0.
			chunkLength = '#';
			start = -1;
			key = 75;
			lastPart = true;
		}
		// Published only after both parts are decoded, so `texts` never holds a partially filled
		// reference.
		texts = decoded;
		count = 400;
	}
}
