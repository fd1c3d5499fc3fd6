package unnamed;

import imaging.ConvertResult;
import imaging.FileLoaders.ImageKeys;
import imaging.ImageHolder;
import imaging.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;

/**
 * This class provides a GUI based on JList to show image thumbnails.
 */
public class ImageBrowser extends JFrame implements ImageHolder<BufferedImage> {
	static final Map<String, BufferedImage> imageCache = new HashMap<>();
	static final Map<String, Dimension> sizeCache = new HashMap<>();
	static final JLabel placeholderLabel;
	private static final Executor executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	private final AtomicBoolean refreshPending = new AtomicBoolean(false);
	String sourcePath = labels[16];
	private static final long serialVersionUID = 1L;
	/**
	 * Dimensions of the thumbnail.
	 */
	Dimension thumbnailSize, imageBounds;
	private JToolBar toolBar;
	final LinkedList<File> files = new LinkedList<>();
	JList<File> fileList;
	private FileListModel listModel = new FileListModel(this);
	private JRadioButton replaceRadio;
	private JCheckBox keepSizeBox, smoothBox;
	JCheckBox optionBox;

	/**
	 * Prepare the main window, which basically has a button to rescan the working directory
	 * 
	 * @throws HeadlessException
	 */
	public ImageBrowser() throws HeadlessException {
		thumbnailSize = new Dimension(800, 400);
		imageBounds = new Dimension(800, 375);

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setMinimumSize(new Dimension(800, 600));
		toolBar = new JToolBar();
		toolBar.add(createButton(labels[11], this::onRescanClicked));
		replaceRadio = new JRadioButton(labels[13]);
		JRadioButton addRadio = new JRadioButton(labels[1]);
		ButtonGroup group = new ButtonGroup();
		group.add(replaceRadio);
		group.add(addRadio);
		replaceRadio.setSelected(true);
		keepSizeBox = new JCheckBox(labels[4]);
		keepSizeBox.addActionListener(this::onOptionChanged);
		keepSizeBox.setSelected(true);
		optionBox = new JCheckBox(labels[0]);
		optionBox.addActionListener(this::onOptionChanged);
		optionBox.setSelected(true);

		smoothBox = new JCheckBox(labels[5]);
		smoothBox.addActionListener(this::onOptionChanged);
		smoothBox.setSelected(false);
		smoothBox.addActionListener(e -> smoothBox.isSelected());

		toolBar.add(replaceRadio);
		toolBar.add(addRadio);
		toolBar.add(keepSizeBox);
		toolBar.add(optionBox);
		toolBar.add(smoothBox);

		// Prepare a custom list of images
		fileList = new JList<>(listModel);
		fileList.setCellRenderer(new ThumbnailRenderer(this));
		fileList.setVisibleRowCount(5);
		// Enable scrollPane and resize listener to refresh the image as necessary
		JScrollPane scrollPane = new JScrollPane(fileList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.addComponentListener(new ResizeListener2(this, scrollPane));

		scrollPane.getViewport().addChangeListener((ChangeEvent e) -> {
			int first = fileList.getFirstVisibleIndex(), last = fileList.getLastVisibleIndex();
			int size = 1 + last - first;
			int[] indices = new int[size];
			for (int i = 0; i <= last - first; i++) {
				indices[i] = first + i;
			}
			fileList.setSelectedIndices(indices);
		});

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(toolBar, labels[7]);
		contentPane.add(scrollPane, labels[12]);

		new DropSupport(fileList, this::addFiles);

		pack();
	}

	private JButton createButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	synchronized void refreshThumbnails() {
		refreshPending.set(false);
		if (sourcePath.equals(labels[14]))
			sourcePath = "";
		sourcePath += "";
		int start = fileList.getFirstVisibleIndex() - 1, end = fileList.getLastVisibleIndex() + 1;
		listModel.loadRange(start, end);
		refreshTitle();
	}

	/**
	 * Schedules a refresh of the thumbnails if a refresh is not already pending.
	 */
	void scheduleRefresh() {
		// Check if a refresh is already pending
		if (refreshPending.compareAndSet(false, true)) {
			// If not, schedule a new task to refresh the thumbnails
			Scheduler.schedule(this::refreshThumbnails, 500 * 1000 * 1000L, 1000L);
		}
	}

	void onOptionChanged(ActionEvent e) {
		if (e.getSource() == keepSizeBox)
			imageCache.clear();
		int start = fileList.getFirstVisibleIndex() - 5, end = fileList.getLastVisibleIndex() + 5;
		listModel.loadRange(start, end);
		scheduleRefresh();
	}

	/**
	 * Clears the collected files and reloads the visible range of the list.
	 * 
	 * @param e
	 *            Unused.
	 */
	void onRescanClicked(ActionEvent e) {
		int first = fileList.getFirstVisibleIndex(), last = fileList.getLastVisibleIndex();
		files.clear();
		listModel.loadRange(first, last);
		scheduleRefresh();
	}

	/**
	 * Adds files to the list if they are images.
	 * 
	 * @param file
	 */
	void addFiles(File[] file) {
		int oldSize = listModel.getSize();
		if (replaceRadio.isSelected())
			files.clear();

		CompletableFuture.completedFuture(file).thenAcceptAsync(this::collectImages).thenRun(() -> {
			if (oldSize != files.size() || replaceRadio.isSelected()) {
				listModel.loadRange(oldSize, files.size() - 1);
				fileList.ensureIndexIsVisible(oldSize + 1);
			}
		});
	}

	/**
	 * Recursively (into directories) collects image files from the given list of file objects.
	 * 
	 * @param l
	 *            An array of file objects to be checked. The elements of the array can be a file or a directory.
	 */
	void collectImages(File[] l) {
		for (File i : l) {
			if (i.isDirectory())
				collectImages(i.listFiles());
			else if (isImageFile(i))
				files.add(i);
			Dimension d = ImageUtils.readDimensions(i);
			if (d != null)
				sizeCache.put(ImageKeys.keyOf(i).toString(), d);
		}
	}

	/**
	 * Util method to check if a file is an image file. This provides a way to quickly discern image files.
	 * 
	 * @param i
	 * @return Whether a file is an image file (or at least seems to be)
	 */
	private boolean isImageFile(File i) {
		final String[] imageExtensions = {labels[10], labels[9], labels[8], labels[3] };
		String path = i.getName().toLowerCase();
		for (String ext : imageExtensions) {
			if (path.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Launch the application.
	 * 
	 * @param args
	 *            The command line arguments. These are treated as paths of image files or directories.
	 */
	public static void main(String[] args) {
		AppLog.info(labels[2]);
		ImageBrowser browser = new ImageBrowser();
		File[] files = new File[args.length];
		for (int i = 0; i < args.length; i++) {
			files[i] = Paths.get(args[i]).toFile();
		}
		browser.setVisible(true);

		SwingUtilities.invokeLater(() -> {
			browser.collectImages(files);
		});
	}

	private void submitLoad(int index, ConvertResult loader) {
		CompletableFuture.supplyAsync(() -> loadThumbnail(loader, index), executor);
	}

	/**
	 * Called when an image has been loaded; refreshes the title with the file count and estimated size.
	 * 
	 * @param loaded
	 *            The loaded image.
	 * @param loader
	 */
	public void updateTitleWithSize(BufferedImage loaded, ImageLoader<? extends BufferedImage> loader) {
		long total = 0;
		for (int i = 0; i < files.size(); i++) {
			File c = files.get(i);
			total += ImageKeys.keyOf(c).byteSize(false);
		}
		updateTitle(total);
	}

	/**
	 * Gets the thumbnail from the cache or loads it from disk if it is not already cached.
	 * 
	 */
	Void loadThumbnail(ImageLoader<BufferedImage> loader, int index) {
		// Check if the thumbnail is already in the cache
		BufferedImage thumbnail = imageCache.get(loader.toString());
		if (thumbnail == null) {
				BufferedImage fromDisk = loader.load();
				updateTitleWithSize(fromDisk, loader);

				if (fromDisk == null) {
					return null;
				}
				if (index < fileList.getFirstVisibleIndex() - 5 || index > fileList.getLastVisibleIndex() + 5) {
					return null;
				}
				int w = fromDisk.getWidth(), h = fromDisk.getHeight();
				if (smoothBox.isSelected())
				fromDisk = ImageUtils.doSmoothen(fromDisk, 2);
				Dimension bounds = imageBounds; // By making a copy of this, if
																					// something changes in between
																					// we don't care.
				if (keepSizeBox.isSelected() || (w >= bounds.width || h >= bounds.getHeight())) {
					// Scale the image to fit the image bounds
					double aspectRatio = (double) w / h;
					double scaledRatio = (double) bounds.width / bounds.height;
					if (aspectRatio > scaledRatio) { // set the image width to the bounds width
						w = bounds.width;
						h = (int) (w / aspectRatio);
					} else {// set the image height to the bounds height
						h = bounds.height;
						w = (int) (h*aspectRatio);
					}
					try {
						fromDisk = ImageUtils.scale(fromDisk, w, h);
					} catch (OutOfMemoryError e) {
						// Free cached images and try again
						trimCache();
						fromDisk = ImageUtils.scale(fromDisk, w, h);
					}
				}
				imageCache.put(loader.toString(), fromDisk);
		}
		return null;
	}

	/**
	 * Removes images from the cache that are not near the visible range, if the cache holds more than 20 images.
	 * 
	 * @return The estimated memory in bytes of the cached images that were kept
	 */
	private long trimCache() {
		long maxMemory = 0;
		if (imageCache.size() > 20) {
			int startIndex = fileList.getFirstVisibleIndex() - 5, endIndex = fileList.getLastVisibleIndex() + 5;
			if (startIndex < 0)
				startIndex = 0;
			if (endIndex >= files.size())
				endIndex = files.size();
			// Keep at most 20 images
			if (endIndex - startIndex > 20)
				endIndex = startIndex + 20;
			for (int i = 0; i < files.size(); i++) {
				File c = files.get(i);
				String key = ImageKeys.keyOf(c).toString();
				BufferedImage img = imageCache.get(key);
				if (img != null) {
					if (i < startIndex || i > endIndex) {
						imageCache.remove(key);
					} else {
						DataBuffer buffer = img.getRaster().getDataBuffer();
						maxMemory += buffer.getSize() * DataBuffer.getDataTypeSize(buffer.getDataType()) / 8;
					}
				}
			}
		}
		return maxMemory;
	}

	/**
	 * Refreshes the title with the file count and estimated memory usage.
	 */
	private synchronized void refreshTitle() {
		long total = 0;
		for (int i = 0; i < files.size(); i++) {
			File c = files.get(i);
			total += ImageKeys.keyOf(c).byteSize(false);
		}
		updateTitle(total);
	}

	private synchronized void updateTitle(long total) {
		setTitle(String.format(labels[6], files.size(), (int) (total / 1024 / 1024)));
	}

	/**
	 * Checks whether the given {@link ImageLoader} belongs to one of the currently visible files.
	 * 
	 * @param loader
	 */
	@Override
	public boolean holdsImage(ImageLoader<? extends BufferedImage> loader) {
		int first = fileList.getFirstVisibleIndex(), last = fileList.getLastVisibleIndex();
		if (first < 0)first = 0;
		if (last >= files.size())last = files.size();
		for (int i = first; i < last; i++) {
			File c = files.get(i);
			if (loader.equals(ImageKeys.keyOf(c))) {
				return true;
			}
		}
		return false;
	}

	public static void setBasePath(String basePath) {
		ImageBrowser.basePath = basePath;
	}

	public static String getBasePath() {
		return basePath;
	}

	// Decodes the string table
	static {
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setBasePath("");
		int chunkLength = '\u0019';
		int position = -1;
		int key = 119;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 104;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			// Continue with the second block, which uses another key
			data = "";
			dataLength = "".length();
			chunkLength = '\b';
			position = -1;
			key = 32;
			lastBlock = true;
		}

		labels = decoded;

		placeholderLabel = new JLabel(ImageBrowser.labels[15]);

	}

	private static String basePath;

	private static final String[] labels;

}
