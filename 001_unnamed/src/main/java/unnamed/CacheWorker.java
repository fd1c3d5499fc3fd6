package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Reads the scan files of a point cache on a pool of threads: each fills buffers of the pool with a file's points
 * that the settings' point filter keeps (the ray of each is the point to itself) and queues them for the writer; it
 * waits while the pool is empty or the builder paused it (memory runs low).
 */
public class CacheWorker {

    private final ExecutorService executor;
    private final int bufferPoints;
    private final Queue<CacheChunk> queue;
    private final ArrayList<CacheChunk> buffers;
    private final CacheSettings settings;
    private final PointSource root;
    private final Queue<CacheChunk> pending = new ConcurrentLinkedDeque<>();
    private final AtomicLong scannedPoints = new AtomicLong();
    private volatile boolean started;
    private volatile boolean done;
    private volatile Exception error;
    private long totalPoints;
    private ScanListener listener;
    private Consumer<String> callback;
    /** Set by the builder while memory runs low: no buffer is taken. */
    public volatile boolean paused;

    public CacheWorker(ExecutorService executor, int bufferPoints, Queue<CacheChunk> queue, ArrayList<CacheChunk> buffers,
            CacheSettings settings, PointSource root) {
        this.executor = executor;
        this.bufferPoints = bufferPoints;
        this.queue = queue;
        this.buffers = buffers;
        this.settings = settings;
        this.root = root;
    }

    public void setListener(ScanListener listener, Consumer<String> callback) {
        this.listener = listener;
        this.callback = callback;
    }

    /** Reads the files on {@code threadCount} threads; the future ends when all are read, exceptionally on a read error. */
    public CompletableFuture<Void> start(Deque<ScanSource> sources, long pointCount, int budget, int threadCount) {
        totalPoints = pointCount;
        CompletableFuture<?>[] readers = new CompletableFuture<?>[Math.max(1, Math.min(threadCount, sources.size()))];
        for (int i = 0; i < readers.length; i++) {
            readers[i] = CompletableFuture.runAsync(() -> {
                ScanSource source;
                while ((source = poll(sources)) != null) {
                    read(source);
                }
            }, executor);
        }
        started = true;
        return CompletableFuture.allOf(readers).whenComplete((ignored, t) -> {
            if (t != null) {
                error = t instanceof Exception ? (Exception) t : new Exception(t);
            }
            done = true;
        });
    }

    private static ScanSource poll(Deque<ScanSource> sources) {
        synchronized (sources) {
            return sources.poll();
        }
    }

    private void read(ScanSource source) {
        String name = source.getSourceFile().getName();
        CacheChunk[] chunk = { take(name) };
        try {
            source.read((x, y, z, r, g, b) -> {
                scannedPoints.incrementAndGet();
                if (settings.pointFilter != null && !settings.pointFilter.test(new PointRay(x, y, z, x, y, z))) {
                    return;
                }
                if (chunk[0].isFull()) {
                    chunk[0].bufferDone = true;
                    hand(chunk[0]);
                    chunk[0] = take(name);
                }
                chunk[0].put(x, y, z, r, g, b, settings.pointFormat);
            });
        } catch (IOException e) {
            if (callback != null) {
                callback.accept(name + ": " + e.getMessage());
            }
            throw new UncheckedIOException(e);
        } finally {
            chunk[0].sourceDone = true;
            hand(chunk[0]);
        }
    }

    private CacheChunk take(String name) {
        CacheChunk chunk = null;
        while (chunk == null) {
            if (!paused) {
                chunk = PointCacheBuilder.pollBuffer(buffers);
            }
            if (chunk == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
        }
        chunk.reset();
        chunk.name = name;
        chunk.root = root;
        chunk.settings = settings;
        pending.add(chunk);
        return chunk;
    }

    private void hand(CacheChunk chunk) {
        pending.remove(chunk);
        queue.add(chunk);
    }

    /** @return the buffers being filled */
    public Queue<CacheChunk> getPending() {
        return pending;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDone() {
        return done;
    }

    /** @return the read error that stopped the worker; none: null */
    public Exception getError() {
        return error;
    }

    public long getScannedPoints() {
        return scannedPoints.get();
    }

    /** @return the share of the points read, 0 to 1 */
    public float getProgress() {
        return totalPoints <= 0 ? (done ? 1f : 0f) : (float) scannedPoints.get() / totalPoints;
    }
}
