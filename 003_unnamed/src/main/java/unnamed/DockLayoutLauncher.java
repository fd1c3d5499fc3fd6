/*
 * Starts a Swing viewer for a list of page files: main asks the user for an existing list file,
 * or, if that dialog is cancelled, has exportFileList walk a chosen folder with a PageCollector
 * and write a new list into it. An existing list is loaded into a PageTree, which is passed to a
 * ShowWindowTask on the event thread. buildLayout builds the docking window for a loaded PageTree:
 * a page list and an image panel in two split stations inside a JSplitPane. All user-visible text
 * and dock ids come from the strings table built by the static initializer.
 */
package unnamed;

import bibliothek.extension.gui.dock.theme.FlatTheme;
import bibliothek.gui.DockController;
import bibliothek.gui.DockFrontend;
import bibliothek.gui.dock.ScreenDockStation;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.station.split.SplitDockGrid;
import bibliothek.gui.dock.util.PropertyKey;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DockLayoutLauncher {
	/**
	 * Name of the list file that exportFileList writes into the chosen folder; it is taken from
	 * the decoded table when the class loads.
	 */
	private static String outputFileName;
	/**
	 * Filled once by the static block; the fixed indexes used below pick dialog titles, messages,
	 * dock ids and the line prefix.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[25];
		int count = 0;
		// the strings are stored as length-prefixed chunks in two encoded blobs
		String blob = "";
		int blobLength = "".length();
		int chunkLength = 6;
		int key = 78;
		int pos = -1;
		boolean lastBlob = false;
		// Each blob holds chunks, and the character that follows a chunk gives the length of the
		// next one; pos starts at -1 so that the increment at the top of each pass lands on the
		// first character of the next chunk.
		while (true) {
			pos++;
			if (blob.isEmpty()) break;
			decoded[count++] = decode(blob.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < blobLength) {
				// The length character sits at pos, and the next pass steps past it before
				// reading.
				chunkLength = blob.charAt(pos);
			} else if (lastBlob) {
				break;
			} else {
				// At the end of the first blob, switch to the second blob, with its own key and
				// first chunk length, and stop once that one is used up.
				blob = "";
				blobLength = "".length();
				chunkLength = '\n';
				key = 27;
				pos = -1;
				lastBlob = true;
			}
		}
		strings = decoded;
		outputFileName = strings[23];
	}

	/**
	 * XORs each character with key ^ mask, where mask repeats every 7 positions; for example, at
	 * index 9 with key 78, 9 % 7 = 2 gives mask 75 and 78 ^ 75 = 5. Because of the do-while, the
	 * chunk must be non-empty.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 46;
				break;
			case 1:
				mask = 88;
				break;
			case 2:
				mask = 75;
				break;
			case 3:
				mask = 74;
				break;
			case 4:
				mask = 53;
				break;
			case 5:
				mask = 112;
				break;
			default:
				mask = 81;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		} while (++index < chars.length);
		// Interning returns the pooled instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}
	
	public static void main(String[] args) {
		int offset = PageTree.getOffset();

		try {
			// If the platform look and feel cannot be set, the failure is only logged and the
			// default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Log.logger.debug(Log.stackTrace(e));
		}

		ResourceLocator.setBasePath(strings[6]);

		String defaultFolder = AppPaths.baseDir.toAbsolutePath().toString();
		String fileName = "";

		try {
			// fileName has just been set to empty, so the open dialog is always shown here.
			if (fileName == null || "".equals(fileName)) {
				JFileChooser fileChooser = new JFileChooser(defaultFolder);
				fileChooser.setDialogTitle(strings[24]);

				int returnVal = fileChooser.showOpenDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					fileName = file.getAbsolutePath();
				}
			}

			// Cancelling the open dialog falls through to building a new list from a folder.
			if (fileName == null || "".equals(fileName)) {
				fileName = exportFileList(defaultFolder);
			}

			File outputFileList = null;
			if (fileName == null || "".equals(fileName)) {
				return;
			} else {
				outputFileList = new File(fileName);
			}

			if (outputFileList.exists()) {
				PageTree pt = new PageTree();
				pt.setFile(fileName, true);

				SwingUtilities.invokeLater(new ShowWindowTask(pt));
				// The early return happens only when offset is zero; otherwise the error dialog
				// below is shown as well.
				if (offset == 0) {
					return;
				}
			}
			JOptionPane.showMessageDialog(null, strings[16] + fileName + strings[4], strings[14], JOptionPane.ERROR_MESSAGE);

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Returns the path of the list file in the chosen folder, or an empty string if no folder was
	 * chosen. The path is returned even when the user declines to overwrite or the write fails.
	 */
	private static String exportFileList(String inputFolderName) {

		String fileName = "";
		int sessionCode = PageTree.getSessionCode();
		boolean noFileSelected = false;
		File folder = null;

		// Repeats until a folder is approved or the dialog is cancelled.
		while (!noFileSelected && folder == null) {
			JFileChooser fileChooser = new JFileChooser(inputFolderName);
			fileChooser.setDialogTitle(strings[12]);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);

			if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				folder = fileChooser.getSelectedFile();
			} else {
				noFileSelected = true;
			}
		}

		if (folder != null) {
			Path startingDir = Paths.get(folder.getAbsolutePath());
			PageCollector pc = new PageCollector(strings[20]);

			// walk through the folder structure and collect the file names
			// in a list
			try {
				Files.walkFileTree(startingDir, pc);
			} catch (IOException ex) {
				// A failed walk is only logged, so finish and the write below work with whatever
				// the collector gathered.
				Log.logger.debug(Log.stackTrace(ex));
			}

			pc.finish();
			int overWrite = JOptionPane.YES_OPTION;
			if (pc.fileNames != null) {
				try {
					fileName = folder + File.separator + outputFileName;

					File output = new File(fileName);
					if (output.exists()) {
						// OK_OPTION and YES_OPTION share the value 0, so choosing OK passes the
						// check below.
						overWrite = JOptionPane.showConfirmDialog(null, strings[3], strings[11], JOptionPane.OK_CANCEL_OPTION);
						if (overWrite == JOptionPane.YES_OPTION) {
							// The old list is kept by renaming it with a suffix before the new one
							// is written under the same name.
							output.renameTo(new File(fileName + strings[17]));
						}
					}

					if (overWrite == JOptionPane.YES_OPTION) {
						FileWriter writer = new FileWriter(fileName);
						PrintWriter printWriter = new PrintWriter(writer);

						// Every line written is this fixed prefix followed by one collected file
						// name.
						String log = strings[9] + strings[22];
						Iterator<String> values = pc.fileNames.iterator();
						// without a session code the first value is written before any hasNext check
						if (sessionCode == 0) {
							printWriter.println(log + values.next());
						}
						while (values.hasNext()) {
							printWriter.println(log + values.next());
						}

						printWriter.close();
					}
				} catch (IOException ex) {
					Log.logger.debug(Log.stackTrace(ex));
				}
			}
		}

		return fileName;
	}

	private static void buildLayout(PageTree pt) {
		DockController.disableCoreWarning();

		MainFrame2 frame = new MainFrame2(pt, strings[2]);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// First sizing, centred at 80% width and 90% height; setBounds further down replaces it.
		int width = (int) Math.round(screenSize.width * 0.8);
		int height = (int) Math.round(screenSize.height * 0.9);
		int xPos = (screenSize.width - width) / 2;
		int yPos = (screenSize.height - height) / 2;
		frame.setBounds(xPos, yPos, width, height);
		frame.setLocation(xPos, yPos);

		//create dock frontend
		DockFrontend front = new DockFrontend(frame);

		front.getController().setTheme(new FlatTheme());
		front.setShowHideAction(true);

		ScreenDockStation screen = new ScreenDockStation(front.getOwner());
		front.getController().getProperties().set(PropertyKey.DOCK_STATION_TITLE, strings[15]);

		PageListDockable pageList = new PageListDockable(new bibliothek.util.Path(strings[8]), null, pt);
		pageList.setContent(pt.treeTable);
		front.addDockable(strings[7], pageList);
		front.setHideable(pageList, false);

		DockPanel dockPanel = new DockPanel(new bibliothek.util.Path(strings[18]), null);
		front.addDockable(strings[5], dockPanel);
		front.setHideable(dockPanel, false);

		front.getController().addActionGuard(new ViewerActionGuard(dockPanel, pt));
		pt.controller.setDockPanel(dockPanel);

		Dimension dim = new Dimension(800, 400);
		ImagePanel imagePanel = new ImagePanel(null, strings[10], strings[21]);
		imagePanel.setPageTree(pt);
		imagePanel.setPreferredSize(dim);
		dockPanel.setContent(imagePanel);

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		int screenWidth = gd.getDisplayMode().getWidth();
		int screenHeight = gd.getDisplayMode().getHeight();
		int frameWidth = (int) (screenWidth * 0.8);
		int frameHeight = (int) (screenHeight * 0.8);
		// With a 1920x1080 display the frame is 1536x864 at x = (1920-1536)/2 = 192 and y =
		// (1080-864)/4 = 54, a quarter of the spare height rather than half.
		frame.setBounds((screenWidth - frameWidth) / 2, ((int) (screenHeight - frameHeight)) / 4, frameWidth, frameHeight);

		// create dock based layout
		SplitDockGrid pageGrid = new SplitDockGrid();
		SplitDockGrid imageGrid = new SplitDockGrid();
		pageGrid.addDockable(0, 0, 1, 3, pageList);
		imageGrid.addDockable(0, 0, 1, 1, dockPanel);

		SplitDockStation pageStation = new SplitDockStation();
		front.addRoot(strings[13], pageStation);
		// The station named pageStation receives the grid holding the dock panel, and imageStation
		// below receives the page list.
		pageStation.dropTree(imageGrid.toTree());

		SplitDockStation imageStation = new SplitDockStation();
		imageStation.setSideSnapSize(50);
		imageStation.dropTree(pageGrid.toTree());
		front.addRoot(strings[1], imageStation);

		front.addRoot(strings[0], screen);
		screen.setShowing(true);

		// imageStation, holding the page list, is the left component. A resize weight of 0 gives
		// all extra width to the right side, and the divider starts 350 pixels from the left.
		JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, imageStation, pageStation);
		jsp.setOneTouchExpandable(true);
		jsp.setContinuousLayout(true);
		jsp.setResizeWeight(0.);
		jsp.setDividerLocation(350);

		frame.getContentPane().add(jsp, strings[19]);
		frame.setFocusable(true);
		frame.setFocusTraversalKeysEnabled(true);

		// These fields are set before showPage so the first page is shown with the panels just
		// built; pages must hold at least one entry for get(0).
		pt.imagePanel = imagePanel;
		pt.frame = dockPanel;

		pt.showPage(pt.pages.get(0), false);

		// Showing is posted to the event thread after the layout is fully assembled.
		SwingUtilities.invokeLater(new ShowFrameTask(frame));
	}
}
