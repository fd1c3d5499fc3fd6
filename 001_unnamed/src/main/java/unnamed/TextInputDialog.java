package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * dialog with text prompt and text entry input field
 */
public class TextInputDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyHandler {

	/** modal dialog */
	JOptionPane 			optionPane         = null;
	/** text to uniquely identify the OK button */
	private String 			okText             = null;
	/** modal decision status output */
	private boolean 		confirmed          = false;
	
	/** prompt text entry field */
	JTextField 				inputField         = null;
	/** label for prompt text field */
	private JLabel 			messageLabel       = null;
	
	/** option pane holding the dialog content */
	public JOptionPane getOptionPane() {
		return optionPane;
	}

	/** decision status */
	public boolean isConfirmed() {
		return confirmed;
	}

	/** user response to prompt text */
	public String getInputText() {
		return inputField.getText();
	}
	
	/**
	* constructs modal exclusion text dialog
	* @param owner dialog owning window
	* @param parent component whose size places the dialog
	* @param initialText seed text for text entry field
	* @param title dialog window title bar
	* @param message text prompt phrase
	*/
	public TextInputDialog(Window owner, Component parent, String initialText, String title, String message) {
		
		// ensure modal exclusion
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);	
		
		setResizable(false);
		setTitle(title);

		// constrain bounds to use parent size
		Dimension screenSize = parent != null ? parent.getSize() : new Dimension(0,0);
		if (screenSize != null)
			setLocationRelativeTo(parent);
		setBounds(screenSize.width / 2, screenSize.height / 2, 300, 170);
	
		// set up laid out content panel
		JPanel myPanel = new JPanel();
		myPanel.setLayout(new MigLayout("",texts[3],texts[2]));

		// prompt field
		messageLabel = new JLabel(message);
		myPanel.add(messageLabel,texts[4]);

		// define text entry field
		inputField = new JTextField(15);
		inputField.setText(String.valueOf(initialText));
		inputField.selectAll();
		myPanel.add(inputField,texts[6]);

		// option buttons, the first one confirms
		okText = Messages.get(texts[0]);
		Object[] choices = { okText, Messages.get(texts[5]) };

		BufferedImage customIcon = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		optionPane = new JOptionPane(myPanel,
									JOptionPane.WARNING_MESSAGE,
									JOptionPane.DEFAULT_OPTION,
									new ImageIcon(customIcon), 
									choices, 
									choices[0]);
	
		setContentPane(optionPane);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		addWindowListener(new WindowCloseHandler(this));
		addComponentListener(new ComponentMoveHandler(this));
		
		optionPane.addPropertyChangeListener(this);

		if (owner != null)
	        this.setLocationRelativeTo(owner);		
	}
	
	/** no action handling */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
	/** records the decision and hides the dialog when the option pane value changes */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();

		// want value changes to Option pane exclusively
		if (isVisible() && (e.getSource() == optionPane)){
			if (texts[1].equals(propertyName) || texts[7].equals(propertyName)) {
				Object response = optionPane.getValue();
				if (response instanceof String) {
					String decision = (String)response;
					if (okText.equals(decision)) {
						confirmed = true;
					}
				}
				Application.getInstance().unregister(this);
				setVisible(false);
			}
		}
	}
	
	/** registers with the event bus while shown, unregisters when hidden */
	@Override
	public void setVisible(boolean visible) {
		String[] tokens = ProgressDialog3.getActiveTokens();
		if (visible) {
			Application.getInstance().register(this);

			if (tokens == null) {
				Application.getInstance().unregister(this);
			}
		}
		else {
			Application.getInstance().unregister(this);
		}			
		super.setVisible(visible);
	}

	/**
	 * KeyHandler interface - handled as events raised from other objects
	 * @param e key event raised in another object
	 */
	@Override
	public boolean acceptKey(KeyEvent e) {
		return true;
	}

	/** encoded resource keys */
	private static final String[] texts;
	static{
		String[] decoded = new String[8];
		int count = 0;
		String[] blobs = { "", "" };
		char[] firstLengths = { '\u0010', '\r' };
		int[] seeds = { 38, 57 };
		int[] key = { 62, 108, 10, 23, 63, 1, 35 };
		for (int blob = 0; blob < blobs.length; blob++) {
			String data = blobs[blob];
			int length = data.length();
			char partLength = firstLengths[blob];
			int start = 0;
			while (true) {
				if (data.isEmpty()) break;
				char[] chars = data.substring(start, start + partLength).toCharArray();
				int index = 0;
				// single characters are decoded before the bound is checked
				boolean checked = chars.length > 1;
				while (!checked || index < chars.length) {
					chars[index] = (char) (chars[index] ^ (seeds[blob] ^ key[index % 7]));
					index++;
					checked = true;
				}
				decoded[count++] = new String(chars).intern();
				start += partLength;
				if (start >= length) {
					break;
				}
				partLength = data.charAt(start);
				start++;
			}
		}
		texts = decoded;
	}


}
