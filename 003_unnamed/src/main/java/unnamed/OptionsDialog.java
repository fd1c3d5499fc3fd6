package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class OptionsDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JCheckBox	firstOptionBox; 
	private JCheckBox	secondOptionBox; 
	private JCheckBox	thirdOptionBox; 
	private JCheckBox	fourthOptionBox; 
	private JRadioButton defaultRadio;
	private JRadioButton alternateRadio;
	private int	result = JOptionPane.CANCEL_OPTION;
	private final ButtonGroup radioGroup = new ButtonGroup();
	private static final String[] STRINGS;

	static {
		// Decodes the string table: length-prefixed segments, each XOR-masked with a key and a 7-step pattern
		String[] decoded = new String[35];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '\u0006';
		int position = -1;
		int key = 67;
		boolean secondPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 127; break;
					case 1: mask = 59; break;
					case 2: mask = 68; break;
					case 3: mask = 18; break;
					case 4: mask = 104; break;
					case 5: mask = 103; break;
					default: mask = 85; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			segmentLength = '\b';
			position = -1;
			key = 115;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			OptionsDialog dialog = new OptionsDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Log.logger.error(Log.describe(e));
		}
	}
	
	public boolean isOptionSelected(String s) {
		if (s.equals(STRINGS[17]))
			return firstOptionBox.isSelected();
		if (s.equals(STRINGS[23]))
			return secondOptionBox.isSelected();
		if (s.equals(STRINGS[25]))
			return thirdOptionBox.isSelected();
		if (s.equals(STRINGS[4]))
			return fourthOptionBox.isSelected();
		return false;
	}
	public List<String> getSelectedOptions() {
		List<String> options = new ArrayList<>();
		if (isOptionSelected(STRINGS[11]))
			options.add(STRINGS[17]);
		if (isOptionSelected(STRINGS[19]))
			options.add(STRINGS[23]);
		if (isOptionSelected(STRINGS[27]))
			options.add(STRINGS[25]);
		if (isOptionSelected(STRINGS[29]))
			options.add(STRINGS[4]);
		return options;
	}
	
	public boolean isDefaultRadioSelected() {
		return defaultRadio.isSelected();
	}

	/**
	 * Create the dialog.
	 **/
	public OptionsDialog(Window owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		setLocationRelativeTo(owner);
		setTitle(Messages.format(STRINGS[22], new Object[0]));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, STRINGS[6]);
		contentPanel.setLayout(new MigLayout("", STRINGS[16], STRINGS[10]));
		

		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(new TitledBorder(null, new Messages(STRINGS[9]).toString(), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(optionsPanel, STRINGS[30]);
		optionsPanel.setLayout(new MigLayout("", STRINGS[28], STRINGS[34]));
		{
			firstOptionBox = new JCheckBox(new Messages(STRINGS[13]).toString());	
			optionsPanel.add(firstOptionBox, STRINGS[14]);

			secondOptionBox = new JCheckBox(new Messages(STRINGS[1]).toString());
			optionsPanel.add(secondOptionBox, STRINGS[33]);

			thirdOptionBox = new JCheckBox(new Messages(STRINGS[15]).toString());
			optionsPanel.add(thirdOptionBox, STRINGS[7]);
			
			fourthOptionBox = new JCheckBox(new Messages(STRINGS[8]).toString());
			optionsPanel.add(fourthOptionBox, STRINGS[7]);
		}

		JPanel radioPanel = new JPanel();
		contentPanel.add(radioPanel, STRINGS[32]);
		radioPanel.setLayout(new MigLayout("", STRINGS[2], STRINGS[31]));
		{
		defaultRadio = new JRadioButton(new Messages(STRINGS[24]).toString());
		radioGroup.add(defaultRadio);
		radioPanel.add(defaultRadio, STRINGS[20]);

		alternateRadio = new JRadioButton(new Messages(STRINGS[12]).toString());
		radioGroup.add(alternateRadio);
		radioPanel.add(alternateRadio, STRINGS[21]);
		defaultRadio.setSelected(true); //By default
		}

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, STRINGS[18]);
		{
		JButton okButton = new JButton(STRINGS[26]);
		okButton.addActionListener((ActionEvent event) -> {
			confirm();
		});
		okButton.setActionCommand(STRINGS[5]);
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		}
		{
		JButton cancelButton = new JButton(STRINGS[3]);
		cancelButton.addActionListener((ActionEvent event) -> {
			cancel();
		});
		cancelButton.setActionCommand(STRINGS[0]);
		buttonPane.add(cancelButton);
		}
		
		this.pack();
	}
	
	public int showDialog(Component parent) {
		this.setLocationRelativeTo(parent);
		this.setVisible(true);
		return result;
	}
	
	public void confirm() {
		result = JOptionPane.OK_OPTION;
		setVisible(false);
	}	
	
	public void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

}
