/*
 * Swing panel that shows one notification with a title header, a wrapping message area, an icon
 * button and a second action button. The Notifier2 passed to the constructor supplies the icon
 * button's listener, receives the panel in onAction and is asked to re-lay out whenever setMessage
 * or setTitle calls refresh. applyState switches the icon button between hover and list looks,
 * reading flags that the constructor may place in FlowState. The panel also keeps a list of string
 * items seeded with two entries, and its captions, constraints and resource paths come from the
 * static table s.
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

@SuppressWarnings("unused")
public class ActionMessagePanel extends JPanel implements Notice {
	private static final long								serialVersionUID	= -6785104035489165107L;
	private Notifier2										presenter;
	/**
	 * Stays at -1 until setIndex is called.
	 */
	private int												index				= -1;
	private JLabel											titleLabel;
	private JTextArea										messageArea;
	private final static NotificationType					messageType			= NotificationType.MESSAGEWITHACTION;
	private JButton											actionButton;
	private ActionMessagePanel								self;
	private JButton											iconButton;
	/**
	 * Entries may repeat; each removal deletes only the first equal entry.
	 */
	private List<String>									items				= new ArrayList<>();
	private JPanel											headerPanel;
	private static final String[]							s;

	static {
		// Decodes the packed string table
		String[] table = new String[19];
		// readStrings returns the next free slot, so the second call appends its entries after
		// those of the first call.
		int count = readStrings("", 6, 85, table, 0);
		readStrings("", 18, 100, table, count);
		s = table;
	}

	/**
	 * @wbp.parser.constructor
	 */
	public ActionMessagePanel(final Notifier2 notificationCtrl) {
		setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		this.presenter = notificationCtrl;
		self = this;
		items.add(s[7]);
		items.add(s[16]);
		setLayout(new MigLayout("", s[10], s[14]));
		headerPanel = new JPanel();
		headerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		headerPanel.setOpaque(false);
		add(headerPanel, s[6]);
		headerPanel.setLayout(new MigLayout(s[11], s[17], s[0]));
		titleLabel = new JLabel(s[1]);
		titleLabel.setFont(new Font(s[5], Font.BOLD, 11));
		headerPanel.add(titleLabel, s[4]);
		iconButton = new JButton("");
		add(iconButton, s[12]);
		iconButton.addActionListener(notificationCtrl.createListener(this));
		messageArea = new JTextArea();
		// Minimum width is fixed at 150 pixels, while the height is read from the panel's size at
		// this point in construction, before any layout has run.
		messageArea.setMinimumSize(new Dimension(150, (int) self.getSize().getHeight()));
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setText(s[18]);
		messageArea.setOpaque(false);
		add(messageArea, s[8]);
		actionButton = new JButton("");
		actionButton.addActionListener(e -> {});
		actionButton.setIcon(new ImageIcon(ActionMessagePanel.class.getResource(s[9])));
		actionButton.setSelectedIcon(new ImageIcon(ActionMessagePanel.class.getResource(s[13])));
		add(actionButton, s[2]);
		// When an AppContext exists, FlowState gets a three-element array, which makes applyState
		// stop after clearing the icon in HOVER mode.
		if (AppContext.current() != null) {
			FlowState.set(new int[3]);
		}
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getIndex() {
		// Any negative index, for example after setIndex(-5), is reported as -1.
		if (index < 0) { return -1; }
		return index;
	}

	@Override
	public NotificationType getType() {
		return messageType;
	}

	@Override
	public void setMessage(String message) {
		messageArea.setText(message);
		refresh();
	}

	@Override
	public void setTitle(String title) {
		// The title passes through TextUtils.truncate with a limit of 25 and is shown in upper
		// case, so getTitle returns this altered text, not the argument.
		String shortTitle = TextUtils.truncate(title, 25);
		titleLabel.setText(shortTitle.toUpperCase());
		refresh();
	}

	@Override
	public String getTitle() {
		return titleLabel.getText();
	}

	public void addActionListener(ActionListener abstractAction) {
		// Wraps the caller's listener so that the event it receives reports this panel, not the
		// action button, as its source.
		ActionListener newListener = event -> {
			event.setSource(this);
			abstractAction.actionPerformed(event);
		};
		actionButton.addActionListener(newListener);
	}

	@Override
	public JPanel applyState(DisplayMode mode) {
		int[] flags = FlowState.get();
		switch (mode) {
			case HOVER:
				getIconButton().setText("");
				getIconButton().setIcon(null);
				// With flags present, HOVER leaves the icon button blank; with null flags it falls
				// through into LIST and loads the list icon.
				if (flags != null) { break; }
			case LIST:
				getIconButton().setText("");
				getIconButton().setIcon(IconLoader.load(s[3], s[15], 16));
				break;
		}
		getPreferredSize();
		return self;
	}

	@Override
	public void refresh() {
		// The message area is revalidated and repainted first so its new text size is in place
		// before presenter.refreshLayout runs.
		messageArea.revalidate();
		messageArea.repaint();
		presenter.refreshLayout();
		repaint();
	}

	@Override
	public AbstractButton getIconButton() {
		return iconButton;
	}

	public AbstractButton getActionButton() {
		return actionButton;
	}

	public void setActionTooltip(String tip) {
		actionButton.setToolTipText(tip);
	}

	public void setActionText(String string) {
		actionButton.setText(string);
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
	public void addItem(String s) {
		items.add(s);
	}

	@Override
	public void addItems(String[] ss) {
		for (String in : ss) {
			items.add(in);
		}
	}

	@Override
	public void removeItem(String s) {
		items.remove(s);
	}

	@Override
	public void removeItems(String[] ss) {
		for (String in : ss) {
			items.remove(in);
		}
	}

	@Override
	public void onAction() {
		presenter.handleAction(this);
	}

	@Override
	public void update(final String property, final String value) {
	}

	@Override
	@Nullable
	public DataSource getExtra() {
		// This panel type carries no extra data source.
		return null;
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// Pins the preferred size to the value computed after layout, so it is kept as an
		// explicitly set size.
		setPreferredSize(getPreferredSize());
	}

	// Splits length-prefixed chunks out of data and decodes each one into table
	private static int readStrings(String data, int chunk, int key, String[] table, int count) {
		int pos = -1;
		do {
			pos++;
			table[count++] = decode(data.substring(pos, pos + chunk), key);
			pos += chunk;
			if (pos < data.length()) {
				chunk = data.charAt(pos);
			}
		} while (pos < data.length());
		return count;
	}

	/**
	 * XORs each character with the key combined with a mask picked by the character's position
	 * modulo 7, so the masks repeat every seven characters; position 8, for instance, uses the
	 * case 1 mask. The results are interned.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 54;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 101;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
