package imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * One image file of an item (an original or the outcome of a conversion), read on demand. The image stays in
 * memory while a registered holder holds it; {@link #clear()} drops it otherwise.
 */
public class ConvertResult implements ImageLoader<BufferedImage> {

	private final Path path;
	private final String error;
	private final List<ImageHolder<BufferedImage>> holders = new CopyOnWriteArrayList<>();
	private BufferedImage image;

	public ConvertResult(Path path) {
		this(path, null);
	}

	/** A result that failed for the given reason. */
	public ConvertResult(Path path, String error) {
		this.path = path;
		this.error = error;
	}

	public Path getPath() {
		return path;
	}

	/** Whether the conversion gave a file. */
	public boolean isSuccess() {
		return error == null && path != null && Files.isRegularFile(path);
	}

	/** Whether there is a file to read the image from. */
	public boolean isEnabled() {
		return isSuccess();
	}

	@Override
	public synchronized BufferedImage load() {
		if (image == null && isSuccess()) {
			try {
				image = ImageIO.read(path.toFile());
			} catch (IOException e) {
				return null;
			}
		}
		return image;
	}

	public BufferedImage getImage() {
		return load();
	}

	public boolean hasImage() {
		return load() != null;
	}

	public int getWidth() {
		BufferedImage img = load();
		return img == null ? 0 : img.getWidth();
	}

	public int getHeight() {
		BufferedImage img = load();
		return img == null ? 0 : img.getHeight();
	}

	@Override
	public synchronized long byteSize(boolean loaded) {
		BufferedImage img = loaded ? image : load();
		return img == null ? 0 : (long) img.getWidth() * img.getHeight() * img.getColorModel().getPixelSize() / 8;
	}

	/** Bytes the loaded image takes, 0 when none is loaded. */
	public long getSize() {
		return byteSize(true);
	}

	public void register(ImageHolder<BufferedImage> holder) {
		holders.add(holder);
	}

	public void unregister(ImageHolder<BufferedImage> holder) {
		holders.remove(holder);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void acquire(ImageHolder holder) {
		register(holder);
	}

	@SuppressWarnings("rawtypes")
	public void release(ImageHolder holder) {
		unregister(holder);
		clear();
	}

	/** Drops the loaded image unless a holder still holds it. */
	public synchronized void clear() {
		for (ImageHolder<BufferedImage> holder : holders) {
			if (holder.holdsImage(this))
				return;
		}
		image = null;
	}

	@Override
	public String toString() {
		return error != null ? path + ": " + error : String.valueOf(path);
	}
}
