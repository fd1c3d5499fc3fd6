/*
 * Builds a modal dialog that lists one row per item id, each followed by a separator, inside a
 * vertically scrolling pane with a close button below it. The constructors store the ids and then
 * lay out the dialog, which builds the scroll pane. That step turns each id into an ItemRow
 * through Config2.lookup, in list order. Size and position follow the owner window when there is
 * one, with fixed fallbacks otherwise.
 */
package unnamed;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class ItemListDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Ids to show, in display order; must be set before createItemsPane runs, since it iterates
	 * this list.
	 */
	private List<String> items;

	/**
	 * Layout constraints, title and button text used by the layout code, indexed by position.
	 */
	private static final String[] strings;

	// decodes the encoded string table in two blocks
	static {
		// Each piece of data is XORed char by char with seed ^ key, where key cycles through seven
		// values by index modulo 7. The char after a piece gives the next piece's length, and the
		// loop restarts once on a second block with its own seed and length.
		String[] table = new String[11];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 6;
		int pos = -1;
		int seed = 22;
		boolean lastBlock = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 72;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 86;
					break;
				case 4:
					key = 112;
					break;
				case 5:
					key = 22;
					break;
				default:
					key = 71;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			} while (i < chars.length);
			table[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 2;
			pos = -1;
			seed = 95;
			lastBlock = true;
		}
		strings = table;
	}

	/**
	 * Wraps the varargs ids in a fixed-size list backed by the array and delegates to the list
	 * constructor.
	 */
	public ItemListDialog(final JFrame owner, final Config2 cfg, final String... ids) {
		this(owner, cfg, Arrays.asList(ids));
	}

	public ItemListDialog(final JFrame owner, final Config2 cfg, final List<String> ids) {
		super(owner, ModalityType.APPLICATION_MODAL);
		boolean flag = DebugFlags2.getFlag();
		// Stored before layoutComponents, because the items pane is built from this list.
		items = ids;
		layoutComponents(cfg);
		if(Diagnostics.getHook() != null) {
			DebugFlags2.setFlag(!flag);
		}
	}

	private void layoutComponents(Config2 config) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		boolean compact = DebugFlags2.isCompact();

		setTitle(strings[8]);
		getContentPane().setLayout(new MigLayout("", strings[0], strings[6]));

		setResizable(false);
		// With an owner, the dialog starts at the owner's corner, capped at half its size, e.g.
		// 800x600 gives 400x300. Unless compact, it then falls through to the fixed 100,100
		// position and 512x512 cap.
		placement: {
			if (getParent() != null) {
				setBounds(getParent().getX(), getParent().getY(), 356, 356);
				setMaximumSize(new Dimension(getParent().getWidth() / 2, getParent().getHeight() / 2));
				if (compact) {
					break placement;
				}
			}
			setBounds(100, 100, 356, 356);
			setMaximumSize(new Dimension(512, 512));
		}

		getContentPane().add(createItemsPane(config), strings[1]);

		JButton btnClose = new JButton(strings[2]);
		btnClose.addActionListener(event -> dispose());
		getContentPane().add(btnClose, strings[4]);

		// Sizes the dialog to its contents after both components are added.
		pack();
	}

	private JScrollPane createItemsPane(Config2 config) {
		JPanel lowerPanel = new JPanel();
		boolean flag = DebugFlags2.getFlag();

		StringBuilder primary = new StringBuilder();
		primary.append(strings[9]);
		// The row spec gets one entry per item on top of the leading entry, so the grid grows with
		// the list.
		for (int i = 0; i < items.size(); i++) {
			primary.append(strings[5]);
		}

		lowerPanel.setLayout(new MigLayout("", strings[7], primary.toString()));
		int x = 0;

		Iterator<String> iterator = items.iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			ItemRow public_row = new ItemRow(config.lookup(id));
			// Rows take even grid indices and separators odd ones; two items give row 0, separator
			// 1, row 2, separator 3.
			lowerPanel.add(public_row, String.format(strings[10], x));
			x++;
			lowerPanel.add(new JSeparator(), String.format(strings[3], x));
			x++;
		}

		JScrollPane scrollPane = new JScrollPane(lowerPanel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// With an owner, the pane is capped at its width and half its height and returned at once
		// unless the flag is set; otherwise the 356x356 cap applies.
		if (getParent() != null) {
			scrollPane.setMaximumSize(new Dimension(getParent().getWidth(), getParent().getHeight() / 2));
			if (!flag) {
				return scrollPane;
			}
		}
		scrollPane.setMaximumSize(new Dimension(356, 356));

		return scrollPane;
	}
}
