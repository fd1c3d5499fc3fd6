/*
 * Builds an on-disk point cache and an octree index from scanned point sources. execute resolves
 * the sources through prepareScan and scan, fills a pool of direct buffers, sizes the octree root
 * and writes the octree file on mainExecutor. A CacheWorker then fills CacheChunks from the shared
 * pool into the shared queue, while processQueue drains that queue into per-source CacheEntry
 * maps, returns chunks to the pool and evicts entries when memory passes a limit. When the worker
 * finishes, it sets a shared flag and counts down a latch; processQueue then writes the cache file
 * through finishFlush and writeCacheFile, and two monitor threads report progress and pause or
 * resume the worker based on free heap. main reads the paths from stdin, builds settings, applies
 * the arguments and waits for executeAsync.
 */
package unnamed;

import annotations.NotNull;

import geometry.Point22;
import geometry.Point32;

import imaging.FileLoaders;
import imaging.FilterType;
import imaging.ScanMode;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jogamp.vecmath.Point2f;

/**
 * Per-run state lives in instance fields set by execute and prepareScan, but the byte counters and
 * the string table are static, so they are shared by every builder in the same JVM and keep
 * accumulating across runs.
 */
public class PointCacheBuilder {
    /**
     * Filled once by the static block below with three fixed pairs followed by a generated run of
     * pairs.
     */
    private static final List<Point2f> samplePoints;

    static {
        samplePoints = new ArrayList<>();
        samplePoints.add(new Point2f(1, 3));
        samplePoints.add(new Point2f(0, 1));
        samplePoints.add(new Point2f(3, 5));
        float step = 2;
        float limit = 50;
        // Current takes the odd values 5, 7, … 49, which gives 23 pairs such as (5,7) and (49,51),
        // so the list ends up with 26 points.
        for (float current = 5; current < limit; current += step) {
            samplePoints.add(new Point2f(current, current + step));
        }
    }

    /** 10 MB */
    private static final int CACHE_LIMIT_BYTES = 10 * 1024 * 1024;
    /**
     * processQueue runs a purge pass when the queue is empty or when more than this many
     * milliseconds (10 s) have passed since the last pass.
     */
    private static final int FLUSH_INTERVAL_MS = 10 * 1000;
    /**
     * Three seconds, expressed in milliseconds.
     */
    public static final long DEFAULT_TIMEOUT_MS = 3 * 1000;
    /**
     * Point capacity of each pooled CacheChunk; its direct buffer holds BUFFER_POINTS × pointSize
     * bytes, e.g. 2,000,000 bytes for a 20-byte point format.
     */
    static final int BUFFER_POINTS = 100_000;
    /**
     * Starting budget; execute allocates this many chunks up front, e.g. 500 × 2,000,000 =
     * 1,000,000,000 bytes of direct memory for a 20-byte format.
     */
    public static final int MAX_SLOTS = 500;
    private static final float THRESHOLD = 0.6f;
    /**
     * These executors are created together, once, by prepareScan; they are null before the first
     * call.
     */
    private ExecutorService mainExecutor;
    private ExecutorService scanExecutor;
    private ExecutorService copyExecutor;
    /** Pool of buffers available for reuse */
    private ArrayList<CacheChunk> buffers = new ArrayList<>();
    /** This is used to collect the next buffer ready to be stored */
    private Queue<CacheChunk> queue = new ConcurrentLinkedDeque<>();
    private final PathTable pathTable;
    private boolean running;
    /**
     * Cached by prepareScan, so scan runs at most once per builder through execute.
     */
    private ScanResult2 scanResult;
    private CacheWorker worker;
    /**
     * Worker thread count, computed in prepareScan from the processor count and clamped against
     * the settings.
     */
    private int threadCount;
    /**
     * Static running total of entry bytes counted when entries are evicted during purges and when
     * entries pass through writeEntries or writeIndex.
     */
    private static long bytesWritten;
    /**
     * Static sum of getWrittenBytes over every chunk processQueue has drained; together with
     * bytesWritten it forms the numerator of the speed ratio.
     */
    private static long totalBytes;
    private static long totalCount;
    private ExecutorService singleExecutor;
    /** This contains the index structure */
    private OctreeIndex octree = null;
    private long startTime;
    private String label = "";
    private long scanLength;
    /**
     * Starts as the scan's total point count, then the progress thread overwrites it every second
     * with the worker's scanned-point count.
     */
    private long pointCount;
    /**
     * Stored as a fraction; getProgressPercent scales it, so 0.25 is reported as 25.
     */
    private float progress = 0f;
    /**
     * Ratio of drained plus written bytes to the byte size of pointCount points; getSpeedPercent
     * scales it by 100.
     */
    private float speed = 0f;
    /**
     * Set only after the buffer pool is allocated and cleared on every failure path and at the
     * end, which stops both monitor threads.
     */
    private boolean busy = false;
    /**
     * Upper bound on the pool size that offerBuffer respects when chunks are returned.
     */
    private int budget = MAX_SLOTS;
    protected IndexLoader<OctreeIndex> loader;

    public ArrayList<CacheChunk> getBuffers() {
        return buffers;
    }

    public Queue<CacheChunk> getQueue() {
        return queue;
    }

    /**
     * Returns null until execute has created the worker.
     */
    public Queue<CacheChunk> getPendingItems() {
        return worker != null ? worker.getPending() : null;
    }

    private IndexType getIndexType() {
        return getSettings().indexType;
    }

    public CacheWorker getWorker() {
        return worker;
    }

    public long getStartTime() {
        return startTime;
    }

    public BuildTimer getTimer() {
        return new BuildTimer(startTime);
    }

    public OctreeIndex getOctree() {
        return octree;
    }

    public float getProgressPercent() {
        return 100f * this.progress;
    }

    public float getSpeedPercent() {
        return 100f * this.speed;
    }

    public IndexLoader<OctreeIndex> getLoader() {
        return loader;
    }

    /**
     * Null only when loader is null; both constructors set loader, and most methods here
     * dereference this result without a check.
     */
    public CacheSettings getSettings() {
        return loader == null ? null : loader.settings;
    }

    public int getBudget() {
        return budget;
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * @param amount number of buffers to discard or add
     * @param action 0 discards buffers, any other value adds them
     */
    public void adjustBudget(int amount, int action) {
        // Each pass removes or allocates one chunk, but budget then moves by the full amount even
        // if the pool ran out, e.g. discarding 10 from a pool of 4 removes 4 chunks yet lowers
        // budget by 10.
        for (int i = 0; i < amount; i++) {
            if (action == 0) {
                discardBuffer(buffers);
            } else {
                CacheSettings settings = getSettings();
                addNewBuffer(buffers, settings.pointFormat);
            }
        }
        if (action == 0) {
            budget -= amount;
        } else {
            budget += amount;
        }
    }

    /**
     * Registers the path and then looks up its position, so the index returned is whatever
     * PathTable assigns to that path after the add.
     */
    int lookupPath(String path) {
        pathTable.add(path);

        return pathTable.indexOf(path);
    }

    /**
     * Reads loader.settings, so the loader passed in must not be null.
     */
    public PointCacheBuilder(IndexLoader<OctreeIndex> loader) {
        this.loader = loader;
        pathTable = new PathTable(this.loader.settings, false);
    }

    /**
     * Wraps the settings in a fresh IndexLoader for OctreeIndex, so getSettings returns these same
     * settings.
     */
    public PointCacheBuilder(@NotNull CacheSettings settings) {
        this.loader = new IndexLoader<OctreeIndex>(OctreeIndex.class, null, settings);
        pathTable = new PathTable(settings, false);
    }

    /**
     * A returned chunk is reset and pooled only while the pool is below the budget; otherwise it
     * is dropped, so lowering the budget shrinks the pool as chunks come back, e.g. with budget
     * 490 and 490 chunks pooled the next returned chunk is discarded.
     */
    public static void offerBuffer(List<CacheChunk> list, int budget, CacheChunk buffer) {
        synchronized (list) {
            if (list != null && list.size() < budget) {
                buffer.reset();
                list.add(buffer);
            }
        }
    }

    /**
     * Takes from the front while additions go to the back, so chunks are reused in FIFO order;
     * returns null when the pool is empty.
     */
    public static CacheChunk pollBuffer(List<CacheChunk> list) {
        CacheChunk ret = null;
        synchronized (list) {
            if (list != null && !list.isEmpty()) {
                ret = list.remove(0);
            }
        }

        return ret;
    }

    /**
     * Allocates a direct buffer sized for BUFFER_POINTS points of the given format, labelled with
     * an empty name.
     */
    public static void addNewBuffer(List<CacheChunk> list, PointFormat format) {
        synchronized (list) {
            if (list != null) {
                list.add(new CacheChunk("", ByteBuffer.allocateDirect(BUFFER_POINTS * format.getPointSize()), BUFFER_POINTS));
            }
        }
    }

    /**
     * Removes the oldest pooled chunk; its direct memory is released only when the ByteBuffer
     * object is garbage-collected.
     */
    public static void discardBuffer(List<CacheChunk> list) {
        synchronized (list) {
            if (list != null && !list.isEmpty()) {
                CacheChunk buff = list.remove(0);
                buff = null;
            }
        }
    }

    /**
     * Combining two already-completed futures simply runs execute on the default async executor;
     * failures come back as the completed value, not as an exceptional completion.
     */
    public CompletableFuture<Exception> executeAsync(ScanListener listener, Consumer<String> callback) {
        return CompletableFuture.completedFuture(listener)
                .thenCombineAsync(CompletableFuture.completedFuture(callback),
                        (a, b) -> execute(a, b));
    }

    public Exception execute(ScanListener listener, Consumer<String> callback) {
        // A null listener or callback is replaced by a default one and the call restarts, so the
        // code below can assume both are present.
        if (listener == null) {
            return execute(new ScanListener(), callback);
        }
        if (callback == null) {
            return execute(listener, System.out::println);
        }
        // Stored in the settings so that components holding only the settings can report through
        // the same callback.
        getSettings().callback = callback;
        loader.setTimestamp(getSettings().createdAt.getTime());
        // start1 measures the whole call, including the scan, for the final timing messages, while
        // startTime is reset just below and used for elapsed-time displays.
        long start1 = System.currentTimeMillis();
        callback.accept(stringTable[22]);
        callback.accept(stringTable[42]);

        startTime = System.currentTimeMillis();
        List<ScanSource> sources = prepareScan();
        // Nothing has been allocated and busy is still false here, so returning early needs no
        // cleanup.
        if (CollectionUtils.isEmpty(sources)) {
            return new IllegalArgumentException(stringTable[73]);
        }
        scanLength = scanResult.totalPoints;
        pointCount = scanLength;
        callback.accept(stringTable[59] + getIndexType().name());
        callback.accept(stringTable[28] + pointCount);
        callback.accept(stringTable[76] + sources.size());
        // Set only by the last stage of the worker's future; processQueue finishes once this is
        // set and the queue is empty, so chunks already queued still get drained.
        AtomicBoolean interrupted = new AtomicBoolean(false);
        loader.begin();
        // Captured once for the memory watcher thread below.
        long maxMemory = Runtime.getRuntime().maxMemory();
        budget = MAX_SLOTS;
        try {
            // On an Exception part-way through, the chunks already allocated stay in the pool and
            // the exception is returned to the caller.
            for (int i = 0; i < budget; i++) {
                buffers.add(new CacheChunk("", ByteBuffer.allocateDirect(BUFFER_POINTS * getSettings().pointFormat.getPointSize()), BUFFER_POINTS));
            }
        } catch (Exception e) {
            busy = false;
            AppLog.logger.debug(AppLog.stackTrace(e));
            callback.accept(stringTable[47] + e.getMessage());

            return e;
        }
        busy = true;
        callback.accept(stringTable[65]);
        HitResult hit;
        // MULTI_SOURCE always derives its bounds from the sources; other types use the configured
        // initial bounds when they are valid and compute bounds only otherwise.
        if (getIndexType().equals(IndexType.MULTI_SOURCE)) {
            hit = HitResult.of(getIndexType().computeBounds(sources, getSettings()));
        } else {
            if (HitResult.isValid(loader.settings.initialBounds)) {
                hit = HitResult.of(loader.settings.initialBounds);
            } else {
                hit = HitResult.of(getIndexType().computeBounds(sources, getSettings()));
            }
        }
        HitResult rootHit = hit;
        // Replaces the raw extent with a power-of-two cube size, see buildTree.
        HitResult octreeHit = buildTree(rootHit.getCenter(), rootHit.getExtent(), getSettings().bucketSize, getSettings().minNodeSize);
        callback.accept(stringTable[36] + octreeHit);
        loader.rootBounds = octreeHit;
        // Writing the octree file and reloading the path table run in the background; execute does
        // not wait for them, and an IOException there only logs, reports and clears busy.
        mainExecutor.submit(() -> {
            try {
                MetadataWriter writer = new MetadataWriter();
                writer.put(stringTable[46], getSettings().sourcePath.getFileName());
                OctreeSerializer.write(octreeHit, new FileOutputStream(loader.getOctreeFile()), getSettings().bucketSize, StorageLayout.FLAT, getSettings(), writer);
                listener.setCurrentOutput(String.valueOf(loader.getOctreeFile()));
                pathTable.load(getSettings().storagePath);
                int id = pathTable.size();
                callback.accept(stringTable[74] + id + stringTable[0]);
            } catch (IOException ex) {
                busy = false;
                AppLog.logger.error(stringTable[63]);
                AppLog.logger.error(AppLog.stackTrace(ex));
                callback.accept(stringTable[18]);
            }
        });

        callback.accept("");
        callback.accept(stringTable[91]);
        try {
            /** This creates a new Octree to insert points */
            octree = new OctreeIndex(octreeHit, getSettings());
        } catch (Throwable e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            callback.accept(stringTable[47] + e.getMessage());
            busy = false;

            return new Exception(e);
        }
        // Count 2: one countdown comes from the worker's final completion stage and one from
        // processQueue's finally block, so await returns only after both the reader and the writer
        // side have stopped.
        CountDownLatch latch = new CountDownLatch(2);
        PointSource root = octree.getRoot();
        try {
            // root is already typed PointSource, so this test is false only when getRoot returned
            // null.
            if (root instanceof PointSource) {

                /* Initialize workers */
                worker = new CacheWorker(scanExecutor, PointCacheBuilder.BUFFER_POINTS, queue, buffers, getSettings(), root);
                Consumer<String> finalCallback = callback;
                worker.setListener(listener, finalCallback);

                /* Printing progress and time elapsed */
                new Thread(() -> {
                    Exception ex1 = null;
                    while (ex1 == null && isBusy()) {
                        // Wait until the worker has started
                        if (!worker.isStarted()) {
                            continue;
                        }
                        System.out.printf(stringTable[8]);
                        progress = worker.getProgress();
                        pointCount = worker.getScannedPoints();
                        speed = ((float) (bytesWritten + totalBytes)) / (pointCount * getSettings().pointFormat.getPointSize());
                        listener.accept(progress, speed);
                        int freeBuffers = buffers.size();
                        int pendingCount = worker.getPending().size();
                        int queuedCount = queue.size();

                        String elapsed = DateFormatter.formatShort(startTime);
                        callback.accept(stringTable[57] + freeBuffers + stringTable[54] + pendingCount + stringTable[4] + queuedCount + stringTable[87] + elapsed + "\r");
                        System.out.printf(String.format(stringTable[16], 100f * progress, 100f * speed) + stringTable[49]);
                        try {
                            // After the worker is done the loop stops sleeping; it ends once an
                            // error is recorded or busy is cleared.
                            if (worker.isDone()) {
                                ex1 = worker.getError();
                                continue;
                            }
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            ex1 = e;
                        }
                    }
                    if (ex1 != null) {
                        String error = ex1.getMessage();
                        callback.accept(stringTable[47] + error);
                    }
                }).start();

                // Memory watcher: free heap counts both unused and not-yet-claimed memory; the
                // worker pauses below 5% and resumes above 30%, e.g. with a 4096 MB max it pauses
                // under 204.8 MB and resumes over 1228.8 MB, and the gap keeps it from flapping.
                new Thread(() -> {
                    boolean keepPrinting = true;
                    while (keepPrinting) {
                        // The stop condition is checked before the memory test, so one more pass
                        // still runs after the worker is done.
                        if (!isBusy() || worker.isDone()) {
                            keepPrinting = false;
                        }
                        Runtime rt = Runtime.getRuntime();
                        long freeMemory = rt.freeMemory() + maxMemory - rt.totalMemory();
                        long elapsed = getStartTime();

                        String elapsedFormatted = DateFormatter.formatElapsed(elapsed);
                        if (freeMemory < maxMemory * 0.05 && !worker.paused) {
                            String message = String.format(stringTable[5], freeMemory);
                            AppLog.logger.debug(message + elapsedFormatted);
                            appendLog(getSettings().storagePath.toString(), stringTable[35], message + elapsedFormatted + "\n");
                            callback.accept(stringTable[45] + message);
                            worker.paused = true;
                        } else if (worker.paused && freeMemory > maxMemory * 0.3) {
                            String message = String.format(stringTable[75], freeMemory);
                            appendLog(getSettings().storagePath.toString(), stringTable[23], message + elapsedFormatted + "\n");
                            AppLog.logger.debug(message + elapsedFormatted + "\n");
                            callback.accept(stringTable[39] + message);
                            worker.paused = false;
                        }
                    }
                }).start();

                /* Submitting processes for execution */
                CompletableFuture<Boolean> ex = worker.start(new ArrayDeque<ScanSource>(sources), pointCount, budget, threadCount)
                        .thenApplyAsync(b -> {
                            AppLog.logger.info(stringTable[3]);
                            return true;
                        })
                        .exceptionally(t -> {
                            AppLog.logger.error(stringTable[51]);
                            AppLog.logger.error(AppLog.stackTrace(t));
                            AppLog.logger.error(stringTable[44]);
                            String errorStr = AppLog.stackTrace(t);
                            callback.accept(stringTable[71] + errorStr);
                            return false;
                        })
                        .thenApplyAsync(b -> {
                            interrupted.set(true);
                            latch.countDown();
                            return b;
                        });

                Consumer<Long> action = b -> {
                    float progress = ((float) b) / (pointCount * getSettings().pointFormat.getPointSize());
                };

                /* Init flushing queue processor */
                Future<Boolean> ex2 = mainExecutor.submit(() -> processQueue(latch, queue, buffers, this, interrupted, getSettings(), loader, listener, callback));

                // Both futures are already complete when the latch opens, so the get calls below
                // only collect their results.
                latch.await();

                boolean readFinished = ex.get();
                boolean writeFinished = ex2.get();
                if (!readFinished) {
                    String readError = stringTable[19];
                    AppLog.logger.error(readError);
                    callback.accept(stringTable[47] + readError);
                }
                if (!writeFinished) {
                    String writeError = stringTable[52];
                    AppLog.logger.error(writeError);
                    callback.accept(stringTable[47] + writeError);
                }
            } else {
                String error = stringTable[67];
                AppLog.logger.error(error);
                callback.accept(stringTable[47] + error);
                busy = false;

                return new IllegalArgumentException(error);
            }
        } catch (InterruptedException e) {
            busy = false;
            AppLog.logger.error(stringTable[9]);
            Thread.currentThread().interrupt();

            return e;
        } catch (ExecutionException e) {
            busy = false;
            AppLog.logger.error(stringTable[43]);
            AppLog.logger.error(AppLog.stackTrace(e));

            return e;
        } catch (Throwable e) {
            busy = false;
            AppLog.logger.error(stringTable[72]);
            AppLog.logger.error(AppLog.stackTrace(e));

            return new Exception(e);
        }

        // Final values are recomputed here because the progress thread may have stopped before the
        // last chunks were drained.
        progress = worker.getProgress();
        speed = ((float) (bytesWritten + totalBytes)) / (pointCount * getSettings().pointFormat.getPointSize());
        System.out.println(stringTable[20]);
        AppLog.logger.debug(String.format(stringTable[77], (System.currentTimeMillis() - start1) / 1000d));
        callback.accept(String.format(stringTable[24], (System.currentTimeMillis() - start1) / 1000d));

        AppLog.logger.debug(String.format(stringTable[29], pointCount));

        callback.accept(String.format(stringTable[10], pointCount));

        // Runs after the cache file has been written by processQueue's final flush.
        exportOctree(octree, loader.getOctreeFile());

        loader.end();
        loader.save();
        // Clearing busy here also ends the memory watcher and the progress loop.
        busy = false;
        String elapsed = DateFormatter.formatElapsed(startTime);
        AppLog.logger.info(stringTable[61] + elapsed);
        System.out.println(stringTable[40]);

        System.out.println(stringTable[33]);

        // On the normal path the result is whatever error the worker recorded.
        return worker.getError();
    }

    /**
     * Cube size is minSize × bucketSize × 2^depth, e.g. extent 100, bucket 200, minSize 0.003
     * gives depth 8 and size 0.6 × 256 = 153.6, so the radius is 76.8.
     */
    private HitResult buildTree(Point32 center, double maxSize, int bucketSize, double minSize) {
        double treeSize = minSize * bucketSize * Math.pow(2, treeDepth(maxSize, bucketSize, minSize));
        HitResult hit = new HitResult();
        hit.setCenter(center);
        hit.setRadius(treeSize / 2);

        return hit;
    }

    /**
     * Smallest depth whose size reaches the extent: 100 / 200 / 0.003 ≈ 166.7 and log2 ≈ 7.38
     * rounds up to 8. An extent below bucketSize × minSize gives zero or a negative depth, e.g.
     * 0.3 gives −1.
     */
    private static int treeDepth(double size, int bucketSize, double minSize) {
        return (int) Math.ceil(Math.log(size / bucketSize / minSize) / Math.log(2));
    }

    /**
     * Walks the octree level by level; the visitor returns true for every node, so the traversal
     * is never cut short. Append mode keeps any existing content of the file.
     */
    private void exportOctree(OctreeIndex octreeIndex, File file) {
        try (PrintWriter writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file, true)))) {
            octreeIndex.getRoot().traverse(SortMode.LEVEL_BY_LEVEL,
                octant -> {
                    Collection2 node = (Collection2) octant;
                    node.getKeyValue();
                    long l = node.count();
                    return true;
                });
        } catch (IOException ex) {
            AppLog.logger.error(stringTable[7]);
            AppLog.logger.error(AppLog.stackTrace(ex));
        } catch (Throwable ex) {
            AppLog.logger.error(stringTable[93]);
            AppLog.logger.error(AppLog.stackTrace(ex));
        }
    }

    /**
     * synchronized so that concurrent callers share a single scan result and one set of executors.
     */
    private synchronized List<ScanSource> prepareScan() {
        if (scanResult == null) {
            scanResult = scan();
        }
        List<ScanSource> sources = scanResult.sources;
        if (scanExecutor == null) {
            Path pathsRoot = scanResult.root;
            Path rootStoragePath = getSettings().storagePath.getRoot();

            scanExecutor = ExecutorFactory.forPath(pathsRoot);
            mainExecutor = ExecutorFactory.forPath(rootStoragePath);
            copyExecutor = ExecutorFactory.forPath(pathsRoot);
            singleExecutor = Executors.newSingleThreadExecutor();

            // Processors minus (ExecutorFactory.count() + 1) is clamped first up to 1 and then
            // down to maxThreads, e.g. 16 − 4 = 12 with maxThreads 14 gives 12. Because the upper
            // clamp runs second, a maxThreads of 0 wins and yields 0.
            int totalExecutors = ExecutorFactory.count() + 1;
            int processors = Runtime.getRuntime().availableProcessors();
            int hostParallelism = processors - totalExecutors;
            if (hostParallelism < 1) {
                AppLog.logger.warn(stringTable[41]);
                hostParallelism = 1;
            }
            if (hostParallelism > getSettings().maxThreads) {
                AppLog.logger.warn(String.format(stringTable[82], hostParallelism, totalExecutors, getSettings().maxThreads, totalExecutors));
                hostParallelism = getSettings().maxThreads;
            }
            threadCount = hostParallelism;
        }

        return sources;
    }

    /**
     * The file name is a plain concatenation of path, tab and a suffix with no separator; the file
     * is opened for appending, and any failure is logged at debug level only.
     */
    public static void appendLog(String path, String tab, String text) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path + "" + tab + stringTable[2], true))) {
            writer.append(text);
            writer.close();
        } catch (Exception ex) {
            AppLog.logger.debug(AppLog.stackTrace(ex));
        }
    }

    /**
     * Writer loop: polls chunks, copies each into the per-source entries, recycles the chunk and
     * periodically evicts entries to stay under CACHE_LIMIT_BYTES. An empty queue is polled again
     * at once. Per-chunk exceptions are logged and the loop continues, while a Throwable escaping
     * the loop returns false.
     */
    private static boolean processQueue(CountDownLatch latch, Queue<CacheChunk> queue, ArrayList<CacheChunk> buffers, PointCacheBuilder pointCacheBuilder, AtomicBoolean interrupted, CacheSettings settings, IndexLoader<OctreeIndex> loader, ScanListener listener, Consumer<String> callback) {
        try {
            Map<PointSource, CacheEntry> entries = new HashMap<>();

            String storagePath = settings.storagePath.toString();

            long lastFlush = System.currentTimeMillis();
            long lastFlushBytes = 0L;
            int lastFlushEntries = 0;
            long totalPurgeTime = 0;
            long totalCopyTime = 0;
            // Scratch space for copyTo, sized to hold one full chunk.
            byte[] internalBuffer = new byte[BUFFER_POINTS * settings.pointFormat.getPointSize()];
            while (true) {
                // interrupted becomes true only after the worker completes, so chunks queued
                // before that are still drained before the final flush.
                if (interrupted.get() && queue.isEmpty()) {
                    finishFlush(queue, settings, loader, callback, entries);
                    return true;
                }

                try {
                    long start = System.nanoTime();
                    // Consume from queue
                    CacheChunk buffer = queue.poll();
                    if (buffer == null) {
                        continue;
                    }
                    if (buffer.sourceDone) {
                        String message = stringTable[58] + buffer.name;
                        appendLog(storagePath, stringTable[34], message + "\n");
                        AppLog.logger.debug(message + "\n");
                        callback.accept(message);
                        listener.onSourceFinished(buffer.name);
                    }
                    // Accumulates, in nanoseconds, the time spent polling and reporting the
                    // finished source.
                    totalPurgeTime += System.nanoTime() - start;

                    long t10 = System.nanoTime();
                    // copyTo merges the chunk's points into the map keyed by PointSource and
                    // returns the number of bytes copied.
                    int bytes = buffer.copyTo(entries, internalBuffer);
                    if (buffer.getWrittenBytes() + bytes != buffer.getTotalBytes()) {
                        System.out.println();
                    }
                    totalCopyTime += System.nanoTime() - t10;
                    lastFlushBytes += bytes;

                    lastFlushEntries++;
                    // Running totals across the whole run; totalBytes feeds the speed ratio.
                    totalBytes += buffer.getWrittenBytes();
                    totalCount += buffer.getTotalBytes();
                    if (buffer.bufferDone) {
                        appendLog(storagePath, stringTable[27], stringTable[95] + buffer.name + "\n");
                        AppLog.logger.debug(stringTable[96] + buffer.name + "\n");
                        callback.accept(stringTable[96] + buffer.name);
                    }

                    // Recycle available buffer
                    PointCacheBuilder.offerBuffer(buffers, pointCacheBuilder.getBudget(), buffer);

                    // Purge the cache after the flush interval or once the queue runs empty
                    long time = System.currentTimeMillis();

                    // With a fast writer the queue is often empty, so a purge pass may run after
                    // nearly every chunk; otherwise it runs at most once per flush interval.
                    if (queue.isEmpty() || time > lastFlush + FLUSH_INTERVAL_MS) {
                        double elapsed = (time - lastFlush) / 1000d;
                        int flushedMegabytes = (int) (lastFlushBytes / (1024 * 1024));
                        lastFlushEntries = 0;
                        lastFlushBytes = 0L;
                        lastFlush = time;

                        // Sorted by CacheEntry's natural order, so eviction starts from the
                        // entries that sort first.
                        List<CacheEntry> sortedEntries = entries.values().stream().collect(Collectors.toList());
                        Collections.sort(sortedEntries);
                        Deque<CacheEntry> queue1 = new ArrayDeque<>(sortedEntries);

                        /* Only keep CACHE_LIMIT_BYTES of entries in memory, purging from the front of the sorted list */
                        long cacheSize = sortedEntries.stream().mapToLong(CacheEntry::getLength).sum();
                        int purgedEntries = 0;
                        long purgedBytes = 0;
                        // Evicts from the front until the total is within the limit, e.g. 12 MiB
                        // with front entries of 1.5 and 1 MiB drops to 10.5 and then 9.5 MiB and
                        // stops. Evicted bytes count toward bytesWritten.
                        while (cacheSize > CACHE_LIMIT_BYTES) {
                            CacheEntry remove = queue1.remove();
                            int i = remove.getLength();
                            lastFlushBytes += i;
                            bytesWritten += i;
                            cacheSize -= i;
                            CacheChunk.evict(remove.getSource(), null, remove);
                            // The two-argument remove deletes the mapping only if the source still
                            // maps to this same entry.
                            entries.remove(remove.getSource(), remove);
                            purgedEntries++;
                            purgedBytes += i;
                        }
                    }
                } catch (IOException ex) {
                    AppLog.logger.error(stringTable[26]);
                    AppLog.logger.error(AppLog.stackTrace(ex));
                } catch (Exception ex) {
                    AppLog.logger.error(stringTable[13]);
                    AppLog.logger.error(AppLog.stackTrace(ex));
                }
            }
        } catch (Throwable ex) {
            AppLog.logger.error(stringTable[14]);
            AppLog.logger.error(AppLog.stackTrace(ex));

            return false;
        } finally {
            // Always counts down, even on failure, so execute's latch.await cannot be left waiting
            // on this side.
            latch.countDown();
        }
    }

    /**
     * Writes every remaining entry, in the map's iteration order rather than sorted, through
     * writeCacheFile and then reports the time taken, the bytes written and the queue size.
     */
    private static void finishFlush(Queue<CacheChunk> queue, CacheSettings settings, IndexLoader<OctreeIndex> loader, Consumer<String> callback, Map<PointSource, CacheEntry> entries) throws IOException, FileNotFoundException {
        long start2 = System.currentTimeMillis();
        List<CacheEntry> sortedEntries = entries.values().stream().collect(Collectors.toList());
        long cacheSize = sortedEntries.stream().mapToLong(CacheEntry::getLength).sum();
        AppLog.logger.debug(String.format(stringTable[12], cacheSize, sortedEntries.size()));

        writeCacheFile(settings, loader, sortedEntries);

        Duration timeTaken = Duration.ofMillis(System.currentTimeMillis() - start2);
        AppLog.logger.debug(String.format(stringTable[83], timeTaken.toString()));

        callback.accept(String.format(stringTable[6], timeTaken.toString()));

        AppLog.logger.debug(String.format(stringTable[55], bytesWritten));
        callback.accept(String.format(stringTable[81], bytesWritten));
        AppLog.logger.debug(String.format(stringTable[66], bytesWritten / 20L));
        callback.accept(String.format(stringTable[90], bytesWritten / 20L));
        AppLog.logger.debug(String.format(stringTable[69], queue.size()));
        callback.accept(String.format(stringTable[80], queue.size()));
    }

    /**
     * Writes a text index line (name, offset, length) and the raw data of each entry. Entries
     * whose source file exists or whose source size exceeds settings.threshold are evicted instead
     * and get no offset, e.g. kept lengths 100 and 50 get offsets 0 and 100. Both files are
     * truncated on open.
     */
    private static void writeIndex(CacheSettings settings, List<CacheEntry> entries) throws IOException, FileNotFoundException {
        File indexFile = settings.storagePath.resolve(stringTable[15]).toFile();
        File dataFile = settings.storagePath.resolve(stringTable[11]).toFile();
        // Create index files if not created
        PathUtil.createIfMissing(dataFile);
        PathUtil.createIfMissing(indexFile);

        try (PrintWriter index = new PrintWriter(new BufferedOutputStream(new FileOutputStream(indexFile)))) {
            try (BufferedOutputStream data = new BufferedOutputStream(new FileOutputStream(dataFile))) {
                long offset = 0L;
                for (CacheEntry entry : entries) {
                    int length = entry.getLength();
                    // Counted before the skip test, so evicted entries also add to bytesWritten.
                    bytesWritten += length;
                    PointSource source = entry.getSource();
                    long l = source.getSourceSize();
                    if (source.getFile().exists() || l > settings.threshold) {
                        CacheChunk.evict(source, null, entry);
                        continue;
                    }
                    index.printf(stringTable[64], source.getName(), offset, length);
                    entry.writeTo(data);
                    offset += length;
                }
                data.flush();
            }
        }
    }

    /**
     * Sets the loader to buffered mode and gives it the header table built in memory, the entry
     * count, the data length and a callback that streams the point data; loader.write then
     * produces the file, and the bytes it reports are checked against the file length.
     */
    private static void writeCacheFile(CacheSettings settings, IndexLoader<OctreeIndex> loader, List<CacheEntry> entries) throws IOException, FileNotFoundException {
        File chdFile = settings.storagePath.resolve(settings.pointFormat.getFileType().getCacheFileName()).toFile();
        PathUtil.createIfMissing(chdFile);
        AppLog.logger.info(stringTable[68] + chdFile);

        long writtenBytes;
        try (DataOutputStream pointsFile = new DataOutputStream(new FileOutputStream(chdFile))) {
            /* The entry table is buffered in memory and handed to the loader together with the point data writer */
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            loader.writeMode = IndexLoader.BUFFERED_MODE;

            HeaderInfo headerInfo = writeEntries(entries, settings.threshold, baos);

            long totalBytes = headerInfo.byteCount;
            loader.headerEntries = headerInfo.entryCount;
            loader.entryTable = baos;
            loader.dataLength = totalBytes;
            // Must use the same skip rule as writeEntries and keep the same order, or the data
            // would not line up with the offsets in the header. An IOException stops the loop and
            // returns the bytes written so far.
            loader.entryWriter = () -> {
                long size = 0L;
                try {
                    for (CacheEntry entry : entries) {
                        int i = entry.getLength();
                        PointSource source = entry.getSource();
                        long l = source.getSourceSize();
                        if (source.getFile().exists() || l > settings.threshold) {
                            continue;
                        }
                        entry.writeTo(pointsFile);
                        size += i;
                    }
                } catch (IOException e) {
                    AppLog.logger.debug(AppLog.stackTrace(e));
                }

                return size;
            };

            loader.prepare();
            writtenBytes = loader.write(pointsFile, progress -> {});
            AppLog.logger.info(stringTable[84] + writtenBytes + stringTable[56]);
        }
        // Read after the stream is closed, so the length includes everything that was flushed; a
        // mismatch is only logged.
        long fileLength = chdFile.length();
        if (writtenBytes != fileLength) {
            if (fileLength > loader.settings.maxFileSize) {
                AppLog.logger.error(stringTable[31] + writtenBytes + stringTable[79] + fileLength + stringTable[30]);
            } else {
                AppLog.logger.error(stringTable[50] + writtenBytes + stringTable[38] + fileLength + stringTable[37]);
            }
        }
    }

    /**
     * Each kept entry adds a 16-byte record: an 8-byte id, a 4-byte offset and a 4-byte length.
     * For lengths 300 and 200 the records carry offsets 0 and 300, and the result holds 500 bytes
     * and 2 entries. The int cast keeps only the low 32 bits, so offsets of 2^31 or more come out
     * negative.
     */
    private static HeaderInfo writeEntries(List<CacheEntry> entries, long scanTimeThreshold, ByteArrayOutputStream entryBytes) throws IOException {
        DataOutputStream baosData = new DataOutputStream(entryBytes);
        long byteOffset = 0L;
        int entryCount = 0;
        for (CacheEntry entry : entries) {
            int length = entry.getLength();
            bytesWritten += length;
            PointSource source = entry.getSource();
            long l = source.getSourceSize();
            if (!source.getFile().exists() && l <= scanTimeThreshold) {
                baosData.writeLong(source.getId());
                baosData.writeInt((int) byteOffset);
                baosData.writeInt(length);
                byteOffset += length;
                entryCount++;
            } else {
                CacheChunk.evict(source, null, entry);
            }
        }
        return new HeaderInfo(byteOffset, entryCount);
    }

    /**
     * Runs scan on the default async pool; unlike prepareScan it does not cache the result in
     * scanResult.
     */
    public CompletableFuture<ScanResult2> scanAsync() {
        return CompletableFuture.supplyAsync(() -> scan());
    }

    /**
     * Sources come from the index type's collectSources. The common root used to pick executors
     * depends on the type: the source path's root for PTS, LOCATORS and MULTI_SOURCE, the first
     * listed file's root for E57, and null for UNDEFINED or when no sources are found.
     */
    private ScanResult2 scan() {
        IndexType indexType = getIndexType();
        List<ScanSource> sources = indexType.collectSources(this, getSettings());
        if (sources.isEmpty()) {
            return new ScanResult2(null, null);
        }
        Path pathsRoot = null;
        switch (indexType) {
            case PTS:
            case LOCATORS:
            case MULTI_SOURCE:
                pathsRoot = getSettings().sourcePath.getRoot();
                break;
            case E57:
                Path root1 = getSettings().sourceList.get(0).getSourceFile().toPath();
                pathsRoot = root1.getRoot();
                break;
            case UNDEFINED:
                break;
        }

        return new ScanResult2(sources, pathsRoot);
    }

    /**
     * Prompts on stdin for an existing options path and a target directory, fills CacheSettings
     * with fixed defaults, applies the command-line flags and then blocks until the asynchronous
     * build completes.
     */
    public static void main(String[] args) {
        double started = System.currentTimeMillis();

        FileLoaders.ImageKeys.initialize();
        /* Read from stdin */
        InputStreamReader reader = new InputStreamReader(System.in);
        BufferedReader buffer = new BufferedReader(reader);

        Path optionsFile = null;
        // Repeats until the path parses and exists; an IOException from readLine is logged and the
        // prompt is shown again.
        while (optionsFile == null) {
            System.out.println(stringTable[25]);
            try {
                optionsFile = Paths.get(buffer.readLine());
                if (!optionsFile.toFile().exists()) {
                    System.out.println(stringTable[53]);
                    optionsFile = null;
                }
            } catch (InvalidPathException ex) {
                System.out.println(stringTable[86]);
                optionsFile = null;
            } catch (IOException ex) {
                AppLog.logger.debug(AppLog.stackTrace(ex));
            }
        }

        Path inputDir = null;
        while (inputDir == null) {
            System.out.println(stringTable[92]);
            try {
                inputDir = Paths.get(buffer.readLine());
                // Only a missing or empty directory is accepted
                if (inputDir.toFile().exists() && inputDir.toFile().listFiles().length > 0) {
                    System.out.println(stringTable[88]);
                    inputDir = null;
                }
            } catch (InvalidPathException ex) {
                System.out.println(stringTable[60]);
                inputDir = null;
            } catch (IOException ex) {
                AppLog.logger.debug(AppLog.stackTrace(ex));
            }
        }

        /* Create settings */
        CacheSettings settings = new CacheSettings();
        settings.sourceList = null;
        settings.storagePath = inputDir;
        settings.indexName = "";
        settings.sourcePath = optionsFile;
        settings.origin = new Point22(0, 0);
        settings.setLimit(50);
        settings.minValue = 0;
        settings.scanMode = ScanMode.DEFAULT;
        settings.filterType = FilterType.octreeFilterPointQuality;
        settings.minNodeSize = 3E-3f;
        settings.tolerance = 1E-3f;
        settings.maxLevel = 4;
        settings.minLevel = 2;
        settings.levelStep = 1;
        settings.enabled = true;
        settings.threshold = 200;
        settings.bucketSize = 200;
        settings.optionEnabled = true;
        // Leaves two processors free, e.g. 6 threads on an 8-core machine; prepareScan clamps
        // threadCount to this value.
        settings.maxThreads = Runtime.getRuntime().availableProcessors() - 2;
        // Keeps only sources whose index is not −1.
        settings.sourceFilter = source -> source.getIndex() != -1;
        settings.indexType = IndexType.LOCATORS;
        settings.createdAt = new Date();

        // Runs last, so the flags override the defaults set above.
        parseArgs(settings, args);

        /* Initializing Cache Builder object */
        PointCacheBuilder builder = new PointCacheBuilder(settings);
        ScanListener scanListener = new ScanListener();
        Runnable runnable = () -> {};
        // Schedules an empty task every 100 ms after a 10-second delay; it is cancelled once the
        // build finishes.
        ScheduledFuture<?> schedule = Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(runnable, 10000L, 100, TimeUnit.MILLISECONDS);
        CountDownLatch latch = new CountDownLatch(1);
        // The latch opens when execute returns, whether or not the returned value is an exception.
        builder.executeAsync(scanListener, System.out::println).thenAccept(r -> latch.countDown());
        try {
            latch.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

        String elapsed = DateFormatter.formatElapsed(AppLog.launchTime);

        schedule.cancel(false);
        System.out.println(stringTable[78]);
        AppLog.logger.info(stringTable[17] + elapsed);

        // Waits for one character from stdin before exiting; System.exit then ends the JVM even
        // though executor threads are still alive.
        System.out.printf(stringTable[89]);
        try {
            buffer.read();
        } catch (IOException ex) {
            AppLog.logger.error(AppLog.stackTrace(ex));
        }

        System.exit(0);
    }

    /**
     * The value options read the next argument, and a malformed number prints a message and leaves
     * the setting unchanged, e.g. the limit flag followed by "abc". The two toggle flags flip a
     * boolean, so giving one twice cancels out.
     */
    private static void parseArgs(CacheSettings instance, String[] args) {
        int index = 0;
        while (index < args.length) {
            String arg = args[index];
            if (arg.equals(stringTable[32])) {
                try {
                    index++;
                    instance.setLimit(Integer.parseInt(args[index]));
                } catch (NumberFormatException ex) {
                    System.out.println(stringTable[70] + args[index]);
                }
            } else if (arg.equals(stringTable[1])) {
                try {
                    index++;
                    float scale = Float.parseFloat(args[index]);
                    instance.minNodeSize = scale;
                } catch (NumberFormatException ex) {
                    System.out.println(stringTable[62] + args[index]);
                }
            } else if (arg.equals(stringTable[48])) {
                try {
                    index++;
                    int size = Integer.parseInt(args[index]);
                    instance.bucketSize = size;
                } catch (NumberFormatException ex) {
                    System.out.println(stringTable[21] + args[index]);
                }
            } else if (arg.equals(stringTable[94])) {
                instance.enabled = !instance.enabled;
            } else if (arg.equals(stringTable[85])) {
                instance.optionEnabled = !instance.optionEnabled;
            }

            // After a value option this also steps over the consumed value.
            index++;
        }
    }

    /**
     * Static, so it is shared by every builder; the table's static block sets it during class
     * initialisation.
     */
    private static String sessionId;

    public static void setSessionId(String sessionId) {
        PointCacheBuilder.sessionId = sessionId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Messages are looked up by index throughout the class; the static block below fills it.
     */
    private static final String[] stringTable;

    // Decodes the string table from two encoded blocks
    static {
        // 97 slots; any slot the decoder does not reach stays null.
        String[] table = new String[97];
        int tableIndex = 0;
        setSessionId("");
        String data = "";
        int dataLength = data.length();
        int partLength = 8;
        int pos = -1;
        // Each block has its own XOR key and initial segment length; the second block's values are
        // set when the first block runs out.
        int key = 35;
        boolean lastBlock = false;
        while (true) {
            // pos starts at −1 and is incremented before each segment, which also steps over the
            // length character that precedes every later segment.
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the character position modulo 7 and is combined with the
                // block key, so each character is XORed with key ^ mask.
                switch (index % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that equal decoded strings share one instance.
            table[tableIndex++] = new String(chars).intern();
            // If the block still has characters, the one at pos gives the next segment's length;
            // otherwise decoding moves to the second block or stops after it.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 22;
            pos = -1;
            key = 118;
            lastBlock = true;
        }
        stringTable = table;
        // These static counters are zeroed only once, at class load, so later runs in the same JVM
        // keep adding to them.
        bytesWritten = 0L;
        totalBytes = 0L;
        totalCount = 0L;
    }
}
