/*
 * Base for loaders that run each load on an Executor taken from the LoaderContext: loadAsync wraps
 * the key in a LoadSupplier and submits it there, while isAsync reports false to the base class.
 */
package unnamed;

import annotations.NotNull;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public abstract class ExecutorCacheLoader<TKey, TData> extends AsyncLoaderBase<TKey, TData>
{
    @NotNull
    private final Executor executor;
    
    public ExecutorCacheLoader(@NotNull final LoaderContext context, @NotNull final Class<TKey> keyType, @NotNull final Class<TData> dataType) {
        super(context, keyType, dataType);
        // Construction fails with NullPointerException when the context supplies no executor.
        this.executor = Objects.requireNonNull(context.getExecutor());
    }
    
    @Override
    protected final boolean isAsync() {
        return false;
    }
    
    @Override
    protected final CompletableFuture<TData> loadAsync(final TKey key) {
        // The new Throwable records the requesting thread's stack at this call and travels with
        // the key into the supplier.
        return CompletableFuture.supplyAsync(LoadSupplier.of(this, key, new Throwable()), this.executor);
    }
}
