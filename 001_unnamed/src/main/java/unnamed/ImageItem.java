package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;

import geometry.Point32;
import geometry.Transform;
import geometry.Vector3;
import imaging.ConvertOption;
import imaging.ImageHolder;
import imaging.ImageLoader;

/**
 * An image file of a project, named after the file, with the images made from it (thumbnail, mask, ...)
 * kept in its {@link ImageStorage}. Holders added as listeners keep those images loaded.
 */
public class ImageItem implements ImageLoader<ImageItem> {

	private final Path path;
	private final String name;
	private final ImageStorage storage;
	private final List<ImageHolder<ImageItem>> listeners = new CopyOnWriteArrayList<>();
	private Dimension size;
	private final Transform transform = new Transform();
	private final Map<String, String> properties = new LinkedHashMap<>();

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

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	Map<String, String> getProperties() {
		return properties;
	}

	/** Records the quarter turns, in degrees, the item's image was rotated by. */
	public void setRotation(int angle) {
		setProperty("rotation", Integer.toString(angle));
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
		if (size == null)
			size = ImageUtils.readDimensions(path.toFile());
		return this;
	}

	public boolean isFailed() {
		return load().size == null;
	}

	public int getWidth() {
		return isFailed() ? 0 : size.width;
	}

	public int getHeight() {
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
		return other != null && path.toAbsolutePath().normalize().equals(other.path.toAbsolutePath().normalize());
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
