/*
 * Builds a modal dialog that asks how to handle a file that already exists at its destination,
 * offering skip, replace, skip all, replace all or cancel. Each button stores its ConflictChoice
 * in result and disposes the dialog. The caller then reads the choice through getResult once the
 * modal wait ends. All captions, fonts, layout constraints and icon names come from the static
 * strings table, which is filled when the class loads.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ConflictDialog extends JDialog {
	private final JPanel panel = new JPanel();
	private JLabel messageLabel;
	/**
	 * Starts as NOTHING, so closing the window or pressing Escape without using a button leaves
	 * NOTHING rather than null.
	 */
	ConflictChoice result = ConflictChoice.NOTHING;

	/**
	 * Works only after construction, because messageLabel is created in initialize; the new text
	 * is formatted from the file name alone.
	 */
	public void setMessage(String fileName, String destination) {
		this.messageLabel.setText(Messages.format(strings[19], fileName));
	}
	
	/**
	 * Meaningful only after the dialog has been disposed; while it is still open this returns
	 * NOTHING.
	 */
	public ConflictChoice getResult() {
		return this.result;
	}

	/**
	 * Create the dialog.
	 */
	public ConflictDialog(Frame parent, String fileName, String destination) {
		// Passing true makes the dialog modal, so showing it blocks the caller until dispose is
		// called.
		super(parent, "", true);
		initialize(fileName, destination);
	}

	/**
	 * As a field initializer this runs after super() but before the constructor body, so
	 * escapeAction is already set when initialize registers it. Sending WINDOW_CLOSING routes
	 * Escape through the same close handling as the title-bar button.
	 */
	ActionListener escapeAction = (e) -> {
		this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)); 
	};

	/**
	 * Initialize the contents of the dialog.
	 */
	public void initialize(String fileName, String destination) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// A WHEN_FOCUSED binding fires only while the root pane itself holds keyboard focus.
		this.getRootPane().registerKeyboardAction(escapeAction, keyStroke, JComponent.WHEN_FOCUSED);
		
		this.setType(Type.UTILITY);
		int runtimeFlag = RuntimeFlag.get();
		this.setModalityType(ModalityType.APPLICATION_MODAL);
		// Disposing on close ends the modal wait, which lets the blocked caller continue.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle(Messages.format(strings[7]));
		this.setModal(true);
		// The pack call at the end of initialize replaces this size with the preferred size, and
		// the position stays at 100,100.
		this.setBounds(100, 100, 447, 357);
		this.getContentPane().setLayout(new BorderLayout());
		this.panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.panel, strings[15]);

		this.panel.setLayout(new MigLayout("", strings[13], strings[31]));

		messageLabel = new JLabel(Messages.format(strings[2], fileName, destination));
		messageLabel.setFont(new Font(strings[14], Font.BOLD, 11));
		this.panel.add(messageLabel, strings[4]);

		JLabel lblWhatPickedQuestion = new JLabel(Messages.format(strings[0]));
		this.panel.add(lblWhatPickedQuestion, strings[35]);

		// SKIP BUTTON
		JLabel lblSkipFile = new JLabel(Messages.format(strings[25]));
		lblSkipFile.setFont(new Font(strings[27], Font.BOLD, 11));
		this.panel.add(lblSkipFile, strings[24]);

		JButton skipButton = new JButton(Messages.format(strings[5]));
		skipButton.setHorizontalAlignment(SwingConstants.LEFT);
		skipButton.setIcon(IconLoader.load(strings[36], strings[10], 32));
		this.panel.add(skipButton, strings[11]);

		// Every choice button follows this pattern: set result first, then dispose, so the choice
		// is in place before the caller resumes.
		skipButton.addActionListener((e) -> {
			this.result = ConflictChoice.SKIP;
			this.dispose();
		});

		// REPLACE BUTTON
		JButton replaceButton = new JButton(Messages.format(strings[3]));
		replaceButton.setHorizontalAlignment(SwingConstants.LEFT);
		replaceButton.setIcon(IconLoader.load(strings[16], strings[12], 32));
		this.panel.add(replaceButton, strings[20]);
		replaceButton.addActionListener((e) -> {
			result = ConflictChoice.REPLACE;
			this.dispose();
		});

		// SKIP ALL
		JLabel lblSkipAll = new JLabel(Messages.format(strings[34]));
		lblSkipAll.setFont(new Font(strings[27], Font.BOLD, 11));
		this.panel.add(lblSkipAll, strings[6]);

		JButton SkipAllButton = new JButton(Messages.format(strings[17]));
		SkipAllButton.setHorizontalAlignment(SwingConstants.LEFT);
		SkipAllButton.setIcon(IconLoader.load(strings[16], strings[28], 32));
		this.panel.add(SkipAllButton, strings[18]);
		SkipAllButton.addActionListener((e) -> {
			result = ConflictChoice.SKIPALL;
			this.dispose();
		});

		JButton ReplaceAllButton = new JButton(Messages.format(strings[1]));
		ReplaceAllButton.setHorizontalAlignment(SwingConstants.LEFT);
		ReplaceAllButton.setIcon(IconLoader.load(strings[16], strings[21], 32));
		this.panel.add(ReplaceAllButton, strings[29]);
		ReplaceAllButton.addActionListener((e) -> {
			result = ConflictChoice.REPLACEALL;
			this.dispose();
		});

		JPanel buttonPanel = new JPanel();
		this.getContentPane().add(buttonPanel, strings[23]);

		// Cancel / Close BUTTON
		JButton cancelButton = new JButton(Messages.format(strings[32]));
		cancelButton.setIcon(IconLoader.load(strings[30], strings[9], 32));
		cancelButton.addActionListener((e) -> {
			result = ConflictChoice.CANCEL;
			this.dispose();
		});
		buttonPanel.setLayout(new MigLayout("", strings[26], strings[8]));
		cancelButton.setActionCommand(strings[22]);
		buttonPanel.add(cancelButton, strings[33]);

		this.addWindowListener(new DialogCloseListener(this));
		// Sizes the dialog to fit all the components added above, so it must come after the last
		// add.
		this.pack();
		if (runtimeFlag == 0) {
			FlagHandler.handle(new int[1]);
		}
	}


	/**
	 * Every strings[n] above is a fixed index into this table, so reordering its entries changes
	 * which text, constraint or icon each call receives.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[37];
		int index = 0;
		String packed = "";
		int length = packed.length();
		// The first chunk's length is the char code of '$', which is 36.
		int chunkLength = '$';
		int position = -1;
		int seed = 59;
		boolean secondPart = false;
		// Decodes the packed string table: every chunk after the first is preceded by its
		// length, and each char is XOR-masked with the seed and a 7-step key.
		while (true) {
			position++;
			if (packed.isEmpty()) break;
			char[] values = packed.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 43;
					break;
				}
				// For example, at i = 8 the step is 8 % 7 = 1, so mask is 54 and the char is XORed
				// with 59 ^ 54 = 13.
				values[i] = (char) (values[i] ^ (seed ^ mask));
				i++;
			} while (i < values.length);
			decoded[index++] = new String(values).intern();
			position += chunkLength;
			if (position < length) {
				// The char just after a chunk holds the next chunk's length. The position++ at the
				// top of the loop then skips that char, so after a 36-char chunk at 0 the length
				// is read at 36 and the next chunk starts at 37.
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Switches to the second packed part with its own first length of 8 and seed 34. The
			// secondPart flag stops the loop once that part is used up.
			packed = "";
			length = packed.length();
			chunkLength = '\b';
			position = -1;
			seed = 34;
			secondPart = true;
		}
		strings = decoded;
	}
}
