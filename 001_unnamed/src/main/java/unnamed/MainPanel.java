package unnamed;

import geometry.Polyline;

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

public class MainPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField firstField;
	private JTextField secondField;
	private JTextField thirdField;
	
	MainPanel selfRef;
	private JTextField fourthField;
	private JTable table;

	public MainPanel() {
		selfRef = this;
		setLayout(new MigLayout(md[29], md[50], md[40]));
		
		Diagnostics[] registered;
		
		/** Modes panel
		 */
		{
		JPanel modesPanel = new JPanel();
		add(modesPanel, md[25]);
		modesPanel.setLayout(new MigLayout(md[81],
				   md[54],
				   md[45]));
		{
			JPanel inspectionModePanel = new JPanel();
			modesPanel.add(inspectionModePanel, md[69]);
			{
			JToggleButton inspection = new JToggleButton("");
			inspectionModePanel.add(inspection);
			}
			
			
			JPanel placementModePanel = new JPanel();
			modesPanel.add(placementModePanel, md[58]);
			placementModePanel.setLayout(new MigLayout("",
					md[20],
					md[31]
					));
			{
			JToggleButton action = new JToggleButton("");
			placementModePanel.add(action, md[68]);
			}
			
			{
			JToggleButton lookAround = new JToggleButton("");
			placementModePanel.add(lookAround, md[62]);
			}
			
			JToggleButton diagnostics = new JToggleButton("");
			registered = ThemeRegistry.getDiagnostics();
			placementModePanel.add(diagnostics, md[17]);
			
			{
			JButton placementButton = new JButton("");
			placementModePanel.add(placementButton, md[14]);
			}
			
			{
			JCheckBox modeCheckBox = new JCheckBox(md[57]);
			modesPanel.add(modeCheckBox, md[74]);
			}
		}
		}
		
		/** Reports panel
		 */
		{
		JPanel reportsPanel = new JPanel();
		reportsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(reportsPanel, md[15]);
		
		reportsPanel.setLayout(new MigLayout("", md[18],
				md[39]));
		{
		JPanel estimatePanel = new JPanel();
		reportsPanel.add(estimatePanel, md[56]);
		estimatePanel.setLayout(new MigLayout(md[81],
				md[52],
				md[35]));
		
		{
		JLabel estimateLabel = new JLabel(md[55]);
		estimatePanel.add(estimateLabel, md[73]);
		}
		{
			thirdField = new JTextField();
			thirdField.setColumns(10);
			estimatePanel.add(thirdField, md[3]);
			}
		}
		
		{
		JPanel geodOrderPanel = new JPanel();
		reportsPanel.add(geodOrderPanel, md[44]);
		geodOrderPanel.setLayout(new MigLayout(md[81],
				md[16],
				md[9]));
		{
		JLabel orderLabel = new JLabel(md[53]);
		geodOrderPanel.add(orderLabel, md[37]);
		}
		
		{
		fourthField = new JTextField();
		fourthField.setColumns(10);
		geodOrderPanel.add(fourthField, md[72]);
		}
		
		}
		
		{
		JPanel goalPanel = new JPanel();
		reportsPanel.add(goalPanel, md[24]);
		goalPanel.setLayout(new MigLayout(md[81],
				md[16],
				md[76]));
		{
		JPanel panel = new JPanel();
		goalPanel.add(panel, md[77]);
		panel.setLayout(new MigLayout(md[81],
				md[63],
				md[60]));
		{
		JLabel goalLabel = new JLabel(md[28]);
		panel.add(goalLabel, md[0]);
		}
		
		{
		final JToggleButton indefBtn = new JToggleButton("");
		panel.add(indefBtn, md[66]);
		
		indefBtn.setHorizontalTextPosition(SwingConstants.LEFT);
		indefBtn.setHorizontalAlignment(SwingConstants.RIGHT);
		indefBtn.setMargin(new Insets(0, 0, 0, 0));
		indefBtn.setBorderPainted(false);
		indefBtn.setFocusPainted(false);
		indefBtn.setContentAreaFilled(false);
		indefBtn.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0) );
		indefBtn.setIcon(IconLoader.load(md[30], md[61], 16));
		indefBtn.setSelectedIcon(IconLoader.load(md[42], md[12], 16));
		}
		}
		
		firstField = new JTextField();
		goalPanel.add(firstField, md[32]);
		firstField.setColumns(10);
		}
		
		{
		JPanel exprPanel = new JPanel();
		reportsPanel.add(exprPanel, md[5]);
		exprPanel.setLayout(new MigLayout(md[81],
				md[16],
				md[70]));
		{
		JPanel panel = new JPanel();
		exprPanel.add(panel, md[77]);
		panel.setLayout(new MigLayout(md[81],
				md[33],
				md[48]));
		{
		JLabel exprLabel = new JLabel(md[46]);
		exprLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(exprLabel, md[7]);
		}
		{
		final JToggleButton modeBtn = new JToggleButton("");
		panel.add(modeBtn, md[64]);
		
		modeBtn.setMargin(new Insets(0, 0, 0, 0));
		modeBtn.setHorizontalTextPosition(SwingConstants.LEFT);
		modeBtn.setHorizontalAlignment(SwingConstants.RIGHT);
		modeBtn.setFocusPainted(false);
		modeBtn.setContentAreaFilled(false);
		modeBtn.setBorderPainted(false);
		modeBtn.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0) );
		modeBtn.setIcon(IconLoader.load(md[42], md[65], 16));
		modeBtn.setSelectedIcon(IconLoader.load(md[42], md[78], 16));
		}
		}
		
		
		JTextArea textArea = new JTextArea();
		
		{
		textArea.setText(md[43]);
		textArea.setBorder( BorderFactory.createLineBorder(Color.GRAY) );
		exprPanel.add(textArea, md[32]);
		}
		
		}
		
		{
		JPanel travPanel = new JPanel();
		reportsPanel.add(travPanel, md[13]);
		travPanel.setLayout(new MigLayout(md[81],
				md[16],
				md[2]));
		{
		JLabel travLabel = new JLabel(md[19]);
		travPanel.add(travLabel, md[22]);
		}
		
		{
		secondField = new JTextField();
		secondField.setColumns(10);
		travPanel.add(secondField, md[79]);
		}
		
		{
		JButton travButton = new JButton(md[26]);
		travPanel.add(travButton, md[4]);
		}
		
		}
		}
		
		/** Target position
		 */
		{
		JPanel targetPanel = new JPanel();
		add(targetPanel, md[47]);
		targetPanel.setLayout(new MigLayout("", md[16], md[9]));
		{
		JLabel targetLabel = new JLabel(md[27]);
		targetPanel.add(targetLabel, md[36]);
		}
		{
		StyledComboBox point32Field = new StyledComboBox(Messages.DEFAULT, false, FieldKind.POSITION3,
				AccessState.ENABLED, null);
		targetPanel.add(point32Field, md[32]);
		point32Field.setPosition(new geometry.Point32(500480.123, 600879.345, 7000.678));
		
		}
		}
		
		/** Results table
		 */
		{
		JPanel resultsPanel = new JPanel();
		add(resultsPanel, md[21]);
		resultsPanel.setLayout(new MigLayout("", md[18],
				md[18]));
		{
		JScrollPane scrollPane = new JScrollPane();
		resultsPanel.add(scrollPane, md[77]);
		{
		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(SystemColor.controlLtHighlight);
		table.setBorder( null );
		table.setCellSelectionEnabled(true);
		table.setModel(new ResultTableModel(selfRef, new Object[][] {
				{null, null, null, null, ""},
				{null, null, null, null, null},
				{null, null, null, null, null},
				{null, null, null, null, null}},
			new String[] {	md[23], md[38], md[34], md[10], md[82]}));
		{
			table.getColumnModel().getColumn(0).setPreferredWidth(25);
			table.getColumnModel().getColumn(0).setMinWidth(25);
			table.getColumnModel().getColumn(0).setMaxWidth(25);
		}
		{
			table.getColumnModel().getColumn(1).setPreferredWidth(60);
		}
		{
			table.getColumnModel().getColumn(2).setPreferredWidth(150);
			table.getColumnModel().getColumn(2).setMinWidth(60);
		}
		{
			table.getColumnModel().getColumn(4).setResizable(false);
			table.getColumnModel().getColumn(4).setPreferredWidth(40);
			table.getColumnModel().getColumn(4).setMinWidth(25);
			table.getColumnModel().getColumn(4).setMaxWidth(40);
		}
		}
		scrollPane.setViewportView(table);
		}
		}
		
		{
		JPanel actionPanel = new JPanel();
		add(actionPanel, md[6]);
		actionPanel.setLayout(new MigLayout("", md[59],
				md[49]));
		{
		JLabel actionLabel = new JLabel(md[11]);
		actionPanel.add(actionLabel, md[36]);
		}
		
		{
		JLabel noteLabel = new JLabel(md[75]);
		actionPanel.add(noteLabel, md[1]);
		}
		
		{
		JLabel statusLabel = new JLabel(md[8]);
		actionPanel.add(statusLabel, md[67]);
		}
		
		{
		JLabel detailLabel = new JLabel(md[71]);
		actionPanel.add(detailLabel, md[80]);
		}
		
		{
		JLabel hintLabel = new JLabel(md[51]);
		actionPanel.add(hintLabel, md[41]);
		}
		}
		
		if (registered != null) {
			Diagnostics
				.update(new int[4]);
		}
	}
	
	private static int initState;
	private static final String[] md;
	static {
		// Decodes the UI strings: two sections of length-prefixed chunks, each char XORed with a section key and a 7-step mask
		String[] decoded = new String[83];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '"';
		int pos = -1;
		int key = 35;
		boolean secondSection = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			String chunk = data.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 94;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 10;
						break;
					case 4:
						mask = 69;
						break;
					case 5:
						mask = 124;
						break;
					default:
						mask = 123;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondSection) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0005';
			pos = -1;
			key = 40;
			secondSection = true;
		}
		md = decoded;
		initState = 400;
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(new AppLauncher());
	}
	

}
