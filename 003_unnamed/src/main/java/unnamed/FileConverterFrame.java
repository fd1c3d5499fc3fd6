package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class FileConverterFrame extends JFrame 
{

	private JButton openButton;
	private JButton convertButton;
	ImageCodec workspace;
	private JScrollPane scrollPane;
	
	private static final String[] strings;

	public  FileConverterFrame() 
	{
		JPanel panel= new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		workspace = new ImageCodec();
		
		openButton = createConvertButton();
		convertButton = createOpenButton();
		
		JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
		toolbar.add(openButton);
		toolbar.add(convertButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbar,strings[7]);
		
		scrollPane = new JScrollPane(ImageCodec.log);
		getContentPane().add(scrollPane, strings[5]);
		
		this.pack();
	}
	
	private JButton createButton(final String text, final String tooltip, final ActionListener listener) {
		JButton button = new JButton(text);
		button.setToolTipText(tooltip);
		button.addActionListener(listener);
		return button;
	}
	
	private JButton createOpenButton() {
		return createButton(
				strings[0], 
				strings[1], 
				event -> runFileDialog(event, Messages.translate(strings[11]), strings[9], strings[4])
				);
	}
	
	private JButton createConvertButton() {
		return createButton(
				strings[10], 
				strings[8], 
				event -> runFileDialog(event, Messages.translate(strings[3]), strings[2], strings[13])
				);
	}
	
	private void runFileDialog(final ActionEvent event, final String title, final String dir, final String action) {
		final FileChooser fileChooser = new FileChooser();
		fileChooser.setCurrentDirectory(new File(dir));
		fileChooser.setDialogTitle(title);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setAcceptAllFileFilterUsed(false);

		if(fileChooser.showDialog(this, strings[12]) == JFileChooser.APPROVE_OPTION)
		{
			new ConvertTask(this, fileChooser, action).execute();
		}
	}

	public static void main(final String[] args) {
		Log.init(strings[6]);
		FileConverterFrame files = new FileConverterFrame();
		files.setTitle(strings[14]);
		files.setDefaultCloseOperation(EXIT_ON_CLOSE);
		files.setSize(new Dimension(500, 300));
		files.setVisible(true);
	}
	
	/* decodes the string table: each chunk is prefixed by its length and XOR-masked */
	static
	{
		final String[] decoded = new String[15];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		outer:
		for(;;)
		{
			int key = 120;
			position++;
			if (encoded.isEmpty()) break;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			for(;;)
			{
				final char[] chars = chunk.toCharArray();
				int index = 0;
				do
				{
					final int mask;
					switch(index % 7)
					{
						case 0:
							mask = 51;
							break;
						case 1:
							mask = 81;
							break;
						case 2:
							mask = 51;
							break;
						case 3:
							mask = 117;
							break;
						case 4:
							mask = 40;
							break;
						case 5:
							mask = 71;
							break;
						default:
							mask = 11;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
				while(index < chars.length);
				
				final String value = new String(chars).intern();
				if(mode == 0)
				{
					decoded[count++] = value;
					if((position += chunkLength) >= encodedLength)
					{
						strings = decoded;
						break outer;
					}
					chunkLength = encoded.charAt(position);
				}
				else
				{
					decoded[count++] = value;
					if((position += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0004';
					position = -1;
				}
				key = 120;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				mode = 0;
			}
		}
	}
}
