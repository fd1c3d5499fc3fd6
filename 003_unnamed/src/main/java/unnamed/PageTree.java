/*
 * Keeps an ordered list of pages read from a plain-text index file, mirrors them into a sortable
 * tree table, and shows one page at a time in an image panel. setFile records the index path and a
 * derived backup path, and it can call loadPages. loadPages parses key/value lines into Page
 * objects and then calls rebuildTree to refresh the controller and the table model. showPage loads
 * and rescales the page image. saveAndExit moves the index aside, writes the pages back through
 * savePages and ends the process.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import geometry.PointF;
import geometry.SizeF;

/**
 * Implementing PageListener lets selection events from the image panel reach onSelect.
 */
public class PageTree implements PageListener
{
	/**
	 * Each loadPages call replaces this list with a new one rather than clearing it, so references
	 * held elsewhere keep the old list.
	 */
	public ArrayList<Page> pages = null;
	public ImagePanel imagePanel = null;
	public TreeController controller = null;
	public TreeTable3 treeTable = null;
	public Page currentPage = null;

	public String filePath = null;
	public String backupPath = null;

	public DockPanel frame = null;

	/**
	 * Target display width in pixels: showPage scales every image to this width and keeps its
	 * aspect ratio.
	 */
	private double scale = 10000;

	/**
	 * Static, so every instance shares it: the static initializer sets it, each constructor may
	 * increment it, and rebuildTree checks it for zero.
	 */
	private static int sessionCode;

	private static final String[] strings;

	static
	{
		String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 19;
		int index = -1;
		int key = 71;
		boolean lastBlock = false;
		int[] mask = {32, 54, 64, 6, 40, 124, 66};

		// This runs before any instance exists, so constructors increment from this starting
		// value.
		setSessionCode(69);

		// each block holds length-prefixed chunks, every character xored with the block key and a repeating mask
		while (true)
		{
			index++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;

			do
			{
				chars[pos] = (char)(chars[pos] ^ (key ^ mask[pos % 7]));
				pos++;
			}
			while (pos < chars.length);

			decoded[count++] = new String(chars).intern();

			// After each chunk, the next character of data gives the length of the following
			// chunk; when the first block runs out, the second block is loaded once and lastBlock
			// ends the loop after it.
			if ((index += chunkLength) < length)
			{
				chunkLength = data.charAt(index);
				continue;
			}

			if (lastBlock)
			{
				break;
			}

			data = "";
			length = data.length();
			chunkLength = 15;
			index = -1;
			key = 108;
			lastBlock = true;
		}

		strings = decoded;
	}

	public PageTree()
	{
		pages = new ArrayList<Page>();
		// The controller gets this instance so it can call back into the tree.
		controller = new TreeController(this);

		if (Diagnostics.getSessionInfo() != null)
		{
			sessionCode++;
		}
	}

	public void setFile(String path, boolean load)
	{
		filePath = path;
		int idx = filePath.replace("", "").lastIndexOf("");

		final String directory = filePath.substring(0, idx + 1);
		String name = filePath.substring(idx + 1);

		// The backup path keeps the index's directory and puts a fixed prefix in front of the file
		// name.
		this.backupPath = directory + strings[7] + name;

		if (load)
		{
			loadPages(filePath, false);
		}
	}

	public void loadPages(String path, boolean isBackup)
	{
		pages = new ArrayList<Page>();

		try
		{
			Page page = null;
			String directory = "";

			if (isBackup)
			{
				File file = new File(path);
				directory = file.getParent().replace("", "") + "";
			}

			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);

			String line;

			while ((line = br.readLine()) != null)
			{
				// Lines with fewer than two parts after the split carry no key/value pair and are
				// skipped.
				String[] elements = line.split(strings[15]);

				if (elements.length > 1)
				{
					String key = elements[0];
					String value = elements[1].trim();

					if (key.equals(strings[4]))
					{
						page = new Page();
						pages.add(page);

						page.path = value;

						Dimension size = ImageFiles.readSize(page.path);
						page.size = new SizeF(size.width, size.height);

						int idx = page.path.lastIndexOf("");

						page.name = page.path.substring(idx + 1);
						idx = page.name.lastIndexOf("");
						page.name = page.name.substring(0, idx);

						// Labels are 1-based positions in load order, so the third page gets the
						// label prefix followed by 3.
						int number = pages.size();
						page.label = strings[10] + number;
					}
					else if (key.equals(strings[26]))
					{
						// The value holds two floats separated by a space, so "120.5 300" gives
						// x=120.5 and y=300; showPage later keeps this layer instead of centring a
						// new one.
						String[] args = value.split(" ");
						float x = Float.parseFloat(args[0].trim());
						float y = Float.parseFloat(args[1].trim());

						page.layer = new ImageLayer(null);
						page.layer.setPosition(new PointF(x, y));
					}
					else if (key.equals(strings[2]))
					{
						if (value.equals(""))
						{
							page.marked = true;
						}
					}
				}
			}

			br.close();
			br = null;
			fr.close();
			fr = null;
		}
		catch (Exception ex)
		{
			// A missing file, a bad number, or a position line before any page line ends parsing
			// here; pages keeps whatever was read before the failure.
			Log.logger.debug(Log.formatError(ex));
		}

		// This runs even after a failure, so the table shows the partial list.
		rebuildTree(pages);
	}

	public void savePages(String path)
	{
		PrintWriter pw = null;
		FileWriter fw = null;

		try
		{
			// If the writer cannot be opened, the error is only logged and nothing is written.
			fw = new FileWriter(path);
			pw = new PrintWriter(fw);
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatError(e));
		}

		if (pw != null)
		{
			for (Page page : pages)
			{
				String value = page.path;
				pw.println(strings[0] + value);

				if (page.layer != null && page.layer.getPosition() != null)
				{
					PointF position = page.layer.getPosition();
					value = position.x + " " + position.y;
					pw.println(strings[13] + value);

					// This divides by page.size, which loadPages or showPage must have set; x=500
					// on a width of 1000 writes 0.5.
					float proportion = position.x / page.size.x;
					pw.println(strings[23] + proportion);
				}

				if (page.marked)
				{
					pw.println(strings[14]);
				}

				// println of "\n" ends with two line breaks, which leaves a blank line between
				// page records.
				pw.println("\n");
			}

			pw.close();
			pw = null;

			try
			{
				fw.close();
				fw = null;
			}
			catch (IOException e)
			{
				Log.logger.debug(Log.formatError(e));
			}
		}
	}

	public void rebuildTree(ArrayList<Page> pages)
	{
		controller.rebuild(pages);

		int code = getSessionCode();

		String[] headerStrings = new String[] {strings[5], strings[22], strings[8]};
		String[] columnStrings = new String[] {strings[1], strings[21], strings[19]};

		List<String> headers = Arrays.asList(headerStrings);
		List<String> columns = Arrays.asList(columnStrings);

		FileNode root = controller.getRoot();

		ColumnTreeModel model = new ColumnTreeModel(root, headers, columns);
		model.addTreeModelListener(new TreeChangeListener());

		// The table is built, configured and attached to the controller only on the first call;
		// later calls just swap in the new model.
		if (treeTable == null)
		{
			PropertyMap pm = new PropertyMap();
			PropertyMap pm2 = new PropertyMap();
			pm.put(strings[20], pm2);

			List<String> list = new ArrayList<String>();
			list.add(strings[6]);

			int maxRestoredRow = 20;

			String handlerName = strings[24];

			TreeColumns columnList = new TreeColumns(null, pm, list, handlerName, 500);
			treeTable = new TreeTable3(this, model, columnList, maxRestoredRow);
			treeTable.setSortable(true);

			int mode = JTable.AUTO_RESIZE_OFF;

			treeTable.setAutoResizeMode(mode);

			controller.attach(treeTable);

			if (code == 0)
			{
				int[] reserved = new int[2];
				Diagnostics.reserve(reserved);

				treeTable.setTreeTableModel(model);
			}
		}
		else
		{
			treeTable.setTreeTableModel(model);
		}

		// Sets widths of 80, 150 and 100 pixels, so the model must expose at least three columns.
		treeTable.getColumnModel().getColumn(0).setPreferredWidth(80);
		treeTable.getColumnModel().getColumn(1).setPreferredWidth(150);
		treeTable.getColumnModel().getColumn(2).setPreferredWidth(100);
	}

	public void showItem(ModelNode item, boolean redraw)
	{
		// Ignores redraw and reloads the whole index from the item's path, making it the current
		// file.
		setFile(item.getPath(), true);
	}

	public void showPage(Page page, boolean redraw)
	{
		currentPage = page;

		BufferedImage image = null;
		String filePath = "";

		try
		{
			filePath = page.path;
			frame.setTitleText(strings[9] + filePath);

			File file = new File(filePath);
			image = ImageIO.read(file);

			// The ratio makes the new width equal scale: a 2000x3000 image gives ratio 0.2 and is
			// resized to 10000x15000.
			double ratio = image.getWidth() / scale;
			int w = (int)(image.getWidth() / ratio);
			int h = (int)(image.getHeight() / ratio);

			image = ImageFiles.resize(image, w, h);

			imagePanel.setImage(image);

			// Only a page without a layer is centred, e.g. at (5000, 7500) for the scaled
			// 10000x15000 image.
			if (page.layer == null)
			{
				page.layer = new ImageLayer(image);

				if (image != null)
				{
					page.layer.setPosition(new PointF(image.getWidth() / 2, image.getHeight() / 2));
				}
			}

			if (image != null)
			{
				// The size is overwritten with the scaled dimensions, so later proportions from
				// savePages are relative to the displayed width.
				page.size = new SizeF(image.getWidth(), image.getHeight());
			}
			
			imagePanel.setLayer(0, page.layer, redraw);
		}
		catch (Exception ex)
		{
			// On any failure the panel is cleared and the title shows the path with the error
			// text.
			System.out.println(strings[25] + filePath);
			imagePanel.setImage((BufferedImage)null);

			frame.setTitleText(strings[16] + filePath + strings[12]);
		}
	}

	@Override
	public void onSelect(ChangeEvent4 Event)
	{
		PropertyMap args = Event.getProperties();

		ImagePanel panel = (ImagePanel) args.get((Object) strings[27]);
		PointF point = (PointF) args.get((Object) strings[18]);

		// Only the selected point is printed from the event's properties.
		System.out.println(strings[11] + point);
	}

	public void saveAndExit()
	{
		try
		{
			// Uses a suffix on the current path, not the backupPath field that setFile sets.
			String backupPath = this.filePath + strings[17];

			try
			{
				Files.move(Paths.get(this.filePath), Paths.get(backupPath), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (IOException e)
			{
				// A failed move is only logged, and saving still goes ahead.
				Log.logger.debug(strings[3]);
			}

			savePages(this.filePath);
			Log.flush();
		}
		finally
		{
			// The process ends even if savePages throws.
			System.exit(0);
		}
	}

	public static void setSessionCode(int sessionCode)
	{
		PageTree.sessionCode = sessionCode;
	}

	public static int getSessionCode()
	{
		return sessionCode;
	}

	public static int getOffset()
	{
		// Returns 45 when the shared session code is zero, otherwise 0.
		return getSessionCode() == 0 ? 45 : 0;
	}
}
