package unnamed;

import java.util.function.Supplier;

/** Loads one key for an asynchronous loader; a failure names the caller that asked for it. */
final class LoadSupplier<K, D> implements Supplier<D> {
	private final AsyncLoaderBase<K, D> loader;
	private final K key;
	private final Throwable origin;

	private LoadSupplier(AsyncLoaderBase<K, D> loader, K key, Throwable origin) {
		this.loader = loader;
		this.key = key;
		this.origin = origin;
	}

	static <K, D> LoadSupplier<K, D> of(AsyncLoaderBase<K, D> loader, K key, Throwable origin) {
		return new LoadSupplier<>(loader, key, origin);
	}

	@Override
	public D get() {
		try {
			return loader.load(key);
		} catch (RuntimeException e) {
			e.addSuppressed(origin);
			throw e;
		}
	}
}
