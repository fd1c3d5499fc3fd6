/*
 * Builds the main window: a content pane laid out by MigLayout holding one button, and a menu bar
 * with one menu and one item, while main schedules a StartupTask to start things. Every caption
 * and constraint comes from the static string table, which class initialisation fills before any
 * constructor can run.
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

public class MainFrame4 extends JFrame {

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // invokeLater queues the startup task on the Swing event dispatch thread, where components
        // are meant to be created.
        EventQueue.invokeLater(new StartupTask());
    }

    private JPanel contentPanel;

    /**
     * Create the frame.
     */
    public MainFrame4() {
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBounds(100, 100, 689, 497);
        contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPanel);
        // MigLayout takes layout, column and row constraints in that order, so entry 4 sets the
        // columns and entry 0 sets the rows.
        contentPanel.setLayout(new MigLayout("", strings[4], strings[0]));
        
        JButton btnNewButton = new JButton(strings[2]);
        contentPanel.add(btnNewButton, strings[3]);
        
        new RoundedToolTip();
        
        JMenuBar menuBar = new JMenuBar();
        JMenu mnNewMenu = new JMenu(strings[1]);
        mnNewMenu.addMenuListener(new MainMenuListener(this));
        menuBar.add(mnNewMenu);
        
        // Unlike the other captions, this item's text is looked up through Messages, using a table
        // entry as the key.
        JMenuItem mntmNewMenuItem = new JMenuItem(Messages.getString(strings[5]));
        mntmNewMenuItem.setEnabled(true);
        mnNewMenu.add(mntmNewMenuItem);
        
        setJMenuBar(menuBar);
    }

    /**
     * Six entries, assigned exactly once by the static block below; the constructor reads them by
     * index.
     */
    private static final String[] strings;

	static {
		// Decodes the string table: two encoded chunks, each split into length-prefixed parts
		String[] data = new String[6];
		int dataIndex = 0;
		String chunk = "";
		int chunkLength = chunk.length();
		char partLength = 7;
		int index = -1;
		int keyStart = 111;
		boolean secondChunk = false;
		// Each pass cuts one part of partLength characters starting at index and masks each
		// character with keyStart XOR a key value picked by the character's position modulo 7. The
		// unmasked part becomes the next table entry.
		while (true) {
			index++;
			if (chunk.isEmpty()) { strings = data; break; }
			char[] chars = chunk.substring(index, index + partLength).toCharArray();
			int charIndex = 0;
			do {
				int keyByte;
				switch (charIndex % 7) {
					case 0 -> keyByte = 76;
					case 1 -> keyByte = 75;
					case 2 -> keyByte = 54;
					case 3 -> keyByte = 10;
					case 4 -> keyByte = 11;
					case 5 -> keyByte = 110;
					default -> keyByte = 73;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (keyStart ^ keyByte));
				charIndex++;
			} while (charIndex < chars.length);
			data[dataIndex++] = new String(chars).intern();
			index += partLength;
			// After the part, index points at a length character: if it is still inside the chunk,
			// its code sets the next part's length, and the index++ at the top of the loop steps
			// past it.
			if (index < chunkLength) {
				partLength = chunk.charAt(index);
				continue;
			}
			// The second chunk ending stops the loop; after the first one, the state is reset with
			// its own part length and key start.
			if (secondChunk) {
				strings = data;
				break;
			}
			// reset for next block
			chunk = "";
			chunkLength = chunk.length();
			partLength = 7;
			index = -1;
			keyStart = 112;
			secondChunk = true;
		}
    }
}
