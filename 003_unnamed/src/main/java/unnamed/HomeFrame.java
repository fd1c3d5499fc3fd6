/*
 * Builds the main window, a panel under MigLayout with one button plus a menu bar holding one menu
 * and one item; every text and layout constraint comes from the static labels table. The table is
 * filled once when the class loads, which always finishes before any constructor reads it.
 */
package unnamed;

import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class HomeFrame extends JFrame {

	private JPanel contentPanel;

	public static void main(String[] args) {
		// Swing components must be built on the event dispatch thread, so startup is queued there.
		EventQueue.invokeLater(new AppLauncher());
	}

	public HomeFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 689, 497);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", labels[1], labels[5]));

		JButton btnNewButton = new JButton(labels[0]);
		contentPanel.add(btnNewButton, labels[4]);

		new SettingsInitializer();
		
		JMenuBar menuBar = new JMenuBar();
		JMenu mnNewMenu = new JMenu(labels[2]);
		// The listener is handed this frame.
		mnNewMenu.addMenuListener(new MenuOpenListener(this));
		menuBar.add(mnNewMenu);
		JMenuItem mntmNewMenuItem = new JMenuItem(Messages2.f(labels[3]));
		mntmNewMenuItem.setEnabled(true);
		mnNewMenu.add(mntmNewMenuItem);
		setJMenuBar(menuBar);
	}

	private static final String[] labels;
	// Decodes the obfuscated string table used by this frame.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 18;
		boolean lastPart = false;
		// Runs at most two passes over two data segments with different keys; lastPart stops it
		// after the second.
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0 -> mask = 120;
				case 1 -> mask = 33;
				case 2 -> mask = 24;
				case 3 -> mask = 45;
				case 4 -> mask = 12;
				case 5 -> mask = 50;
				default -> mask = 1;
				}
				// Each character is XORed with the key combined with a mask that cycles every
				// seven positions.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				// The character just after each chunk gives the next chunk's length.
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\r';
			pos = -1;
			key = 17;
			lastPart = true;
		}
		labels = decoded;
	}
}
