package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class TextDialog extends JDialog
{
	public static final Dimension collapsedSize = new Dimension(350, 100);
	public static final Dimension expandedSize = new Dimension(350, 250);

	public static final Dimension compactSize = new Dimension(350, 100);
	public static final Dimension maximumSize = new Dimension(800, 600);
	public static final Dimension preferredSize = new Dimension(350, 80);

	private JScrollPane scrollPane;
	private JTextArea textArea;
	ActionListener closeListener = new ActionListener()
	{
		// called when esc. pressed
		public void actionPerformed(ActionEvent e)
		{
			setVisible(false);
		}
	};

	private final static String[] labels;

	// decodes the string table
	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0004';
		int pos = -1;
		decoding:
		while (true)
		{
			int key = 93;
			pos++;
			if (encoded.isEmpty()) { labels = decoded; break; }
			String part = encoded.substring(pos, pos + partLength);
			int mode = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				int index = 0;
				// each character is XORed with the key and a seven-entry table
				do
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 91;
							break;
						case 1:
							mask = 75;
							break;
						case 2:
							mask = 13;
							break;
						case 3:
							mask = 1;
							break;
						case 4:
							mask = 68;
							break;
						case 5:
							mask = 91;
							break;
						default:
							mask = 99;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
				while (index < chars.length);
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < encodedLength)
						{
							partLength = encoded.charAt(pos);
							break;
						}
						labels = decoded;
						break decoding;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < encodedLength)
						{
							partLength = encoded.charAt(pos);
							continue decoding;
						}
						encoded = "";
						encodedLength = encoded.length();
						partLength = '\u0005';
						pos = -1;
						break;
				}
				key = 106;
				pos++;
				part = encoded.substring(pos, pos + partLength);
				mode = 0;
			}
		}
	}

	public TextDialog(String title, String text, String detailText, Window owner)
	{
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		String[] flags = ProgressDialog3.getFlags();
		if (owner != null) setLocationRelativeTo(owner);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(closeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setMinimumSize(collapsedSize);

		setTitle(title);

		JTextArea textArea0 = new JTextArea();
		textArea0.setEditable(false);
		if (text != null)
		{
			textArea0.setText(text);
			if (flags == null)
			{
				textArea0.setText("");
			}
		}
		else
		{
			textArea0.setText("");
		}

		JButton okButton = new JButton(labels[12]);
		JButton detailButton = new JButton(labels[10]);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(detailButton);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(textArea0, labels[3]);
		mainPanel.add(buttonPanel, labels[8]);

		getContentPane().add(mainPanel, labels[11]);

		scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, labels[9]);

		textArea = new JTextArea();
		textArea.setEditable(false);

		if (detailText != null)
		{
			textArea.setText(detailText);
			if (flags == null)
			{
				textArea.setText("");
			}
		}
		else
		{
			textArea.setText("");
		}
		scrollPane.setViewportView(textArea);
		scrollPane.setVisible(false);

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				TextDialog.this.setVisible(false);
			}
		});
		buttonPanel.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				okButton.doClick();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// toggles the detail text
		detailButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				String[] flags = ProgressDialog3.getFlags();
				boolean collapsed = false;
				if (scrollPane.isVisible())
				{
					scrollPane.setVisible(false);
					detailButton.setText(labels[5]);
					setMinimumSize(compactSize);
					collapsed = flags != null;
				}
				if (!collapsed)
				{
					scrollPane.setVisible(true);
					detailButton.setText(labels[2]);
					setMinimumSize(expandedSize);
					setMaximumSize(maximumSize);
				}
				setPreferredSize(preferredSize);
				revalidate();
				repaint();
				pack();
			}
		});
		resetCaret();
	}


	// scrolls the detail text back to the top
	public void resetCaret()
	{
		textArea.setCaretPosition(0);
	}

	public void saveText(String baseName)
	{
		// Get path
		Path path = AppPaths2.getInstance().getDataPath();

		Date date = new java.util.Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(labels[6]);
		String dateString = simpleDateFormat.format(date);
		dateString = dateString.replace("", "");
		dateString = dateString.replace("", "");
		String fileName = baseName + "" + dateString + FileSuffix.SAVED_TEXT.getSuffix();
		try (PrintWriter saveWriter = new PrintWriter(
				new FileWriter(path.getParent().resolve(fileName).toFile(), true)))
		{
			saveWriter.println(textArea.getText());
			saveWriter.flush();
		}
		catch (IOException e1)
		{
			AppLog.logger.error(labels[4] + e1.getMessage());
			AppLog.logger.error(AppLog.stackTrace(e1));
		}
	}


	public static void main(String[] args)
	{
		TextDialog aboutBox = new TextDialog(labels[0], labels[1], labels[7], null);
		aboutBox.setVisible(true);
	}


}
