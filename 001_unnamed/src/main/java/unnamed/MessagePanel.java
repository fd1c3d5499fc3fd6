/*
 * A Swing view for a plain message entry of kind MESSAGE. The constructor builds its widgets on a
 * separate inner panel, and applyState returns that panel, not this object. Layout constraints and
 * default texts come from a static string table filled when the class loads. Clicks on the action
 * button go to a listener made by the WidgetFactory. Title and message changes call refresh, which
 * hands off to that factory, while the items list and selected index are plain state managed
 * through the MessageView methods.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class MessagePanel extends JPanel implements MessageView{

	private static final long serialVersionUID = 2703316629242484504L;
	private JPanel panel;
	private JTextArea messageArea;
	private List<String> items;
	private WidgetFactory presenter;
	private JButton actionButton;
	private JLabel titleLabel;
	private JPanel innerPanel;
	/**
	 * A value of -1 means no entry is chosen, and getMessageIndex reports any negative value as
	 * -1, so setMessageIndex(-7) then reads back -1.
	 */
	private int selectedIndex = -1;
	private static final MessageKind type = MessageKind.MESSAGE;
	
	/**
	 * The static block below fills this table once, and the constructor, setTitle and applyState
	 * read it by fixed index.
	 */
	private static final String[] strs;
	
	// Decodes the string table
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int position = -1;
		int key = 122;
		boolean secondPart = false;
		// Each pass takes the chunk just after position, XORs its chars, interns the result and
		// reads the next chunk's length from the char right after it. When the data runs out, the
		// loop switches once to a second data string with key 74 and a first length of 7, and
		// stops after that second string.
		while (true) {
			position++;
			if (data.isEmpty()) break;
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 76;
					break;
				default:
					mask = 31;
					break;
				}
				// The mask cycles through seven values by char index, so char 9 uses 9 % 7 = 2,
				// mask 40, and is XORed with 122 ^ 40 = 82.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 7;
			position = -1;
			key = 74;
			secondPart = true;
		}
		strs = decoded;
	}
	
	public MessagePanel(WidgetFactory presenter) {
		items = new ArrayList<>();
		// The items list starts with one entry, and the title label starts with a default text
		// from the table.
		this.titleLabel = new JLabel(strs[12]);
		this.presenter = presenter;
		this.items.add(strs[2]);
		panel = new JPanel();
        panel.setLayout(new MigLayout("", strs[5], strs[0]));
        innerPanel = new JPanel();
        panel.add(innerPanel, strs[3]);
        innerPanel.setLayout(new MigLayout("", strs[7], strs[11]));
		
        Component horizontalGlue = Box.createHorizontalGlue();
		
		Box horizontalBox = Box.createHorizontalBox();
		innerPanel.add(horizontalBox, strs[13]);
		
		horizontalBox.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		horizontalBox.add(titleLabel);
		horizontalBox.add(horizontalGlue);
		
		actionButton = new JButton("");
		innerPanel.add(actionButton, strs[8]);
		// The factory builds the listener for this view, so a click tells it which view was
		// pressed.
		actionButton.addActionListener(presenter.createListener(this));
		
		messageArea = new JTextArea();
		messageArea.setWrapStyleWord(true);
		panel.add(messageArea, strs[4]);
		messageArea.setLineWrap(true);
		messageArea.setText(strs[10]);
		messageArea.setOpaque(false);
		panel.validate();
	}
	
	@Override
	public void setMessageIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public int getMessageIndex() {
		if(this.selectedIndex < 0){
			return -1;
		}
		return this.selectedIndex;
		
	}

	@Override
	public MessageKind getType() {
		return type;
	}

	@Override
	public void setMessage(String message) {
		// The size cap is set before the new text, so the wrapped text is laid out within the
		// UiConstants limit.
		messageArea.setMaximumSize(UiConstants.maxMessageSize);
		messageArea.setText(message);
		refresh();
	}
	
	@Override
	public void setTitle(String title){
		// Titles longer than 40 chars keep only chars 0 to 39, plus a suffix from the table, so a
		// 50-char title shows its first 40 chars and the suffix.
		if(title.length() > 40){
			title = title.substring(0, 40) + strs[1];
		}
		titleLabel.setText(title);
		refresh();
	}
	
	@Override
	public String getTitle(){
		return titleLabel.getText();
	}
	
	@Override
	public JPanel applyState(ViewKind mode) {

		// HOVER clears the button's text and icon, LIST sets a size-16 icon from IconLoader, and
		// any other mode leaves the button unchanged.
		switch (mode) {
		case HOVER:
			getIconButton().setText("");
			getIconButton().setIcon(null);
			break;
		case LIST:
			getIconButton().setText("");
			getIconButton().setIcon(IconLoader.load(strs[6], strs[9], 16));
			break;
		default:
			break;
		}
		// Every mode sets the raised bevel with a 1/5/0/5 padding and left alignment on the inner
		// panel that is returned.
		panel.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 5, 0, 5)));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		getPreferredSize();
		return panel;
	}
	
	@Override
	public void refresh(){
		
		// This only delegates, so any repainting depends on the factory's refresh.
		presenter.refresh();
	}
	
	@Override
	public AbstractButton getIconButton() {
		return actionButton;
	}

	@Override
	public List<String> getItems() {
		// The live list is returned, so a caller's changes show up here.
		return items;
	}

	@Override
	public void addItem(String item) {
		items.add(item);
	}

	@Override
	public void addItems(String[] items) {
		for(String item : items){
			this.items.add(item);
		}
	}

	@Override
	public void removeItem(String item) {
		// List.remove drops only the first equal entry, so duplicates stay.
		this.items.remove(item);
	}

	@Override
	public void removeItems(String[] items) {
		for(String item : items){
			this.items.remove(item);
		}
	}

	@Override
	public void notifyPresenter() {
		presenter.detach(this);
	}

	@Override
	public void setDetails(String details, String caption) {		
	}

	@Override
	public Accessory getAccessory() {
		// There is never an accessory, so callers get null.
		return null;
	}
}
