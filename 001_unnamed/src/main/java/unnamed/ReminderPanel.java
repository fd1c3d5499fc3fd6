/*
 * A Swing view for a message entry of kind MESSAGEWITHACTION. It lays out its title, icon button,
 * message area and action button directly on itself, and applyState returns the panel itself. Icon
 * button clicks go to a listener made by the WidgetFactory. Action button clicks go to listeners
 * added through addActionListener, which set the event source to this panel. Title and message
 * changes run refresh, which revalidates the message area, calls the factory's refresh and
 * repaints.
 */
package unnamed;

import annotations.Nullable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ReminderPanel extends JPanel implements MessageView {

	private static final long serialVersionUID = -6785104035489165107L;
	
	private WidgetFactory presenter;
	private int selectedIndex = -1;
	
	private JPanel innerPanel;
	private JLabel titleLabel;
	private JTextArea messageArea;
	
	private static final MessageKind type = MessageKind.MESSAGEWITHACTION;
	private JButton actionButton;
	/**
	 * The constructor sets this to the panel itself, and it serves both for reading the panel's
	 * size and as applyState's return value.
	 */
	private ReminderPanel self;
	
	private JButton iconButton;
	
	private List<String> items = new ArrayList<String>();
	
	private static final String[] strs;
	
	// Decodes the string table
	static {
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 35;
		int position = -1;
		int key = 83;
		// This uses the same loop shape as a two-pass table fill, with its own seven masks, a
		// first key of 83 and first length of 35, then a second key of 110 and length of 22, over
		// 19 slots.
		boolean secondPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			String chunk = data.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 122;
					break;
				}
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
			chunkLength = 22;
			position = -1;
			key = 110;
			secondPart = true;
		}
		strs = decoded;
	}
	
	public ReminderPanel(final WidgetFactory presenter) {
		setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		this.presenter = presenter;
		self = this;
		// The items list starts with two entries from the table.
		this.items.add(strs[10]);
		this.items.add(strs[8]);
		setLayout(new MigLayout("", strs[18], strs[17]));
		
		innerPanel = new JPanel();
		innerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		innerPanel.setOpaque(false);
		add(innerPanel, strs[9]);
		innerPanel.setLayout(new MigLayout(strs[15], strs[7], strs[11]));
		
		titleLabel = new JLabel(strs[5]);
		titleLabel.setFont(new Font(strs[12], Font.BOLD, 11));
		innerPanel.add(titleLabel, strs[13]);
		
		iconButton = new JButton("");
		add(iconButton, strs[3]);
		iconButton.addActionListener(presenter.createListener(this));
		
		messageArea = new JTextArea();
		// The panel is not laid out yet, so its height here is 0 and only the width of 150 sets a
		// real minimum.
		messageArea.setMinimumSize(new Dimension(150, (int)self.getSize().getHeight()));
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setText(strs[1]);
		messageArea.setOpaque(false);
		add(messageArea, strs[14]);
		
		actionButton = new JButton("");
		// This listener does nothing, so real handling comes only through addActionListener.
		actionButton.addActionListener(event -> {});
		
		actionButton.setIcon(new ImageIcon(ReminderPanel.class.getResource(strs[4])));
		actionButton.setSelectedIcon(new ImageIcon(ReminderPanel.class.getResource(strs[2])));
		add(actionButton, strs[6]);

		if(Diagnostics.getCurrent() != null){
			ControlFlags.setFlags(new int[3]);
		}
		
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
		messageArea.setText(message);
		refresh();
	}
	
	@Override
	public void setTitle(String title){
		// The title is cut to 25 chars by TextUtils and then uppercased, so getTitle returns the
		// uppercased text, not what the caller passed.
		title = TextUtils.truncate(title, 25);
		titleLabel.setText(title.toUpperCase());
		refresh();
	}
	
	@Override
	public String getTitle(){
		return titleLabel.getText();
	}
	
	public void addActionListener(ActionListener listener){
		// The source is set to this panel before forwarding, so handlers see the panel, not the
		// button. Each call adds a new wrapper, so registering the same listener twice makes it
		// run twice.
		ActionListener wrapper = e -> {
			e.setSource(this);
			listener.actionPerformed(e);
		};
		actionButton.addActionListener(wrapper);
	}

	@Override
	public JPanel applyState(ViewKind mode) {

		// HOVER clears the icon button's text and icon, and LIST sets a size-16 icon from
		// IconLoader. Unlike the plain message view, no border or alignment is changed here.
		switch (mode) {
		case HOVER:
			getIconButton().setText("");
			getIconButton().setIcon(null);
			break;
		case LIST:
			getIconButton().setText("");
			getIconButton().setIcon(IconLoader.load(strs[0], strs[16], 16));
			break;
		default:
			break;
		}
		getPreferredSize();
		return self;
	}
	
	@Override
	public void refresh(){
		// The message area is revalidated and repainted before the factory refreshes, and the
		// whole panel is repainted last.
		messageArea.revalidate();
		messageArea.repaint();
		presenter.refresh();
		this.repaint();
	}
	
	@Override
	public AbstractButton getIconButton(){
		return this.iconButton;
	}
	
	public AbstractButton getActionButton() {
		return actionButton;
	}

	public void setActionTooltip(String tooltip) {
		actionButton.setToolTipText(tooltip);
	}
	
	public void setActionText(String text) {
		actionButton.setText(text);
	}
	public void setActionContent(String text, Icon icon) {
		actionButton.setText(text);
		actionButton.setIcon(icon);
	}

	@Override
	public List<String> getItems() {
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
		// Only the first equal entry is removed.
		this.items.remove(item);
	}

	@Override
	public void removeItems(String[] items) {
		for(String item : items){
			this.items.remove(item);
		}
	}
	
	@Override
	public void doLayout(){
		super.doLayout();
		// Once a preferred size is set, Swing returns that stored value, so after the first layout
		// the preferred size stays at what this layout computed.
		setPreferredSize(getPreferredSize());
	}

	@Override
	public void notifyPresenter() {
		presenter.detach(this);
	}

	@Override
	public void setDetails(String details, String caption) {
		
	}

	@Override
	@Nullable
	public Accessory getAccessory() {
		// This always returns null, as the Nullable mark allows.
		return null;
	}
}
