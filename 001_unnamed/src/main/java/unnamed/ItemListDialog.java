package unnamed;

import java.awt.Dialog;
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

/**
 * Shows a dialog with an item that corresponds to each {@link String} in the
 * input array
 */
public class ItemListDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private List<String> items;

	/**
	 * Constructor that handles array items by forwarding on to the list
	 * version.
	 * 
	 * @param ui
	 *            Client frame
	 * @param helper
	 *            Source of the item data
	 * @param items
	 *            List of strings to display
	 */
	public ItemListDialog(JFrame ui, LicenceSettings helper, String... items) {
		this(ui, helper, Arrays.asList(items));
	}

	/**
	 * Builds the dialog for the given list of strings
	 * 
	 * @param ui
	 *            Client frame
	 * @param helper
	 *            Source of the item data
	 * @param items
	 *            List of strings to display
	 */
	public ItemListDialog(JFrame ui, LicenceSettings helper, List<String> items) {
		super(ui, Dialog.ModalityType.APPLICATION_MODAL);

		boolean v = FlagStore.isEnabled();
		this.items = items;
		buildContent(helper);

		if (Diagnostics.current() != null) {
			FlagStore.setEnabled(!v);
		}
	}

	/**
	 * Construct the contents for the window. Fill a scroll panel with items in
	 * the list, as well as a button to close the window
	 * 
	 * @param commands
	 *            source of the item data
	 */
	private void buildContent(LicenceSettings commands) {
		boolean b = FlagStore.isActive();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(strings[10]);
		getContentPane().setLayout(new MigLayout("", strings[0], strings[6]));
		setResizable(false);

		if(getParent() != null) {
			setBounds(getParent().getX(), getParent().getY(), 356, 356);
			setMaximumSize(new Dimension(getParent().getWidth() / 2, getParent().getHeight() / 2));
		}
		if (getParent() == null || !b) {
			setBounds(100, 100, 356, 356);
			setMaximumSize(new Dimension(512, 512));
		}
		
		JScrollPane scrollPane = createItemPane(commands);
		getContentPane().add(scrollPane, strings[9]);

		var okButton = new JButton(strings[8]);
		okButton.addActionListener(e -> dispose());
		getContentPane().add(okButton, strings[5]);

		pack();
	}

	/**
	 * Append items to a scroll panel. For each item append an item row, as
	 * well as a separator to differentiate items
	 * 
	 * @param commands
	 *            source of the item data
	 * @return JScrollPane to add
	 */
	private JScrollPane createItemPane(LicenceSettings commands) {
		JPanel panel = new JPanel();
		StringBuilder layoutConstraints = new StringBuilder();
		boolean b = FlagStore.isEnabled();

		// Row constraints: a leading entry, then one per item
		layoutConstraints.append(strings[2]);

		if (!b) {
			for (int i = 0; i < items.size(); i++) {
				layoutConstraints.append(strings[4]);
			}

			panel.setLayout(new MigLayout("", strings[3], layoutConstraints.toString()));

			// Populate the display item list, each item followed by a separator
			int count = 0;
			for (String item : items) {
				ItemRow itemPanel = new ItemRow(commands.findLicense(item));
				panel.add(itemPanel, String.format(strings[1], count++));
				panel.add(new JSeparator(), String.format(strings[7], count++));
			}

			// Put the contents in a scroll pane, make it pretty, and allocate
			// space
			JScrollPane scrollPane = new JScrollPane(panel);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			if (getParent() != null) {
				scrollPane.setMaximumSize(new Dimension(getParent().getWidth(), getParent().getHeight() / 2));
			} else {
				scrollPane.setMaximumSize(new Dimension(356, 356));
			}
			return scrollPane;
		}

		int i = 0;
		while (i < items.size()) {
			layoutConstraints.append(strings[4]);
			i++;
		}

		panel.setLayout(new MigLayout("", strings[3], layoutConstraints.toString()));

		// Populate the display item list, each item followed by a separator
		int count = 0;
		Iterator<String> iterator = items.iterator();
		while (iterator.hasNext()) {
			String item = iterator.next();
			ItemRow itemPanel = new ItemRow(commands.findLicense(item));
			panel.add(itemPanel, String.format(strings[1], count++));
			panel.add(new JSeparator(), String.format(strings[7], count++));
		}

		// Put the contents in a scroll pane, make it pretty, and allocate
		// space
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		if (getParent() != null) {
			scrollPane.setMaximumSize(new Dimension(getParent().getWidth(), getParent().getHeight() / 2));
		}
		scrollPane.setMaximumSize(new Dimension(356, 356));
		return scrollPane;
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[11];
		int count = decodeStrings("", 6, 103, decoded, 0);
		decodeStrings("", 12, 52, decoded, count);
		strings = decoded;
	}

	// Each segment holds encoded entries, each after its length character; the first length is passed in
	private static int decodeStrings(String data, int firstLength, int key, String[] out, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			if (data.isEmpty()) return index;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 43;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 85;
						break;
					case 5:
						mask = 12;
						break;
					default:
						mask = 27;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return index;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
}
