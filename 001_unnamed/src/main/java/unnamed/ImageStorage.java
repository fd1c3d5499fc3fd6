package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import imaging.ConvertOption;
import imaging.ConvertResult;

/**
 * The image files of an item, one a slot, in the item's folder: the original slots are the item's file
 * itself, each other slot is a PNG file named after the item and the slot, made from the original on demand.
 */
public class ImageStorage implements Model {

	/** Longer side of a thumbnail, in pixels. */
	static final int THUMBNAIL_SIZE = 256;

	private final ImageItem item;
	private final Map<ImageSlot, ConvertResult> results = new EnumMap<>(ImageSlot.class);

	private final ImageDescriptor descriptor = new ImageDescriptor(this);

	public ImageStorage(ImageItem item) {
		this.item = item;
	}

	public ImageItem getScan() {
		return item;
	}

	/**
	 * The JPEG file of the tile at ({@code row}, {@code column}) in {@code dir}: the given name parts that are not
	 * empty, then the slot, the row and the column, joined by '_'.
	 */
	public static Path tilePath(int row, int column, Path dir, String base, String suffix, String name, ImageSlot slot) {
		StringJoiner file = new StringJoiner("_");
		for (String part : new String[] { base, name, suffix })
			if (part != null && !part.isEmpty())
				file.add(part);
		file.add(slot.name().toLowerCase(Locale.ROOT)).add(Integer.toString(row)).add(Integer.toString(column));
		return dir.resolve(file + ImageFormat.JPG.getExtension());
	}

	public String getName() {
		return item.getName();
	}

	public ImageDescriptor getReport() {
		return descriptor;
	}

	public ImageDescriptor getDescriptor() {
		return descriptor;
	}

	/** Makes the item's slot images that exist again from its original. */
	public void run() {
		for (ImageSlot slot : ImageSlot.values())
			if (!isOriginal(slot) && Files.isRegularFile(getPath(slot)))
				convert(slot, ConvertOption.RELOAD);
	}

	/** Writes the item's properties beside it, a {@code key=value} line each. */
	public void save() throws IOException {
		Files.write(getDirectory().resolve(item.getName() + ".properties"), item.getAttributes().entrySet().stream()
				.map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.toList()));
	}

	/** Saves the item's properties; false, with the error reported, when they could not be written. */
	public boolean save(ErrorReporter reporter) {
		try {
			save();
			return true;
		} catch (IOException e) {
			reporter.error(getName() + ": " + e.getMessage());
			return false;
		}
	}

	public Path getDirectory() {
		return item.getPath() == null ? null : item.getPath().toAbsolutePath().getParent();
	}

	static boolean isOriginal(ImageSlot slot) {
		return slot == ImageSlot.PRIMARY || slot == ImageSlot.MAIN || slot == ImageSlot.ORIGINAL || slot == ImageSlot.SOURCE;
	}

	/** The file of the slot. */
	public Path getPath(ImageSlot slot) {
		if (isOriginal(slot))
			return item.getPath();
		return getDirectory().resolve(item.getName() + "_" + slot.name().toLowerCase(Locale.ROOT) + ImageFormat.PNG.getExtension());
	}

	public Path getFile(ImageSlot slot) {
		return getPath(slot);
	}

	public Path getSlotPath(ImageSlot slot) {
		return getPath(slot);
	}

	/** The PNG file of the item's {@code depth} layer of the {@code origin} image, in {@code folder} (null: the item's folder). */
	public Path resolveOutput(Path folder, ColorDepth depth, ImageOrigin origin) {
		String name = item.getName() + "_" + depth.name().toLowerCase(Locale.ROOT) + "_" + origin.name().toLowerCase(Locale.ROOT);
		return (folder != null ? folder : getDirectory()).resolve(name + ImageFormat.PNG.getExtension());
	}

	/** The slot's image file, made from the original when it is missing or {@code option} asks to make it again. */
	public synchronized ConvertResult convert(ImageSlot slot, ConvertOption option) {
		Path path = getPath(slot);
		if (!isOriginal(slot) && (option == ConvertOption.RELOAD || !Files.isRegularFile(path))) {
			BufferedImage original = loadImage(ImageSlot.PRIMARY);
			if (original == null) {
				ConvertResult failed = new ConvertResult(path, "no original image " + item.getPath());
				results.put(slot, failed);
				return failed;
			}
			if (!ImageUtils.write(createImage(slot, original), path, ImageFormat.PNG)) {
				ConvertResult failed = new ConvertResult(path, "not written");
				results.put(slot, failed);
				return failed;
			}
		}
		ConvertResult result = results.get(slot);
		if (result == null || option == ConvertOption.RELOAD || !result.isSuccess()) {
			result = new ConvertResult(path);
			results.put(slot, result);
		}
		return result;
	}

	/** The slot's image file as it stands, made only when missing. */
	public ConvertResult getResult(ImageSlot slot) {
		return convert(slot, ConvertOption.NONE);
	}

	public BufferedImage loadImage(ImageSlot slot) {
		if (isOriginal(slot))
			return ImageUtils.readImage(item.getPath());
		return getResult(slot).getImage();
	}

	/**
	 * The image of the slot made from {@code source}: a thumbnail is scaled down, a mask is white where the
	 * source has colour and black elsewhere, a text image is grey; the other slots get a copy.
	 */
	public BufferedImage createImage(ImageSlot slot, BufferedImage source) {
		switch (slot) {
		case THUMBNAIL:
		case THUMBNAIL_EXTRA:
			return ImageUtils.scaleToFit(source, THUMBNAIL_SIZE);
		case MASK: {
			BufferedImage mask = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < source.getHeight(); y++)
				for (int x = 0; x < source.getWidth(); x++) {
					int argb = source.getRGB(x, y);
					mask.setRGB(x, y, (argb >>> 24) != 0 && (argb & 0xFFFFFF) != 0 ? 0xFFFFFFFF : 0xFF000000);
				}
			return mask;
		}
		case TEXT: {
			BufferedImage grey = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			grey.createGraphics().drawImage(source, 0, 0, null);
			return grey;
		}
		default:
			return ImageUtils.copy(source);
		}
	}

	/** Forgets the slots' results, so that they are read again. */
	synchronized void reset() {
		results.values().forEach(ConvertResult::clear);
		results.clear();
	}

	/** The image file of the export slot's kind. */
	public ConvertResult get(FileSlot slot) {
		return getResult(slot.getKind());
	}
}
