package unnamed;

import java.awt.image.BufferedImage;

/** Base of the image cache loaders: a key gives an image and the cache key it is stored under. */
abstract class LoaderBase<K, D> {
	final LoaderContext context;
	final Class<K> keyType;
	final Class<D> dataType;

	LoaderBase(LoaderContext context, Class<K> keyType, Class<D> dataType) {
		this.context = context;
		this.keyType = keyType;
		this.dataType = dataType;
	}

	protected abstract BufferedImage getImage(K key);

	public abstract boolean isCacheable(K key);

	protected abstract String buildKey(K key);
}
