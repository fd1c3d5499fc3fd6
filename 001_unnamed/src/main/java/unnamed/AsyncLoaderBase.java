package unnamed;

import java.util.concurrent.CompletableFuture;

/** Base of the loaders that load their data off the calling thread. */
public abstract class AsyncLoaderBase<K, D> {
	final LoaderContext context;
	final Class<K> keyType;
	final Class<D> dataType;

	protected AsyncLoaderBase(LoaderContext context, Class<K> keyType, Class<D> dataType) {
		this.context = context;
		this.keyType = keyType;
		this.dataType = dataType;
	}

	protected abstract boolean isAsync();

	protected abstract CompletableFuture<D> loadAsync(K key);

	/** Loads the data of {@code key} on the calling thread. */
	protected abstract D load(K key);
}
