package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

import geometry.Point32;
import geometry.Polyline;
import geometry.Transform;
import geometry.Vector3;
import imaging.ConvertOption;
import imaging.ImageHolder;
import imaging.ImageLoader;
import imaging.ProcessType;

/**
 * An image file of a project, named after the file, with the images made from it (thumbnail, mask, ...)
 * kept in its {@link ImageStorage}. Holders added as listeners keep those images loaded.
 */
public class ImageItem implements ImageLoader<ImageItem> {

	private Path path;
	private String name;
	private final ImageStorage storage;
	private final List<ImageHolder<ImageItem>> listeners = new CopyOnWriteArrayList<>();
	private Dimension size;
	private final Transform transform = new Transform();
	private final Map<String, String> properties = new LinkedHashMap<>();

	/** How far the item has come (see {@link ScanState}); the scan values below are kept with it. */
	protected ScanState state;
	/** Whether the item differs from what its catalog last saved. */
	protected boolean modified;
	/** The file a conversion was started into and is not saved yet. */
	protected Path pendingConversion;
	private Path sourcePath;
	private FileType fileType = FileType.UNDEFINED;
	private Quality quality = Quality.SCAN;
	private ProcessType level = ProcessType.defaultDim;
	private int status;
	private int index;
	private double angle = Double.NaN;
	private Color color = Color.WHITE;
	private String description = "";
	private String site = "";
	private String operator = "";
	private Date date;
	private Polyline placement;
	private ImageItem linkedLocator;
	private boolean selected = true;
	private ItemMarker marker;

	/** An item with no file and no name yet. */
	public ImageItem() {
		this((String) null);
	}

	/** An item named {@code name} whose file is not made yet. */
	public ImageItem(String name) {
		this.name = name;
		this.storage = new ImageStorage(this);
		transform.setIdentity();
	}

	public ImageItem(Path path, ImageStorage storage) {
		this(path, storage, false);
	}

	/** The item of the file at {@code path}, in {@code storage} (null: its own); {@code load} reads its size now. */
	public ImageItem(Path path, ImageStorage storage, boolean load) {
		this.path = path;
		this.name = FilenameUtils.getBaseName(path.getFileName().toString());
		this.storage = storage != null ? storage : new ImageStorage(this);
		transform.setIdentity();
		if (load)
			load();
	}

	/** Accepts the image files an item can be made of. */
	public static Predicate<Path> fileFilter() {
		return p -> Files.isRegularFile(p) && ImageFormat.fromPath(p.toString()) != ImageFormat.UNKNOWN;
	}

	public String getName() {
		return name;
	}

	public Path getPath() {
		return path;
	}

	public String getFileName() {
		return path.getFileName().toString();
	}

	/** Sets a named value of the item; {@code notify} marks the item modified. */
	public void setAttribute(String key, String value, boolean notify) {
		properties.put(key, value);
		if (notify)
			setModified(true);
	}

	public String getAttribute(String key) {
		return properties.get(key);
	}

	Map<String, String> getAttributes() {
		return properties;
	}

	/** The keys of the values shown for the item. */
	public Stream<EntrySource> getProperties() {
		return Stream.of(PropertyKind.NAME, PropertyKind.COMMENT);
	}

	/** The value of the key shown for the item; null where it has none. */
	public Object displayValue(EntrySource prop) {
		if (prop == PropertyKind.NAME)
			return getName();
		if (prop == PropertyKind.COMMENT)
			return description;
		if (prop == LocatorProperty.LOC_ID)
			return index;
		if (prop == LocatorProperty.LOC_STATUS)
			return state;
		return getAttribute(prop.name());
	}

	/** Keeps the value under the key's name; {@code notify} marks the item modified. */
	public boolean storeProperty(EntrySource prop, Object value, boolean notify) {
		setAttribute(prop.name(), value == null ? null : value.toString(), notify);
		return true;
	}

	/** Takes the file, state and scan values of the other item. */
	public void copyFrom(ImageItem other) {
		path = other.path;
		name = other.name;
		sourcePath = other.sourcePath;
		state = other.state;
		pendingConversion = other.pendingConversion;
		properties.clear();
		properties.putAll(other.properties);
		fileType = other.fileType;
		quality = other.quality;
		level = other.level;
		status = other.status;
		index = other.index;
		angle = other.angle;
		color = other.color;
		description = other.description;
		site = other.site;
		operator = other.operator;
		date = other.date;
		placement = other.placement;
		linkedLocator = other.linkedLocator;
		transform.set(other.transform);
		synchronized (this) {
			size = null;
		}
	}

	/** Reads the item's file again; a missing file is added to the report, if any. */
	public boolean attach(Accessory report) {
		synchronized (this) {
			size = null;
		}
		boolean found = path != null && Files.isRegularFile(path);
		if (!found && report != null)
			report.add(String.valueOf(name), String.valueOf(path));
		return found;
	}

	/** Whether the item already stands for the file at {@code path}; with {@code error} a mismatch is logged. */
	public boolean checkPath(Path path, boolean error) {
		boolean same = path != null && this.path != null
				&& path.toAbsolutePath().normalize().equals(this.path.toAbsolutePath().normalize());
		if (!same && error)
			AppLog.LOG.error(name + ": " + path);
		return same;
	}

	/** Makes the item stand for the file at {@code file}, its source too, of the first type its extension names. */
	public void load(Path file) {
		path = file;
		sourcePath = file;
		name = FilenameUtils.getBaseName(file.getFileName().toString());
		fileType = Arrays.stream(FileType.values()).filter(t -> t.matches(file.toFile())).findFirst()
				.orElse(FileType.UNDEFINED);
		synchronized (this) {
			size = null;
		}
	}

	/** Sets the state from the files: published once its file exists, else not converted. */
	public void refreshState() {
		if (state == null || state == ScanState.UNCONVERTED)
			state = path != null && Files.isRegularFile(path) && !path.equals(sourcePath) ? ScanState.PUBLISHED
					: ScanState.UNCONVERTED;
	}

	public ScanState getState() {
		return state;
	}

	public boolean hasState(ScanState[] states) {
		return Arrays.asList(states).contains(state);
	}

	/** The file the item was made from, before conversion. */
	public Path getSourcePath() {
		return sourcePath != null ? sourcePath : path;
	}

	public Path getFilePath() {
		return path;
	}

	/** The item's image read from its file, or null where it cannot be read. */
	public BufferedImage getImage() {
		return path != null ? ImageUtils.readImage(path) : null;
	}

	/** Writes an item's image into a file. */
	public interface Exporter {
		boolean write(Path file, ImageItem item);
	}

	/** @return what writes an item's image into a file, in the format its extension names */
	public Exporter getExporter() {
		return (file, item) -> ImageUtils.write(item.getImage(), file, ImageFormat.fromPath(file.toString()));
	}

	/** Moves the item's file name into the folder {@code target}, or onto the file {@code target}. */
	public boolean relocate(Path target) {
		if (target == null || path == null)
			return false;
		path = Files.isDirectory(target) ? target.resolve(path.getFileName()) : target;
		synchronized (this) {
			size = null;
		}
		return true;
	}

	/** Whether the item's file is there and readable; with {@code log} a missing one is logged. */
	public boolean verify(boolean log) {
		boolean ok = path != null && Files.isReadable(path);
		if (!ok && log)
			AppLog.LOG.warn(name + ": " + path);
		return ok;
	}

	/** Enters the item into the catalog: the images of its slots are made again at its place. */
	public void register(ImageItem parent, ImageStorage catalog, Accessory report) {
		if (parent != null)
			linkedLocator = parent;
		if (catalog != null && path != null)
			catalog.run();
	}

	/** @return the item this one was entered into the catalog under (its scan), or null */
	public ImageItem getRelatedItem() {
		return linkedLocator;
	}

	/** The storage that saves the item's values. */
	public ImageStorage getCatalog() {
		return storage;
	}

	public ProcessType getLevel() {
		return level;
	}

	public Polyline getPlacement() {
		return placement;
	}

	public boolean setPosition(Polyline p) {
		placement = p;
		return true;
	}

	public boolean setPositionChecked(Polyline p, boolean recheck) {
		return setPosition(p);
	}

	public boolean isHandPicked() {
		return false;
	}

	/** Whether the item has a north angle. */
	public boolean hasAngle() {
		return !Double.isNaN(angle);
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle, boolean notify) {
		this.angle = angle;
		if (notify)
			setModified(true);
	}

	/** Whether the item's file is a scan (PTX or E57) rather than an image. */
	public boolean isScanImage() {
		return fileType.name().startsWith("PTX") || fileType.name().startsWith("E57");
	}

	public ImageItem getLinkedLocator() {
		return linkedLocator;
	}

	public int getIndex() {
		return index;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getProducerName() {
		return getAttribute("producer");
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public void setQuality(Quality quality) {
		this.quality = quality;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Whether the item's status closes it to conversion. */
	public boolean isFinal() {
		return status != 0;
	}

	/** Dates the item today, by the user running the program. */
	public void initDefaults() {
		date = new Date();
		operator = System.getProperty("user.name", "");
	}

	public String getSite() {
		return site;
	}

	public String getOperator() {
		return operator;
	}

	public Date getDate() {
		return date;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** Whether the item differs from what was saved. */
	public boolean refreshFlag() {
		return modified;
	}

	/** Called once a conversion is saved: the item's file is read again. */
	public void onConverted() {
		attach(null);
		refreshState();
	}

	/** @return the rotation the item's image was given, in radians */
	public double getRotation() {
		String angle = getAttribute("rotation");
		return angle == null ? 0 : Math.toRadians(Integer.parseInt(angle));
	}

	/** Records the quarter turns, in degrees, the item's image was rotated by. */
	public void setRotation(int angle) {
		setAttribute("rotation", Integer.toString(angle), false);
	}

	/** The format the items' images are written in, which names their files. */
	public static final ImageFormat NAMING = ImageFormat.JPG;

	/** @return the description the item was given */
	public static String describe(ImageItem item) {
		return item.description;
	}

	/* The values of the item's tiled image, kept as its attributes as the rotation is. */

	public void setTiled(boolean tiled) {
		setAttribute("tiled", Boolean.toString(tiled), false);
	}

	public void setScale(int scale) {
		setAttribute("scale", Integer.toString(scale), false);
	}

	public void setMaxValue(int maxValue) {
		setAttribute("maxValue", Integer.toString(maxValue), false);
	}

	public void setLabel(String label) {
		setAttribute("label", label, false);
	}

	/** Whether a conversion of the item is under way. */
	public boolean isBusy() {
		return pendingConversion != null;
	}

	/** Whether the item is made at the ultra-high (8K) level: a folder of tiles rather than one image. */
	public boolean isUhd() {
		return level == ProcessType._8K;
	}

	/** The item's names by slot: its base name under {@link ImageSlot#NAME}. */
	public Map<ImageSlot, String> properties() {
		String base = getAttribute("baseName");
		return java.util.Collections.singletonMap(ImageSlot.NAME, base != null ? base : name);
	}

	/** @return the label the item was given: its title */
	public String getTitle() {
		return getAttribute("label");
	}

	public String getComment() {
		return getAttribute("comment");
	}

	/** @return the export record the item is marked with, or null */
	public ItemMarker getMarker() {
		return marker;
	}

	public void setMarker(ItemMarker marker) {
		this.marker = marker;
	}

	public void setComment(Clipboard2 comment) {
		setAttribute("comment", String.valueOf(comment), false);
	}

	public void setTimestamp(Date timestamp) {
		setAttribute("timestamp", Long.toString(timestamp.getTime()), false);
	}

	public void setBaseName(String baseName) {
		setAttribute("baseName", baseName, false);
	}

	/** Marks whether the item waits for its tiles. */
	public void setPending(boolean pending) {
		setAttribute("pending", Boolean.toString(pending), false);
	}

	public ImageDescriptor getDescriptor() {
		return storage.getReport();
	}

	public ImageStorage getStorage() {
		return storage;
	}

	/** The storage of the item's images, or null when its file can't be read. */
	public ImageStorage getResult() {
		return isFailed() ? null : storage;
	}

	/** Reads the size of the item's image. */
	@Override
	public synchronized ImageItem load() {
		if (size == null && path != null)
			size = ImageUtils.readDimensions(path.toFile());
		return this;
	}

	public boolean isFailed() {
		return load().size == null;
	}

	public synchronized int getWidth() {
		return isFailed() ? 0 : size.width;
	}

	public synchronized int getHeight() {
		return isFailed() ? 0 : size.height;
	}

	@Override
	public long byteSize(boolean loaded) {
		return (loaded && size == null) ? 0 : 4L * getWidth() * getHeight();
	}

	/** Whether the image is an all-round (equirectangular) panorama, twice as wide as high. */
	public boolean isPolar() {
		return getWidth() > 0 && getWidth() == 2 * getHeight();
	}

	/** Whether the other item stands for the same file. */
	public boolean sameAs(ImageItem other) {
		return other != null && (path == null ? other.path == null
				: other.path != null && path.toAbsolutePath().normalize().equals(other.path.toAbsolutePath().normalize()));
	}

	public void addListener(ImageHolder<ImageItem> listener) {
		listeners.add(listener);
	}

	public void removeListener(ImageHolder<ImageItem> listener) {
		listeners.remove(listener);
	}

	/** Makes the images of the slots again ({@link ConvertOption#RELOAD}) or where missing; unheld images are dropped. */
	public void update(ConvertOption option, ImageSlot... slots) {
		synchronized (this) {
			size = null;
		}
		boolean held = listeners.stream().anyMatch(l -> l.holdsImage(this));
		for (ImageSlot slot : slots) {
			imaging.ConvertResult result = storage.convert(slot, option);
			if (!held)
				result.clear();
		}
	}

	/**
	 * Writes the item's image into the folder {@code target} as {@code name + suffix + "." + extension}, with
	 * its thumbnail when {@code thumbnail} and the copies of its other slot files when {@code withSlots};
	 * an existing file is only replaced with {@code overwrite}. With {@code verify} the written image is read
	 * back and must have the size of the original. {@code progress} gets the percentage done; the work this
	 * item stands for ({@code spread}) is not used here.
	 */
	public void process(String target, String suffix, boolean overwrite, boolean withSlots, boolean verify,
			boolean thumbnail, String extension, IntConsumer progress, double spread) throws IOException {
		progress.accept(0);
		BufferedImage image = ImageUtils.readImage(path);
		if (image == null)
			throw new IOException("not an image: " + path);
		Path folder = Path.of(target);
		Files.createDirectories(folder);
		ImageFormat format = ImageFormat.fromPath("." + extension);
		if (format == ImageFormat.UNKNOWN)
			format = ImageFormat.fromPath(path.toString());
		Path out = folder.resolve(name + suffix + format.getExtension());
		if (overwrite || !Files.exists(out)) {
			if (!ImageUtils.write(image, out, format))
				throw new IOException("not written: " + out);
		}
		progress.accept(50);
		if (verify) {
			Dimension written = ImageUtils.readDimensions(out.toFile());
			if (written == null || written.width != image.getWidth() || written.height != image.getHeight())
				throw new IOException("written image differs: " + out);
		}
		if (thumbnail) {
			Path thumb = folder.resolve(name + suffix + "_thumbnail" + ImageFormat.PNG.getExtension());
			if (overwrite || !Files.exists(thumb))
				ImageUtils.write(storage.createImage(ImageSlot.THUMBNAIL, image), thumb, ImageFormat.PNG);
		}
		if (withSlots) {
			for (ImageSlot slot : ImageSlot.values()) {
				Path file = storage.getPath(slot);
				if (!ImageStorage.isOriginal(slot) && Files.isRegularFile(file)) {
					Path copy = folder.resolve(file.getFileName());
					if (overwrite || !Files.exists(copy))
						Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		progress.accept(100);
	}

	/** Places the image in the project: the columns of the matrix are its axes and its origin. */
	public void setTransform(Transform placement) {
		transform.set(placement);
	}

	public Point32 getOrigin() {
		return new Point32(transform.m03, transform.m13, transform.m23);
	}

	public Vector3 getXAxis() {
		return new Vector3(transform.m00, transform.m10, transform.m20);
	}

	public Vector3 getYAxis() {
		return new Vector3(transform.m01, transform.m11, transform.m21);
	}

	public Vector3 getZAxis() {
		return new Vector3(transform.m02, transform.m12, transform.m22);
	}

	@Override
	public String toString() {
		return name;
	}

	/** The folder of the item's file. */
	public Path getDirectory() {
		return storage.getDirectory();
	}

	/** The storage of the item's images, or null when its file can't be read. */
	public ImageStorage getConfig() {
		return getResult();
	}

	/** Whether the item holds only its main image, without the file of its secondary slot. */
	public boolean isBasic() {
		return !supports(FileSlot.SECONDARY);
	}

	/** Whether the item has the image of the slot: its own file, or the slot's file beside it. */
	public boolean supports(FileSlot slot) {
		return Files.isRegularFile(storage.getPath(slot.getKind()));
	}
}
