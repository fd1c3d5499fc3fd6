/*
 * Builds a window with a toolbar of three buttons above a scan viewer. Each button opens a file
 * chooser and routes the chosen file, by an action string, to scene loading, flat image display or
 * folder combining. Labels, dialog texts and actions come from a string table that the static
 * initializer fills when the class loads. Opening a scan first shrinks an oversized stored image
 * in place and keeps the full-size copy beside it, then hands the scan to the viewer. The display
 * field tracks whichever component fills the main area, so that component can be swapped out.
 */
package unnamed;

import pointcloud.Buffer;
import pointcloud.CacheSlot;
import pointcloud.Canvas;
import pointcloud.ColorSpace;
import pointcloud.LoadMode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class  ImageViewerFrame extends JFrame
{
	private BufferedImage image;
	private ViewerPanel viewer;

	private JButton loadButton;
	private JButton saveButton;
	private JButton exportButton;
	
	/**
	 * Component currently added as the main content; it starts as the viewer and loadImage
	 * replaces it.
	 */
	private Component display;
	private static final String[] strings;

	public ImageViewerFrame()
	{
		image = null;
		display = null;
		final boolean enableEditing = true;

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		
		final BaseScan initialScan = null;
		final Application app = null;
		// Built with no scan and no application; a scene arrives later through loadScene.
		this.viewer = new ViewerPanel(initialScan, app, enableEditing, false);
		this.viewer.getController().getView().setFrontClipPolicy(2);
		this.viewer.getController().getView().setBackClipPolicy(2);
		// Clip policies and near and far limits are fixed here, before any scene is loaded.
		this.viewer.getController().setFarLimit(136);
		this.viewer.getController().setNearLimit(0.10D);
		
		/* Toolbar */
		loadButton = createLoadButton();
		saveButton = createSaveButton();
		exportButton = createExportButton();
		JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
		toolbar.add(loadButton);
		toolbar.add(saveButton);
		toolbar.add(exportButton);
		
		getContentPane().setLayout(new BorderLayout());
		// Uses Container.add(String, Component), so the table entry acts as the BorderLayout
		// constraint.
		getContentPane().add(strings[2], toolbar);
		getContentPane().add(strings[9], viewer);
		
		// Recorded so that loadImage can remove the viewer before adding an image panel.
		this.display = this.viewer;
		this.pack();
	}
	
	private JButton createButton(final String text, final String tooltip, final ActionListener listener) 
	{
		final JButton button = new JButton(text);
		button.setToolTipText(tooltip);
		button.addActionListener(listener);
		return button;
	}

	private JButton createLoadButton() 
	{
		// An environment variable named by a table entry picks one of two label, tooltip and
		// dialog sets; only whether it exists is checked, never its value.
		if (System.getenv(strings[14]) != null)
		{
			return createButton(strings[6], strings[29], event -> runFileDialog(event, strings[17], strings[40], strings[25]));	
		}

		else
		{
			return createButton(strings[7], strings[19], event -> runFileDialog(event, strings[39], strings[13], strings[41]));	
		}
		
	}

	private JButton createSaveButton()
	{
		if (System.getenv(strings[14]) != null)
		{
			return createButton(strings[30], strings[11], event -> runFileDialog(event, strings[39], strings[18], strings[33]));	
		}

		else
		{
			return createButton(strings[37], strings[20], event -> runFileDialog(event, strings[39], strings[35], strings[23]));	
		}
		
	}
	
	private JButton createExportButton() 
	{
		// The export button tests a different table entry from the other two buttons.
		if (System.getenv(strings[4]) != null)
		{
			return createButton(strings[31], strings[1], event -> runFileDialog(event, Messages.translate(strings[36]), strings[18], strings[5]));		
		}

		else
		{
			return createButton(strings[27], strings[24], event -> runFileDialog(event, Messages.translate(strings[0]), strings[13], strings[12]));	
		}
	}

	/**
	 * Shared by all three buttons: shows a chooser that accepts files and folders with no
	 * all-files filter, and does nothing if the user cancels.
	 */
	private void runFileDialog(final ActionEvent event, final String title, final String dir, final String action)
	{
		final FileChooser fileChooser = new FileChooser();
		fileChooser.setCurrentDirectory(new File(dir));
		fileChooser.setDialogTitle(title);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		if(fileChooser.showDialog(this, strings[34]) == JFileChooser.APPROVE_OPTION)
		{			
			File openFile = fileChooser.getSelectedFile();
			// Each action is tested in its own if, so an action equal to several entries would run
			// each matching step.
			if(action.equals(strings[41]) == true) 	{ this.openFile(openFile); }
			if(action.equals(strings[33]) == true) 		{ this.loadImage(openFile); }
			if(action.equals(strings[12]) == true) 			{ new ImageCodec().combineFolder(openFile); }
			
		}
	}
	
	/**
	 * Returns false only when there is no viewer; otherwise it loads the scan and reports whether
	 * the scan was non-null.
	 */
	public boolean loadScene(final BaseScan scan) 
	{
		if (this.viewer != null)
		{
			this.viewer.load(scan, null, null, true, null, null, true);
			return scan != null;
		}
		
		return false;
	}
	
	public boolean openFile(final File file) 
	{
		final String flag = ControlFlags.current();
		// An empty file returns false before the title or any scan is touched.
		if (FileChecks.isEmpty(file) == true)
		{
			return false;
		}		
		
		setTitle(strings[38] + file.getPath());		
		
		final BaseScan scan = new BaseScan(file.toPath().toAbsolutePath(), null, true);

		try
		{	
			// A folder is used as is; for a file, its parent folder is checked, so a path with no
			// parent throws and ends up in the catch below.
			final Path scanFolderPath = 
			(
			file.isDirectory() == true 
			? 
			file.toPath()
			: 
			file.getParentFile().toPath()
			);			
			
			// Only scans under the folder named by a table entry, resolved against the working
			// directory, get the size check.
			if(scanFolderPath.startsWith(Paths.get(strings[8]).toAbsolutePath()) == true)
			{
				final ConfigView config = scan.getConfig();
				
				final CacheSlot originalPathSlot;
				if(config == null)
				{
					Log.logger.error(strings[32]);
					originalPathSlot = (flag != null) ? config.load(FileSlot.FILE, LoadMode.NONE) : null;
				}
				else
				{
					originalPathSlot = config.load(FileSlot.FILE, LoadMode.NONE);
				}
				
				// The slot must exist and report ready before its image is read.
				if((originalPathSlot != null) && (originalPathSlot.isReady() == true))
				{
					final Path originalPath = originalPathSlot.getPath();
					final Buffer lock = Buffer.of(new Object());	
					// The slot is held under a fresh lock object while its image is read and
					// rewritten, and is released afterwards.
					originalPathSlot.lock(lock);
					final BufferedImage original = originalPathSlot.getImage();	
					final Canvas canvas = Canvas.of(original, ColorSpace.RGB);	
					
					/* Note: the original image is saved separately before the downscaled one replaces it */
					if(original.getWidth() > 4096)
					{
						setTitle(strings[15]);
						final Path customPath = AppPaths.resolve(originalPath, strings[3]);												
						ImageFiles.write(original, customPath.toFile(), ImageFormat.PNG);
						final Canvas reduced = canvas.scaleTo(4096, false);
						setTitle(strings[21]);
						ImageFiles.write(reduced.toBufferedImage(), originalPath.toFile(), ImageFormat.PNG);
					}					
					
					originalPathSlot.unlock(lock);
				}
			}				
		}
		catch(Exception ex)
		{
			// Any failure in the size check is only logged at debug level, and the scan is still
			// handed to the viewer.
			Log.logger.debug(Log.stackTrace(ex));
		}		
		
		return loadScene(scan);	
	}
	
	private void loadImage(final File file)  
	{
		try
		{
			String path = file.getAbsolutePath();
			// The last three characters of the absolute path serve as the extension; only a match
			// with one table entry reads the file, otherwise image keeps its previous value, which
			// may be null.
			String imageCodec = path.substring((path.length()-3), path.length());
			final ImageCodec codec = new ImageCodec();
			if (imageCodec.equals(strings[16]) ==  true)
			{
				this.image = ImageIO.read(file);				
			}
			imageCodec.equals(strings[10]);
			// The old display is removed, and a new image panel built from image takes its place;
			// repaint then shows the change.
			getContentPane().remove(display);
			this.display = new ImagePanel(image);
			getContentPane().add(strings[22], display);
			repaint();
		}
		
		catch (IOException e)
		{
			Log.logger.debug(Log.stackTrace(e));
		}
	}
	
	public static void main(final String[] args) 
	{
		Log.init(strings[26]);
		ImageViewerFrame viewerFrame = new ImageViewerFrame();
		viewerFrame.setTitle(strings[28]);
		viewerFrame.setDefaultCloseOperation(EXIT_ON_CLOSE);
		// This fixed size replaces the one pack chose in the constructor.
		viewerFrame.setSize(new Dimension(1600, 900));
		viewerFrame.setVisible(true);
	}

	/* decodes the string table: each chunk is prefixed by its length and XOR-masked */
	static
	{
		final String[] decoded = new String[42];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The first chunk's length is preset here; after that, each chunk's length is read from
		// the character just before the chunk.
		char chunkLength = '\u0017';
		int position = -1;
		outer:
		for(;;)
		{
			// Each character is XORed with key ^ mask, where mask cycles through seven values by
			// index % 7; with key 35 at index 8, the mask is 83 and the character is XORed with
			// 112.
			int key = 35;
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
							mask = 86;
							break;
						case 1:
							mask = 83;
							break;
						case 2:
							mask = 64;
							break;
						case 3:
							mask = 55;
							break;
						case 4:
							mask = 104;
							break;
						case 5:
							mask = 11;
							break;
						default:
							mask = 101;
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
					chunkLength = '\f';
					position = -1;
				}
				// The second part switches the key to 112, and in mode 0 the decoded table is
				// published once position reaches the end of the input.
				key = 112;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				mode = 0;
			}
		}
	}	
}
