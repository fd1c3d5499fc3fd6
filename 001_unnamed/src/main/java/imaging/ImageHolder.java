package imaging;

import java.lang.ref.WeakReference;

/** Tells the image loaders whose images are still wanted. */
@FunctionalInterface
public interface ImageHolder<T> {

	boolean holdsImage(ImageLoader<? extends T> loader);

	/** A holder that wants every image while {@code owner} is in use. */
	static <T> ImageHolder<T> create(Object owner) {
		WeakReference<Object> ref = new WeakReference<>(owner);
		return loader -> ref.get() != null;
	}
}
