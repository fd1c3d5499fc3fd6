package unnamed;

import java.util.concurrent.Executor;

/** What the cache loaders run on. */
interface LoaderContext {
	Executor getExecutor();
}
