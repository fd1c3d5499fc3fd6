package unnamed;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The thread pools of the point-cache builder: one a file-system root, so that a disk is read by one pool. */
public final class ExecutorFactory {

    private static final Map<Path, ExecutorService> executors = new HashMap<>();

    private ExecutorFactory() {
    }

    /** @return the pool of the root of {@code path} (null: the pool of no root), made on first use */
    public static synchronized ExecutorService forPath(Path path) {
        Path root = path == null ? null : path.getRoot();
        return executors.computeIfAbsent(root, r -> Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** @return the number of pools made */
    public static synchronized int count() {
        return executors.size();
    }
}
