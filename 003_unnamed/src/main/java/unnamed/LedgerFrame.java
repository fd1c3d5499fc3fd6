package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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

public class LedgerFrame extends JFrame implements KeyHandler, MouseListener {
	private static String rootName;
	private JPanel mainPanel;
	private JTextField nameInput;
	protected JTable table;
	
	protected Account account;
	
	protected MainFrame  context;

	protected Ledger ledger;
	protected DefaultTableModel tableModel;
	protected Entry current;
	protected Keyframe keyframe;
	protected HashMap<String, Keyframe> cache = new HashMap<>();
	protected JComboBox comboBox;
	protected JTextField nameField;
	protected DateTimeDialog startPicker;
	protected DateTimeDialog endPicker;
	protected JTextField descriptionField;
	protected JPanel buttonPanel = new JPanel();
	protected JPanel inputPanel;
	protected JPanel optionsPanel;
	protected JPanel tablePanel;
	protected JScrollPane tableScroll;
	protected JPanel groupPanel;
	private JScrollPane scrollPane;
	protected JCheckBox checkBox;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new MainRunnable());
	}
	
	public Account getAccount(){
		return this.account;
	}
	
	public void setAccount(Account account){
		this.account = account;
	}
	
	public HashMap<String, Keyframe>  getCache(){
		return cache;
	}
	
	public List<Entry>  getEntries(){
		return account.getEntryList();
	}

	public LedgerFrame(String title, MainFrame  context, Keyframe keyframe){
		String rootName = getRootName();
		this.context = context;
		account = this.context.getController();
		ledger = account.getLedger();
		this.keyframe = keyframe;
		if(this.keyframe != null){
			this.current = (Entry) this.keyframe.getEntry();
		}
		setTitle(title);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		mainPanel = new JPanel();
		scrollPane = new JScrollPane(mainPanel);
		setContentPane(scrollPane);
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		mainPanel.setLayout(new MigLayout("", strings[26], strings[51]));
		if(current != null){
			startPicker = new DateTimeDialog(2, current.getTimestamp().getTime(), false);
			endPicker = new DateTimeDialog(2, current.getTimestamp().getTime(), false);
		}
		// a set root name replaces the entry-based pickers with the default ones
		if(current == null || rootName != null){
			startPicker = new DateTimeDialog(2, false);
			endPicker = new DateTimeDialog(2, false);
		}
		this.groupPanel = new JPanel();
		mainPanel.add(groupPanel, strings[72]);
		groupPanel.setLayout(new MigLayout("", strings[2], strings[53]));
		this.inputPanel = new JPanel();
		inputPanel.setLayout(new MigLayout("", strings[2], strings[40]));
		inputPanel.setBorder(new TitledBorder(new EtchedBorder(
		EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[15],
		TitledBorder.CENTER, TitledBorder.TOP, null, null));
		groupPanel.add(inputPanel, strings[20]);
		optionsPanel = new JPanel();
		optionsPanel.setLayout(new MigLayout("", strings[2], strings[40]));
		optionsPanel.setBorder(new TitledBorder(new EtchedBorder(
		EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[61],
		TitledBorder.CENTER, TitledBorder.TOP, null, null));
		groupPanel.add(optionsPanel, strings[43]);
		tablePanel = new JPanel();
		tablePanel.setLayout(new MigLayout("", strings[2], strings[40]));
		tablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
		Color.DARK_GRAY, null), strings[42], TitledBorder.CENTER, 
		TitledBorder.TOP, null, null));
		tableScroll = new JScrollPane();
		tablePanel.add(tableScroll, strings[20]);
		groupPanel.add(tablePanel, strings[57]);
		buttonPanel.setLayout(new MigLayout("", strings[8], strings[65]));
		mainPanel.add(buttonPanel, strings[62]);
		this.addWindowFocusListener(new FocusListener(this));
		this.validate();
		this.repaint(50L);
	}
	
	public void build(){
		buildPanels();
		layoutButtons();
	}
	
	protected void buildPanels(){
		buildNameRow();
		buildOptionRow();
		buildTable();
	}
	
	protected void buildNameRow(){
		JLabel nameLabel = new JLabel(strings[67]);
		inputPanel.add(nameLabel, strings[48]);
		nameField = new JTextField();
		if(this.keyframe != null)
			nameField.setText(this.keyframe.getName());
		else nameField.setText("");
		inputPanel.add(nameField, strings[41]);
		nameField.setColumns(10);
	}
	
	protected void buildOptionRow(){
		JLabel descLabel = new JLabel(strings[3]);
		optionsPanel.add(descLabel, strings[63]);
		descriptionField = new JTextField();
		descriptionField.setText("");
		optionsPanel.add(descriptionField, strings[5]);
		descriptionField.setColumns(10);
		JPanel dateBracketPanel = new JPanel();
		dateBracketPanel.setLayout(new MigLayout("", strings[2], strings[40]));
		JLabel stayedLabel = new JLabel(strings[31]);
		optionsPanel.add(stayedLabel, strings[6]);
		checkBox = new JCheckBox(strings[33], true);
		optionsPanel.add(checkBox, strings[71]);
		checkBox.addActionListener(new ToggleListener2(this, dateBracketPanel));
		
		JButton createStartButton = new JButton(strings[25]);
		createStartButton.addActionListener(event -> { startPicker.setVisible(true);});
		dateBracketPanel.add(createStartButton, strings[56]);
		JButton createEndButton = new JButton(strings[46]);
		createEndButton.addActionListener(event -> {endPicker.setVisible(true);});
		dateBracketPanel.add(createEndButton, strings[68]);
		JButton submitButton = new JButton(strings[35]);
		submitButton.addActionListener(event -> {
			String description = descriptionField.getText();
			boolean proportioned = checkBox.isSelected();
			Date startDate = startPicker.getDate();
			Date endDate = endPicker.getDate();
			long period = endDate.getTime() - startDate.getTime();
			Transaction transaction = new Transaction(""+(keyframe.getTransactions().size() + 1), 
					description, keyframe.getCalendar().getTimeInMillis(), proportioned, startDate.getTime(), endDate.getTime());
			keyframe.getTransactions().add(transaction);
			tableModel.addRow(new Object[]{
					transaction.getId(), 
					transaction.getDescription(), 
					AmountFormatter.truncate3(transaction.getAmount()), 
					DateFormatter.format(new Date(transaction.getStart()), strings[54]), 
					DateFormatter.format(new Date(transaction.getEnd()), strings[69])
			});
			
		});
		optionsPanel.add(submitButton, strings[18]);
		JSeparator nameNamesSeparator = new JSeparator();
		optionsPanel.add(nameNamesSeparator, strings[24]);
		JSeparator namesCommentsSeparator = new JSeparator();
		optionsPanel.add(namesCommentsSeparator, strings[4]);
	}
	
	protected void buildTable(){
		Object[] columnNames = createHeaders();
		tableModel = new EntryTableModel(this, null, columnNames);
		fillRows();
		table = new EntryTable(this, tableModel);
		tableScroll.setViewportView(table);
		this.addTableListeners();
	}
	
	protected void addTableListeners(){
		table.addMouseListener(new TableMouseListener(this));
	}
	
	protected void fillRows(){
		Iterator<Transaction> iterator = null;
		if(this.keyframe != null && this.keyframe.getTransactions().size() > 0){
			iterator = this.keyframe.getTransactions().iterator();
			while(iterator.hasNext()){
				Transaction entry = iterator.next();
				tableModel.addRow(new Object[]{
						entry.getId(), 
						entry.getDescription(), 
						AmountFormatter.truncate3(entry.getAmount()), 
						DateFormatter.format(new Date(entry.getStart()), strings[69]), 
						DateFormatter.format(new Date(entry.getEnd()), strings[69])
				});
			}		
		}
	}
	
	protected Object[] createHeaders(){
		Object[] columnNames = new Object[]{
				strings[50], 
				strings[17], 
				strings[13], 
				strings[0], 
				strings[16]
		};
		return columnNames;
	}
	
	protected void layoutButtons() {
		mainPanel.add(this.buttonPanel, strings[14]);
		buildButtons();
		buildSubmitButton();
	}
	
	protected void buildButtons(){
		JButton helpButton = new JButton(strings[36]);
		helpButton.addActionListener(event -> {LedgerFrame.this.setVisible(false);});
		buttonPanel.add(helpButton, strings[11]);
		JButton cancelButton = new JButton(strings[34]);
		cancelButton.addActionListener(event -> {LedgerFrame.this.setVisible(false);});
		buttonPanel.add(cancelButton, strings[9]);

	}
	
	private void buildSubmitButton(){
		Messages messages = new Messages(null, buildHelpText());
		JButton submitButton = ButtonFactory.createButton(
				null, 
				strings[70],
				strings[70], 
				strings[70], 
				strings[70], 
				strings[32], 
				null,
				
				new SubmitListener(this, ""), 
				messages,
				32);
		submitButton.setSelected(false);
		buttonPanel.add(submitButton, strings[28]);
	}
	
	public String buildHelpText(){
		String insertion = strings[66];
		String text = strings[64] + strings[44];
		if(insertion != null)
			text += strings[7]+insertion+strings[45];
		text += strings[21];
		text += strings[27];
		text += strings[60];
		text += strings[29];
		text += strings[22];
		text += strings[30];
		text += strings[37];
		text += strings[58];
		text += strings[49];
		text += strings[47];
		text += strings[10];
		text += strings[58];
		text += strings[23];
		text += strings[55];
		text += strings[38];
		text += strings[58];
		text += strings[39];
		text += strings[52];
		text += strings[58];
		text += strings[59];
		text += strings[12];
		text += strings[58];
		text += strings[19];
		text += strings[1];
		return text;
	}
	
	@Override
	public boolean handleKey(KeyEvent event){
		switch(event.getKeyCode()){
		case KeyEvent.VK_CONTROL:
		default:
		}
		return true;
	}
	
	@Override
	public void mouseClicked(MouseEvent event){
	}
	
	@Override
	public void mousePressed(MouseEvent event){
	}
	
	@Override
	public void mouseReleased(MouseEvent event){
	}
	
	@Override
	public void mouseEntered(MouseEvent event){
	}
	
	@Override
	public void mouseExited(MouseEvent event){
	}
	
	public static void setRootName(String root){
		rootName = root;
	}
	
	public static String getRootName(){
		return rootName;
	}
	
   private static final String[] strings;

   // decodes the packed string table
   static {
		String[] decoded = new String[73];
		int count = 0;
		setRootName(null);
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		outer:
		while (true) {
			int key = 85;
			position++;
			if (packed.isEmpty()) break;
			String chunk = packed.substring(position, position + chunkLength);
			int block = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int salt;
					switch (index % 7) {
					case 0:
						salt = 9;
						break;
					case 1:
						salt = 35;
						break;
					case 2:
						salt = 77;
						break;
					case 3:
						salt = 106;
						break;
					case 4:
						salt = 100;
						break;
					case 5:
						salt = 11;
						break;
					default:
						salt = 89;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += chunkLength;
				if (position < packedLength) {
					chunkLength = packed.charAt(position);
					if (block != 0) {
						continue outer;
					}
				} else if (block == 0) {
					strings = decoded;
					break outer;
				} else {
					packed = "";
					packedLength = "".length();
					chunkLength = '\u000e';
					position = -1;
				}
				key = 34;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				block = 0;
			}
		}
   }
}
