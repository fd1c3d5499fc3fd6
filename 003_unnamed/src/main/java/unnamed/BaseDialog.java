package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class BaseDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyHandler, RowContext
{
	protected JOptionPane optionPane;
	protected boolean confirmed = false;

	public JOptionPane getOptionPane()
	{
		return optionPane;
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	protected final static String optionKey;
	protected final static Messages[] options;
	private final static String[] labels;

	public abstract boolean allowsClose();

	public BaseDialog(JFrame frame, Messages title)
	{
		super(frame, true);
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setResizable(false);
		setTitle(title.toString());
	}

	public void setupDialog(final Component component1)
	{
		JPanel field = new JPanel();

		populate(component1, field);

		BufferedImage emptyImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		optionPane = new JOptionPane(field, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, new ImageIcon(emptyImage),
				options, options[0]);
		setContentPane(optionPane);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowCloseHandler(this));
		addComponentListener(new ComponentWatcher1(this));
		optionPane.addPropertyChangeListener(this);

		if (this.getOwner() != null) setLocationRelativeTo(getOwner());
	}


	protected abstract void populate(final Component component, JPanel field);

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();
		if (isVisible()
				&& (e.getSource() == optionPane)
				&& (BaseDialog.labels[3].equals(prop) || BaseDialog.labels[4].equals(prop)))
		{
			Object value = optionPane.getValue();
			if (value instanceof Messages)
			{
				Messages q = (Messages) value;
				if (BaseDialog.labels[1].equals(q.getKey()))
				{
					confirmed = true;
				}
			}

			Application.getInstance().removeKeyHandler(this);
			setVisible(false);
		}
	}

	@Override
	public boolean acceptKey(KeyEvent e)
	{
		return isVisible();
	}

	@Override
	public void setVisible(boolean visible)
	{
		String[] flags = ProgressDialog3.getFlags();
		if (visible)
		{
			Application.getInstance().addKeyHandler(this);
			if (flags == null) Application.getInstance().removeKeyHandler(this);
		}
		else
		{
			Application.getInstance().removeKeyHandler(this);
		}
		super.setVisible(visible);
	}

	@Override
	public Stream<EntrySource> items()
	{
		return Stream.of();
	}

	@Override
	public AccessState resolveAction(EntrySource action, Object source)
	{
		return AccessState.UNKNOWN;
	}

	@Override
	public String getContextName()
	{
		return labels[2];
	}

	// decodes the string table and builds the dialog options
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u000b';
		int pos = -1;
		decoding:
		while (true)
		{
			int key = 95;
			pos++;
			if (encoded.isEmpty())
			{
				labels = decoded;
				optionKey = labels[1];
				options = new Messages[] { new Messages(labels[5]), new Messages(labels[0]) };
				break;
			}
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
							mask = 56;
							break;
						case 1:
							mask = 75;
							break;
						case 2:
							mask = 48;
							break;
						case 3:
							mask = 33;
							break;
						case 4:
							mask = 115;
							break;
						case 5:
							mask = 107;
							break;
						default:
							mask = 72;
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

						optionKey = labels[1];

						options = new Messages[2];
						options[0] = new Messages(labels[5]);
						options[1] = new Messages(labels[0]);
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
						partLength = '\n';
						pos = -1;
						break;
				}
				key = 16;
				pos++;
				part = encoded.substring(pos, pos + partLength);
				mode = 0;
			}
		}
	}

}
