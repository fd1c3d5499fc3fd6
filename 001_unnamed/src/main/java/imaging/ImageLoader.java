package imaging;

/** Loads one image on demand; equal loaders load the same source. */
public interface ImageLoader<T> {

	/** The image, or null when it can't be read. */
	T load();

	/** Bytes the image takes in memory; {@code loaded}: only if it is loaded already. */
	long byteSize(boolean loaded);
}
