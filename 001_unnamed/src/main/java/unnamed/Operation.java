package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

import imaging.ConvertResult;

/**
 * The content of a viewer dock ({@link DockableViewer}): it shows the image of a file, fitted to the view or in its
 * own size, keeps the files shown before and after it, and shows the file's snapped or edited image
 * ({@link CacheFlag}), locked or not. Its listeners hear of history changes and of images shown.
 */
public class Operation extends ImagePanel {

	private static final long serialVersionUID = 1L;

	private static FileTask lastFile;

	private final List<DockLifecycle> listeners = new CopyOnWriteArrayList<>();
	private final Deque<FileTask> previous = new ArrayDeque<>();
	private final Deque<FileTask> next = new ArrayDeque<>();
	private FileTask file;
	private CacheFlag cacheFlag;
	private boolean autoFit = true;
	private boolean active;
	private boolean busy;

	public Operation() {
		super(null, "Image", null);
	}

	/** @return the file a viewer showed last, or null */
	public static FileTask getLastFile() {
		return lastFile;
	}

	/** Shows the file, or is cleared when it is null. */
	public void perform(FileTask file) {
		setFile(file);
	}

	public FileTask getFile() {
		return file;
	}

	/** Shows the file (null: nothing); the file shown until now goes to the history. */
	public void setFile(FileTask file) {
		boolean changed = !next.isEmpty() || this.file != null && this.file != file;
		if (this.file != null && this.file != file)
			previous.push(this.file);
		next.clear();
		show(file, changed);
	}

	/** Shows the file shown before this one. */
	public void previous() {
		if (previous.isEmpty())
			return;
		if (file != null)
			next.push(file);
		show(previous.pop(), true);
	}

	/** Shows the file shown after this one. */
	public void next() {
		if (next.isEmpty())
			return;
		if (file != null)
			previous.push(file);
		show(next.pop(), true);
	}

	/** @return the names of the files shown before, the last one first */
	public String[] getPrevPaths() {
		return previous.stream().map(FileTask::getName).toArray(String[]::new);
	}

	/** @return the names of the files to show next, the first one first */
	public String[] getNextPaths() {
		return next.stream().map(FileTask::getName).toArray(String[]::new);
	}

	/** Shows the file; with historyChanged its listeners hear that the files before or after it changed. */
	private void show(FileTask shown, boolean historyChanged) {
		file = shown;
		if (shown != null)
			lastFile = shown;
		busy = true;
		setImage(shown == null ? null : getImageCache(shown).load());
		busy = false;
		revalidate();
		if (historyChanged)
			fire(DockEvent.Kind.EVT_TYPE_HISTORY_CHANGE);
		if (getImage() != null)
			fire(DockEvent.Kind.EVT_TYPE_IMAGE_OK);
	}

	/** The image of the file to show: the one of the flag where the file has it, else its main image. */
	private ConvertResult getImageCache(FileTask shown) {
		if (cacheFlag != null && shown.hasFlag(cacheFlag.getImage()))
			return shown.getCacheSession().getCache(cacheFlag.getImage());
		return shown.getCacheSession().getCache();
	}

	private void fire(DockEvent.Kind kind) {
		DockEvent event = new DockEvent(this, kind);
		for (DockLifecycle listener : listeners)
			listener.onEvent(event);
	}

	public void addListener(DockLifecycle listener) {
		listeners.add(listener);
	}

	public void removeListener(DockLifecycle listener) {
		listeners.remove(listener);
	}

	/** @return the caches of the file shown, or none without a file */
	public CacheSession getSession() {
		return file == null ? new CacheSession() : file.getCacheSession();
	}

	public String getTitle() {
		return getName();
	}

	public CacheFlag getCacheFlag() {
		return cacheFlag;
	}

	/** Shows the image the flag names. */
	public void setCacheFlag(CacheFlag flag) {
		cacheFlag = flag;
		if (file != null)
			show(file, false);
	}

	public boolean isLocked() {
		return cacheFlag != null && cacheFlag.isLocked();
	}

	public boolean isReadOnly() {
		return isLocked();
	}

	/** @return whether the snapped image is shown */
	public boolean isSnapAllowed() {
		return cacheFlag != null && cacheFlag.isSnapped();
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isHidden() {
		return !isVisible();
	}

	public void setHidden(boolean hidden) {
		setVisible(!hidden);
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	/** Fits the image to the view, or shows it in its own size. */
	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
		revalidate();
		repaint();
	}

	/** Reads the file's image again and shows it. */
	public void showPovWindow() {
		if (file == null)
			return;
		getImageCache(file).clear();
		show(file, false);
	}

	public boolean isOpen() {
		return active;
	}

	/** Opens or closes the view; an opened view shows its file again if it had let its image go. */
	public void setActive(boolean active) {
		this.active = active;
		if (active && getImage() == null && file != null)
			show(file, false);
	}

	/** Closes the view and lets its image go. */
	public void close() {
		active = false;
		setImage(null);
		if (file != null)
			getImageCache(file).clear();
	}

	/** Restores the view from its stored element: the file shown (its path, and the label of its sheet), and whether it was open. */
	public void load(Element element, BackgroundTask task) {
		String path = element.getAttribute("file");
		FileTask restored = path.isEmpty() ? null : new FileTask(Paths.get(path));
		if (restored != null && element.hasAttribute("label"))
			restored.put(ProjectKeys.LABEL, element.getAttribute("label"));
		setFile(restored);
		active = Boolean.parseBoolean(element.getAttribute("open"));
	}

	@Override
	public Dimension getPreferredSize() {
		BufferedImage image = getImage();
		return autoFit || image == null ? super.getPreferredSize() : new Dimension(image.getWidth(), image.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		BufferedImage image = getImage();
		if (autoFit || image == null) {
			super.paintComponent(g);
			return;
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(image, 0, 0, null);
	}
}
