/*
 * Converts a set of point files into an indexed on-disk store through a producer/consumer
 * pipeline. prepareScan lists the input files once and creates the executors, and runScan then
 * fills a pool of direct-buffer blocks, fits cubic bounds around the data, and starts a ScanWorker
 * that takes empty blocks from pendingBlocks and hands filled ones to completedBlocks. writeBlocks
 * drains those blocks into a per-source cache, flushes the cache when it grows past a byte limit,
 * and returns each block to the pool. When reading is done, finishWrite writes the remaining small
 * entries into one data file with a binary index, and a latch of two tells runScan that both sides
 * have finished. main is an interactive console entry point that builds a default ScanConfig.
 */
package unnamed;

import annotations.NotNull;

import pointcloud.ColorSpace;
import pointcloud.FilterQuality;
import pointcloud.ResourceLoader;

import geometry.Point2d2;
import geometry.Point32;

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
import java.util.Collection;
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
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jogamp.vecmath.Point2f;

public class PointCloudProcessor {

    /**
     * Consecutive float intervals held as (start, end) pairs, filled once by the static
     * initializer: (1,3), (0,1), (3,5), then two-wide steps from (5,7) up to (49,51), 26 pairs in
     * all.
     */
    private static final List<Point2f> RANGES;

    /**
     * Message table indexed by fixed positions throughout the class; the static initializer fills
     * it and it is never reassigned.
     */
    private static final String[] STRINGS;

    private static String marker;

    /**
     * Pipeline executor, created in prepareScan for the output path's root; runScan submits the
     * store-file write and writeBlocks to it.
     */
    private ExecutorService executor;

    /**
     * writerExecutor and scanExecutor are both chosen for the source root. writerExecutor is
     * handed to the ScanWorker, and its null check in prepareScan makes sure the executors are
     * created only once.
     */
    private ExecutorService writerExecutor;
    private ExecutorService scanExecutor;
    /**
     * Pool of empty blocks that the worker fills. Every static helper synchronizes on this list,
     * so any other code that touches it must lock the list too.
     */
    private ArrayList<PointBlock> pendingBlocks = new ArrayList<>();

    /**
     * Concurrent queue of filled blocks, written by the worker and read only by writeBlocks.
     */
    private Queue<PointBlock> completedBlocks = new ConcurrentLinkedDeque<>();


    private final FileSet fileSet;
    private boolean running;

    private ScanResult scanResult;

    private ScanWorker worker;
    private int threadCount;
    /**
     * Static counters shared by every instance and set to zero only in the static initializer, so
     * a second run in the same JVM adds to the first run's totals. bytesWritten counts cache bytes
     * handed to persistence or to the index, and totalBytes counts each block's direct bytes.
     */
    private static long bytesWritten;
    private static long totalBytes;

    /**
     * Despite its name, this adds up each block's byteCount().
     */
    private static long totalPoints;
    private ExecutorService singleExecutor;
    private PointCloudIndex currentResult = null;
    private long startTime;

    private String label = "";
    private long sizeLimit;
    private long pointCount;
    private float progress = 0;
    private float progressRate = 0;
    private boolean busy = false;
    /**
     * Target size of the block pool; addIfRoom stops recycling once the pool holds this many
     * blocks, and adjustRemaining changes it.
     */
    private int remaining = 500;

    static {
        // The array has a fixed size of 97, and count is the next free slot. A packed input with
        // more chunks than that would overflow the array.
        String[] strings = new String[97];
        int count = 0;
        setMarker("");
        // strings are stored as length-prefixed chunks, each masked with a key and a 7-step pattern
        String packed = "";
        int length = packed.length();
        int chunkLength = 18;
        int key = 86;
        int pos = -1;
        boolean secondPart = false;
        // pos++ at the top of each pass steps past the length character that sits before each
        // chunk, so the first chunk starts at 0. After a chunk, pos points at the next length
        // character, which gives the following chunkLength. Once the first input runs out, the
        // loop switches once to the second input with its own key and first length, then stops.
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                // Each character is XORed with key ^ mask, where the mask is picked by the
                // character's position within the chunk modulo seven, so applying the same step
                // twice restores the input.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            length = packed.length();
            chunkLength = 21;
            key = 46;
            pos = -1;
            secondPart = true;
        }
        STRINGS = strings;

        RANGES = new ArrayList<>();
        RANGES.add(new Point2f(1.0F, 3.0F));
        RANGES.add(new Point2f(0.0F, 1.0F));
        RANGES.add(new Point2f(3.0F, 5.0F));
        float step = 2.0F;
        float end = 50.0F;
        // start takes the values 5, 7, …, 49, adding 23 pairs. Every value is a small whole
        // number, so the float addition stays exact and the loop ends after 49.
        for (float start = 5.0F; start < end; start += step) {
            RANGES.add(new Point2f(start, start + step));
        }
        bytesWritten = 0L;
        totalBytes = 0L;
        totalPoints = 0L;
    }

    public ArrayList<PointBlock> getPending() {
        return pendingBlocks;
    }

    public Queue<PointBlock> getCompleted() {
        return completedBlocks;
    }

    public Queue<PointBlock> getOutputQueue() {
        // Returns null until runScan has created the worker.
        return worker != null ? worker.outputQueue() : null;
    }

    private ScanMode getScanMode() {
        // Needs a non-null context and config, because getConfig returns null when context is
        // null.
        return getConfig().mode;
    }

    public ScanWorker getWorker() {
        return worker;
    }

    public long getStartTime() {
        return startTime;
    }

    public PointCloudIndex getCurrentResult() {
        return currentResult;
    }

    /**
     * Scales the worker's last reported progress by 100.
     */
    public float getProgressPercent() {
        return 100*progress;
    }

    public float getRatePercent() { return 100*progressRate;}

    public DatabaseLoader<PointCloudIndex> getContext() {
        return context;
    }

    public ScanConfig getConfig() {
        return context == null ? null : context.config;
    }

    public int getRemaining() {
        return remaining;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * When subtr is 0, removes up to amt blocks from the head of the pool; otherwise allocates amt
     * new direct buffers. remaining moves by amt in either case, even when the pool held fewer
     * blocks. For example, amt 3 with subtr 0 on a pool of two removes both blocks and still
     * lowers remaining by 3.
     */
    public void adjustRemaining(int amt, int subtr){
        for(int i=0;i<amt;i++) {
            if (subtr==0) {
                discardBlock(pendingBlocks);
            } else {
                allocateBlock(pendingBlocks, getConfig().format);
            }
        }
        if (subtr==0) {
            remaining -= amt;
        } else {
            remaining += amt;
        }
    }

    protected DatabaseLoader<PointCloudIndex> context;

    /**
     * Registers the id with the file set before counting it, so the count returned includes this
     * call's registration.
     */
    int lookupCount(String id) {
        fileSet.register(id);
        return fileSet.count(id);
    }

    public PointCloudProcessor(DatabaseLoader<PointCloudIndex> context) {
        this.context = context;
        fileSet = new FileSet(this.context.config, false);
    }

    /**
     * Builds its own DatabaseLoader around config; the FileSet is built from the same config.
     */
    public PointCloudProcessor(@NotNull ScanConfig config) {
        this.context = new DatabaseLoader<>(PointCloudIndex.class, null, config);
        fileSet = new FileSet(config, false);
    }

    public static final long TIMEOUT_MILLIS = 3000;
    /**
     * Capacity of each block in points; the buffer size is this times the format's record size.
     */
    static final int BUFFER_POINTS = 100000;

    public static final int DEFAULT_LIMIT = 500;


    /**
     * Resets a used block and returns it to the pool only while the pool is below expectedSize. A
     * block offered to a full pool is dropped, and its direct buffer is left to the garbage
     * collector.
     */
    public static void addIfRoom(List<PointBlock> list, int expectedSize, PointBlock block) {
        synchronized (list) {
            if (list == null) return;
            if (list.size() >= expectedSize) {
                return;
            }
            block.reset();
            list.add(block);
        }
    }

    /**
     * Takes blocks from the head of the list in FIFO order, returning null when the list is empty.
     */
    public static PointBlock pollBlock(List<PointBlock> list) {
        synchronized (list) {
            if (list == null) return null;
            if (list.isEmpty()) return null;
            PointBlock result = list.remove(0);
            return result;
        }
    }

    /**
     * Allocates BUFFER_POINTS * recordSize bytes off-heap per block. With a 20-byte record that is
     * 2,000,000 bytes.
     */
    public static void allocateBlock(List<PointBlock> list, BlockSizer sizer){
        synchronized(list) {
            if (list == null) return;
            list.add(new PointBlock("", ByteBuffer.allocateDirect(BUFFER_POINTS * sizer.recordSize()),
                    BUFFER_POINTS));
        }

    }

    /**
     * Drops the head block and so shrinks the pool by one; an empty pool is left unchanged.
     */
    public static void discardBlock(List<PointBlock> list){
        synchronized(list) {
            if (list == null) return;
            if (list.isEmpty()) return;
            PointBlock block = list.remove(0);
            block = null; // remove reference
        }
    }

    /**
     * Both arguments are already complete, so thenCombineAsync runs runScan on the common
     * fork-join pool. Any failure comes back as the returned Exception value instead of completing
     * the future exceptionally.
     */
    public CompletableFuture<Exception> runAsync(
            ProgressListener2 listener,
            Consumer<String> logger) {

        return CompletableFuture.completedFuture(listener).thenCombineAsync(CompletableFuture.completedFuture(logger), this::runScan);
    }

    /**
     * Runs the whole conversion on the calling thread and blocks until reading and writing have
     * both finished. A null listener or logger is replaced by a default and the call is repeated.
     * Failures are returned, not thrown. busy is set before the monitoring threads start, and they
     * exit when it is cleared.
     */
    public Exception runScan(ProgressListener2 listener, Consumer<String> logger) {
        if (listener == null) {
            return runScan(new ProgressListener2(), logger);
        }
        if (logger == null) {
            return runScan(listener, System.out::println);
        }
        ScanConfig config = getConfig();
        // Storing the logger on the shared config lets the other pipeline parts reach it.
        config.logger = logger;

        context.setDate(config.date.getTime());
        long st = System.currentTimeMillis();


        logger.accept(STRINGS[69]);
        logger.accept(STRINGS[44]);

        startTime = System.currentTimeMillis();
        // Lists the files and creates the executors and threadCount; every later submit depends on
        // this call.
        List<ScanFile> files = prepareScan();
        if (CollectionUtils.isEmpty(files)) {
            return new IllegalArgumentException(STRINGS[15]);
        }
        // The point estimate from the scan is the denominator of every progress rate computed
        // below.
        sizeLimit = scanResult.pointEstimate;
        pointCount = sizeLimit;
        logger.accept(STRINGS[10] + getScanMode().name());
        logger.accept(STRINGS[37] + pointCount);
        logger.accept(STRINGS[39] + files.size());

        AtomicBoolean complete = new AtomicBoolean(false);

        context.beginWrite();


        long availableMemory = Runtime.getRuntime().maxMemory();

        // Resets the pool target, then pre-allocates every block. With a 20-byte record, 500
        // blocks of 100,000 points take 1,000,000,000 bytes of direct memory, so an allocation
        // failure here is caught and returned before any thread starts.
        remaining = DEFAULT_LIMIT;
        try {
            for (int i = 0; i < remaining; i++) {
                pendingBlocks.add(new PointBlock("", ByteBuffer.allocateDirect(BUFFER_POINTS * config.format.recordSize()),
                        BUFFER_POINTS));
            }
        } catch (Exception e) {
            busy = false;
            Log.LOGGER.debug(Log.stackTrace(e));
            String msg = e.getMessage();
            logger.accept(STRINGS[65] + msg);
            return e;
        }

        busy = true;

        logger.accept(STRINGS[8]);
        Bounds2 bounds;
        // MULTI_SOURCE always computes bounds from the files. Other modes use presetBounds when it
        // is valid and fall back to computing from the files otherwise.
        if (getScanMode().equals(ScanMode.MULTI_SOURCE)) {
            bounds = Bounds2.of(getScanMode().bounds(files, getConfig()));
        } else if (Bounds2.isValid(context.config.presetBounds)) {
            bounds = Bounds2.of(context.config.presetBounds);
        } else {
            bounds = Bounds2.of(getScanMode().bounds(files, getConfig()));
        }
        // Grows the bounds to a power-of-two multiple of nodeCapacity * error about the same
        // center; see buildTree.
        Bounds2 globalBounds = buildTree(bounds.center(), bounds.size(), config.nodeCapacity, config.error);
        logger.accept(STRINGS[12] + globalBounds);
        context.bounds = globalBounds;

        // Writes the store header and scans the output directory off the calling thread. An
        // IOException here clears busy, which also stops both monitoring threads.
        executor.submit(
                () -> {

                    try {
                        MetadataWriter meta = new MetadataWriter();
                        meta.put(STRINGS[29], getConfig().sourceDir.getFileName());
                        OctreeWriter.write(globalBounds,
                                new FileOutputStream(context.storeFile()),
                                config.nodeCapacity,
                                StoreLayout.FLAT,
                                config,
                                meta);
                        fileSet.scan(config.outputDir);
                        int fileCount = fileSet.size();
                        logger.accept(STRINGS[48] + fileCount + STRINGS[83]);
                    } catch (IOException e) {
                        busy = false;
                        Log.LOGGER.error(STRINGS[31]);
                        Log.LOGGER.error(Log.stackTrace(e));
                        logger.accept(STRINGS[45]);
                    }
                });

        logger.accept("");
        logger.accept(STRINGS[81]);
        try {
            currentResult = new PointCloudIndex(globalBounds, getConfig());
        } catch (Throwable ex) {
            Log.LOGGER.debug(Log.stackTrace(ex));
            String msg = ex.getMessage();
            logger.accept(STRINGS[65] + msg);
            busy = false;
            return new Exception(ex);
        }
        // Counted down once by the last stage of the read pipeline and once by writeBlocks'
        // finally block, so await returns only after both have ended.
        CountDownLatch latch = new CountDownLatch(2);

        // The cast comes before the instanceof test, so a root that is not a PointSource fails
        // here with ClassCastException, which the Throwable handler catches, rather than reaching
        // the else branch.
        PointSource source = (PointSource) currentResult.root();

        try {
            if (source instanceof PointSource) {
                worker = new ScanWorker(writerExecutor,
                        BUFFER_POINTS,
                        completedBlocks,
                        pendingBlocks,
                        config,
                        (PointSource) source);


                worker.setListener(listener, logger);
            } else {
                String result = STRINGS[9];
                Log.LOGGER.error(result);
                logger.accept(STRINGS[65] + result);
                busy = false;
                return new IllegalArgumentException(result);
            }


            // Progress thread. While busy, it publishes progress and queue sizes whenever the
            // worker reports an update, then sleeps one second or, once the worker is done, takes
            // the worker's error as its exit signal.
            new Thread(
                    () -> {
                        Exception exception = null;
                        while (exception == null && isBusy()) {
                            if (worker.hasUpdate()) {
                                System.out.printf(STRINGS[51]);
                                progress = worker.progress();
                                pointCount = worker.pointCount();
                                // Fraction of the expected bytes handled so far: flushed cache
                                // bytes plus direct bytes over pointCount * recordSize. For
                                // example, 30 MB handled out of 100,000,000 points at 20 bytes
                                // each gives 0.015.
                                progressRate = (float) (bytesWritten + totalBytes) / (pointCount*getConfig().format.recordSize());
                                listener.accept(progress, progressRate);

                                int sizeProcessRequest = pendingBlocks.size();
                                int sizeProcessResult = worker.outputQueue().size();
                                int sizeWrite = completedBlocks.size();
                                String lastUpdate = DateFormatter.formatTime(startTime);
                                // The trailing carriage return lets a console rewrite the same
                                // line on each update.
                                String queueSizeUpdate = STRINGS[4] + sizeProcessRequest +
                                        STRINGS[67] + sizeProcessResult +
                                        STRINGS[93] + sizeWrite +
                                        STRINGS[94] + lastUpdate + "\r";
                                logger.accept(queueSizeUpdate);
                                String prog = String.format(STRINGS[22], 100*progress, 100*progressRate);


                                System.out.printf(prog + STRINGS[59]);

                                try
                                {
                                    if (worker.isDone()) {
                                        exception = worker.error();
                                    } else {
                                        Thread.sleep(1000);
                                    }
                                } catch(InterruptedException e)
                                {
                                    exception = e;
                                }
                            }
                        }
                        if (exception != null) {
                            String msg = exception.getMessage();
                            logger.accept(STRINGS[65] + msg);
                        }
                    }
            ).start();

            // Memory watchdog. It runs until busy is cleared or the worker finishes and switches
            // the worker's backpressure flag using two thresholds.
            new Thread(
                    () -> {

                        boolean active = true;

                        while (active) {

                            active = (isBusy() && !worker.isDone());

                            Runtime runtime = Runtime.getRuntime();
                            long freeMemory = runtime.freeMemory();
                            long maximumMemory = availableMemory;
                            // Headroom is free heap plus heap not yet claimed: freeMemory +
                            // maxMemory - totalMemory.
                            freeMemory = freeMemory + maximumMemory - runtime.totalMemory();
                            String strtime = DateFormatter.formatElapsed(getStartTime());
                            // Backpressure turns on below 5% headroom and off only above 30%, so
                            // it does not flip on every pass. With a 1000 MB maximum, 40 MB free
                            // sets it, 200 MB leaves it set, and 350 MB clears it.
                            if (!(freeMemory < 0.05 * maximumMemory) || worker.backpressure) {
                                if (worker.backpressure && freeMemory > 0.3 * maximumMemory) {

                                    String exceptionInfo = String.format(STRINGS[35], freeMemory);
                                    appendLog(config.outputDir.toString(), STRINGS[55], exceptionInfo + strtime + "\n");
                                    Log.LOGGER.debug(exceptionInfo + strtime + "\n");

                                    logger.accept(STRINGS[90] + exceptionInfo);
                                    worker.backpressure = false;
                                }
                            } else {
                                String exceptionInfo = String.format(STRINGS[6], freeMemory);
                                Log.LOGGER.debug(exceptionInfo + strtime);
                                appendLog(config.outputDir.toString(), STRINGS[96], exceptionInfo + strtime + "\n");
                                logger.accept(STRINGS[32] + exceptionInfo);
                                worker.backpressure = true;
                            }
                        }
                    }
            ).start();


            // The worker reads from a copy of the file list. exceptionally turns a read failure
            // into false, and the last stage always marks reading complete and counts down the
            // latch, whether the result is true or false.
            CompletableFuture<Boolean> readFuture = worker.start(new ArrayDeque<>(files), pointCount, remaining, threadCount)
                    .thenApplyAsync(result -> {

                        Log.LOGGER.info(STRINGS[26]);
                        return true;
                    }).exceptionally(ex -> {
                        Log.LOGGER.error(STRINGS[73]);
                        Log.LOGGER.error(Log.stackTrace(ex));
                        Log.LOGGER.error(STRINGS[46]);
                        logger.accept(STRINGS[19] + Log.stackTrace(ex));
                        return false;

                    }).thenApplyAsync(result -> {
                        complete.set(true);
                        latch.countDown();
                        return result;
                    });

            Consumer<Long> tracker = (Long totalBytes) -> {
                float readRate = (float) totalBytes / (pointCount*getConfig().format.recordSize());
            };

            // The consumer runs on the pipeline executor in parallel with the reader; it stops
            // after complete is set and the filled-block queue is empty.
            Future<Boolean> writeFuture = executor.submit(
                    () -> writeBlocks(
                            latch,
                            this.completedBlocks,
                            this.pendingBlocks,
                            this,
                            complete,
                            getConfig(),
                            this.context,
                            listener,
                            logger));


            latch.await();
            // After the latch opens, both futures are done, so these calls return at once. A
            // writer that threw inside its own try still yields false and not an
            // ExecutionException.
            boolean readSuccess = readFuture.get();
            boolean writeSuccess = writeFuture.get();


            if (readSuccess == false) {
                String result = STRINGS[13];
                Log.LOGGER.error(result);
                logger.accept(STRINGS[65] + result);

            }
            if (writeSuccess == false) {
                String result = STRINGS[72];
                Log.LOGGER.error(result);
                logger.accept(STRINGS[65] + result);

            }

        } catch (InterruptedException e) {
            busy = false;
            Log.LOGGER.error(STRINGS[95]);
            Thread.currentThread().interrupt();
            return e;
        } catch (ExecutionException e) {
            busy = false;
            Log.LOGGER.error(STRINGS[58]);
            Log.LOGGER.error(Log.stackTrace(e));
            return e;
        } catch (Throwable throwable) {
            busy = false;
            Log.LOGGER.error(STRINGS[54]);
            Log.LOGGER.error(Log.stackTrace(throwable));
            return new Exception(throwable);
        }

        // Final progress figures after both sides have ended, computed the same way as in the
        // progress thread.
        progress = worker.progress();
        progressRate = (float) (bytesWritten + totalBytes) / (pointCount*getConfig().format.recordSize());

        System.out.println(STRINGS[16]);
        Log.LOGGER.debug(String.format(STRINGS[2], (System.currentTimeMillis() - st) / 1000.0));
        logger.accept(String.format(STRINGS[56], (System.currentTimeMillis() - st) / 1000.0));
        Log.LOGGER.debug(String.format(STRINGS[47], pointCount));
        logger.accept(String.format(STRINGS[76], pointCount));

        // The store file is finished and closed only on the success path; the early returns above
        // leave context open.
        exportTo(currentResult, context.storeFile());
        context.endWrite();
        context.shutdown();

        busy = false;
        String runTimeStr = DateFormatter.formatElapsed(startTime);
        Log.LOGGER.info(STRINGS[87] + runTimeStr);
        System.out.println(STRINGS[1]);
        System.out.println(STRINGS[30]);
        // The run's result is the worker's own error, which is null when reading went well. Read
        // or write failures reported above are only logged, not returned.
        return worker.error();
    }


    /**
     * The depth is the smallest power-of-two count of nodeCapacity * error cells that covers size.
     * For size 10, capacity 200 and error 0.003, the cell size is 0.6, 10 / 0.6 ≈ 16.7 needs depth
     * 5, and the cube becomes 0.6 * 32 = 19.2 wide with half-size 9.6.
     */
    private Bounds2 buildTree(Point32 center, double size, int nodeCapacity, double error) {

        // grow the size to error * nodeCapacity * 2^depth, the smallest such value not below size
        int depth = treeDepth(size, nodeCapacity, error);
        double adjustedSize = error * nodeCapacity * Math.pow(2, depth);

        Bounds2 adjusted = new Bounds2();
        adjusted.setCenter(center);

        adjusted.setHalfSize(adjustedSize / 2.0);

        return adjusted;
    }

    private static int treeDepth(double size, int nodeCapacity, double error){
        // Gives the ceiling of log2(size / (nodeCapacity * error)). It is negative when size is
        // below one cell: a ratio of 0.5 gives -1. A size of zero gives log of 0, which is
        // negative infinity, and the int cast turns it into Integer.MIN_VALUE, so the adjusted
        // size comes out as zero.
        return (int)Math.ceil(Math.log(size/nodeCapacity/error)/Math.log(2));
    }


    private void exportTo(PointCloudIndex result, File outputFile) {
        try (PrintWriter writer = new PrintWriter(new BufferedOutputStream(
                new FileOutputStream(outputFile, true)))) {
            result.root().traverse(TraversalOrder.BREADTH_FIRST, node -> {
                Branch branch = (Branch) node;
                branch.key();
                long ptcount = branch.pointCount();
                return true;
            });
        } catch (IOException e) {
            Log.LOGGER.error(STRINGS[57]);
            Log.LOGGER.error(Log.stackTrace(e));
        } catch (Throwable e) {
            Log.LOGGER.error(STRINGS[91]);
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }

    /**
     * Synchronized, and the scan result is cached, so repeated or concurrent calls scan only once
     * and create only one set of executors.
     */
    private synchronized List<ScanFile> prepareScan() {
        if (scanResult == null) {
            scanResult = scan();
        }
        List<ScanFile> result = scanResult.files;
        if (writerExecutor == null) {
            Path srcRoot = scanResult.root;
            Path dstRoot = getConfig().outputDir.getRoot();



            writerExecutor = ThreadUtils.executorFor(srcRoot);
            executor = ThreadUtils.executorFor(dstRoot);

            scanExecutor = ThreadUtils.executorFor(srcRoot);


            singleExecutor = Executors.newSingleThreadExecutor();
            int writerCores = ThreadUtils.writerThreads() + 1;
            // Cores left for processing after the writer threads plus one more, first raised to at
            // least 1 and then capped at maxThreads. With 16 cores and 3 writer threads the result
            // is 12, and a maxThreads of 8 lowers it to 8. The cap is checked last, so it wins
            // over the lower bound.
            int processorCores = Runtime.getRuntime().availableProcessors() - writerCores;
            if (processorCores < 1) {
                Log.LOGGER.warn(STRINGS[18]);
                processorCores = 1;
            }
            if (processorCores > getConfig().maxThreads) {
                Log.LOGGER.warn(String.format(STRINGS[82], processorCores, writerCores, getConfig().maxThreads, writerCores));
                processorCores = getConfig().maxThreads;
            }

            threadCount = processorCores;
        }
        return result;
    }

    /**
     * Opens the file in append mode, writes and closes it on each call. The file name is path, dir
     * and a fixed suffix joined with no separator added, so callers must supply any separator.
     * Failures are only debug-logged.
     */
    public static void appendLog(String path, String dir, String info) {


        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(path + "" + dir + STRINGS[80], true));
            bw.append(info);
            bw.close();
        } catch (Exception e) {
            Log.LOGGER.debug(Log.stackTrace(e));
        }
    }


    /**
     * 10 MiB cap on cached entry bytes; writeBlocks flushes entries once the cache total goes
     * above it.
     */
    private static final int MAX_CACHE_BYTES = 10485760;

    /**
     * Milliseconds between cache flushes while input keeps arriving (10 seconds).
     */
    private static final int BATCH_LIMIT = 10 * 1000;
    private static final float THRESHOLD = 0.6f;

    /**
     * Single consumer of filled blocks. Each block is drained into a cache keyed by PointSource,
     * and its buffer goes back to the pool. The cache is flushed at most every BATCH_LIMIT ms
     * while input is waiting, and at once when the queue is empty. It returns true only after
     * complete is set, the queue is empty and finishWrite succeeds. An error inside one pass is
     * logged and the loop continues, while any other Throwable ends it with false.
     */
    private static boolean writeBlocks(
            final CountDownLatch latch,
            final Queue<PointBlock> input,
            final ArrayList<PointBlock> pool,
            PointCloudProcessor processor1,
            final AtomicBoolean complete,
            final ScanConfig config,
            DatabaseLoader<PointCloudIndex> context,
            final ProgressListener2 listener,
            Consumer<String> logger) {

        try {
            Map<PointSource, BlockEntry> cache = new HashMap<>();
            String path = config.outputDir.toString();
            long batchByteCounter = 0;

            int count = 0;

            long lastCall = System.currentTimeMillis();

            long waitTime = 0;
            long writeTime = 0;


            // One scratch array, sized like a block's buffer, is reused for every drain.
            byte[] buf = new byte[BUFFER_POINTS * config.format.recordSize()];

            while (true) {



                try {

                    // complete is checked before the queue, so blocks added before the reader's
                    // last stage ran are always drained before the writer stops.
                    if (complete.get() && input.isEmpty()) {

                        finishWrite(input, config, context, logger, cache);

                        return true;
                    }

                    long startTime = System.nanoTime();
                    PointBlock nextBlock = input.poll();

                    // An empty queue makes the loop poll again at once; it never sleeps.
                    if (nextBlock == null) {
                        continue;
                    }

                    if (nextBlock.firstBlock) {
                        String info = STRINGS[23] + nextBlock.name;
                        appendLog(path, STRINGS[68], info + "\n");
                        Log.LOGGER.debug(info + "\n");
                        logger.accept(info);
                        listener.fileStarted(nextBlock.name);
                    }

                    waitTime += (System.nanoTime() - startTime);

                    if (nextBlock != null) {
                        long startTimeWrite = System.nanoTime();
                        // Merges the block's records into the per-source cache entries. The
                        // returned count is the bytes moved into the cache, while directBytes() is
                        // counted separately into totalBytes.
                        int byteCounter = nextBlock.drain(cache, buf);
                        if(byteCounter+nextBlock.directBytes()!=nextBlock.byteCount())System.out.println();

                        writeTime += (System.nanoTime() - startTimeWrite);


                        batchByteCounter += byteCounter;
                        count++;
                        totalBytes += nextBlock.directBytes();
                        totalPoints += nextBlock.byteCount();
                        if (nextBlock.lastBlock) {
                            appendLog(path, STRINGS[53], STRINGS[7] + nextBlock.name + "\n");
                            Log.LOGGER.debug(STRINGS[49] + nextBlock.name + "\n");
                            logger.accept(STRINGS[49] + nextBlock.name);
                        }

                        // The pool target is read from the processor at recycle time, so a change
                        // made by adjustRemaining takes effect on the next block.
                        addIfRoom(pool, processor1.getRemaining(), nextBlock);
                    }

                    long checkTime = System.currentTimeMillis();

                    // While input is waiting and less than BATCH_LIMIT has passed, the flush is
                    // skipped. An empty queue or an expired interval leads to a flush check.
                    if (!input.isEmpty() && checkTime <= lastCall + BATCH_LIMIT) {
                        continue;
                    }

                    double timeElapsed = (checkTime - lastCall) / 1000.0;
                    int mb = (int) (batchByteCounter / 1048576L);

                    count = 0;
                    batchByteCounter = 0;

                    Collection<BlockEntry> cacheValues = cache.values();

                    List<BlockEntry> cacheEntries = cacheValues.stream().collect(Collectors.toList());
                    cacheValues = null;
                    // Entries are ordered by BlockEntry's natural order, and the deque below gives
                    // them up for eviction in that order.
                    Collections.sort(cacheEntries);

                    Deque<BlockEntry> queue = new ArrayDeque<>(cacheEntries);
                    long cacheSize = cacheEntries.stream().mapToLong(BlockEntry::size).sum();

                    int clearCount = 0;
                    long clearedMemory = 0;

                    // evict the smallest cached entries until the cache fits again
                    while (true) {
                        // The loop ends once the cache total is at or below MAX_CACHE_BYTES, so a
                        // cache already under the limit is not touched.
                        if (!(cacheSize > MAX_CACHE_BYTES)) break;



                        BlockEntry entry = queue.remove();
                        int remains = entry.size();
                        batchByteCounter += remains;
                        bytesWritten += remains;
                        cacheSize -= remains;
                        PointBlock.persist(entry.source(), null, entry);
                        // The two-argument remove deletes the mapping only if it still points to
                        // this entry.
                        cache.remove(entry.source(), entry);
                        entry = null;
                        clearCount++;
                        clearedMemory += remains;
                    }

                    lastCall = checkTime;
                } catch (IOException ex) {
                    Log.LOGGER.error(STRINGS[84]);
                    Log.LOGGER.error((Log.stackTrace(ex)));
                } catch (Exception ex) {
                    Log.LOGGER.error(STRINGS[34]);
                    Log.LOGGER.error((Log.stackTrace(ex)));
                }
            }
        } catch (
        Throwable ex) {
            Log.LOGGER.error(STRINGS[78]);
            Log.LOGGER.error((Log.stackTrace(ex)));
            return false;
        } finally

        {
            // Runs on every exit, including the failure return, so runScan's latch never waits for
            // a writer that has already ended.
            latch.countDown();
        }

    }


    /**
     * Writes every entry still cached into the single data file through writeData, then logs the
     * elapsed time, the byte totals and how many blocks are still queued.
     */
    private static void finishWrite(
            Queue<PointBlock> input,
            ScanConfig config,
            DatabaseLoader<PointCloudIndex> context,
            Consumer<String> logger,
            Map<PointSource, BlockEntry> cache) throws IOException, FileNotFoundException {

        long start1 = System.currentTimeMillis();

        List<BlockEntry> cacheEntries = cache.values().stream().collect(Collectors.toList());
        long cacheSize = cacheEntries.stream().mapToLong(BlockEntry::size).sum();

        Log.LOGGER.debug(String.format(STRINGS[40], cacheSize, cacheEntries.size()));
        writeData(config, context, cacheEntries); // write remaining blocks
        Duration elapsed = Duration.ofMillis(System.currentTimeMillis() - start1);
        Log.LOGGER.debug(String.format(STRINGS[27], elapsed.toString()));
        logger.accept(String.format(STRINGS[28], elapsed.toString()));
        Log.LOGGER.debug(String.format(STRINGS[42], bytesWritten));
        logger.accept(String.format(STRINGS[61], bytesWritten));
        Log.LOGGER.debug(String.format(STRINGS[70], bytesWritten / 20));
        logger.accept(String.format(STRINGS[21], bytesWritten / 20));
        Log.LOGGER.debug(String.format(STRINGS[88], input.size()));
        logger.accept(String.format(STRINGS[0], input.size()));
    }


    /**
     * Writes a text index next to a raw data file. Entries whose source file already exists or
     * whose point count is above inlineLimit are persisted on their own and left out. The rest are
     * packed back to back, each index line recording key, offset and length. Inline sizes of 100
     * and 50 bytes get offsets 0 and 100.
     */
    private static void writeIndex(ScanConfig config, List<BlockEntry> cacheEntries) throws IOException, FileNotFoundException {
        File indexFile = config.outputDir.resolve(STRINGS[20]).toFile();
        File indexDest = config.outputDir.resolve(STRINGS[89]).toFile();

        AppPaths.prepare(indexDest);
        AppPaths.prepare(indexFile);

        try (PrintWriter out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(indexFile)))) {
            try (BufferedOutputStream sstream = new BufferedOutputStream(new FileOutputStream(indexDest))) {

                long total = 0;
                for (BlockEntry block : cacheEntries) {
                    int count = block.size();
                    bytesWritten += count;
                    PointSource data = block.source();
                    long itemCount = data.pointCount();
                    if (data.file().exists() || itemCount > config.inlineLimit) {

                        PointBlock.persist(data, null, block);
                        continue;
                    }

                    out.printf(STRINGS[33], data.key(), total, count);
                    block.writeTo(sstream);
                    total += count;
                }
                sstream.flush();
            }
        }

    }

    /**
     * Builds the binary index in memory first, then hands context a dataWriter that writes the
     * same inline entries in the same order. That shared order is what makes each index offset
     * point at its data, so the filter here must match the one in writeEntries. After the stream
     * closes, the reported byte count is checked against the file's actual length.
     */
    private static void writeData(
            ScanConfig config,
            DatabaseLoader<PointCloudIndex> context,
            List<BlockEntry> cacheEntries) throws IOException, FileNotFoundException {

        long totalBytes;
        File outFile = config.outputDir.resolve(config.format.kind().fileName()).toFile();

        AppPaths.prepare(outFile);
        Log.LOGGER.info(STRINGS[64] + outFile);
        try (DataOutputStream wstream = new DataOutputStream(new FileOutputStream(outFile))) {
            ByteArrayOutputStream indexStream = new ByteArrayOutputStream();
            // The index fields and writer are set on the shared context before prepareWrite and
            // writeAll read them.
            context.writeMode = DatabaseLoader.INDEXED_MODE;
            IndexHeader header = writeEntries(cacheEntries, config.inlineLimit, indexStream);
            long indexOffset = header.dataLength;
            context.indexCount = (int) header.count;

            context.indexStream = indexStream;
            context.dataLength = indexOffset;

            context.dataWriter = () -> {
                long total = 0;
                try {
                    for (BlockEntry block : cacheEntries) {
                        int len = block.size();
                        PointSource data = block.source();
                        long itemCount = data.pointCount();
                        if (!data.file().exists() && itemCount <= config.inlineLimit) {
                            block.writeTo(wstream);
                            total += len;
                        }
                    }
                } catch (IOException ex) {
                    Log.LOGGER.debug(Log.stackTrace(ex));
                }
                return total;
            };

            context.prepareWrite();

            totalBytes = context.writeAll(wstream, item -> {});

            Log.LOGGER.info(STRINGS[11] + totalBytes + STRINGS[17]);

        }
        // Read after the try-with-resources has closed the stream, so every buffered byte is
        // already counted in the file length.
        long bytesOnDisk = outFile.length();

        if (totalBytes != bytesOnDisk) {
            // A mismatch is logged with one of two messages, depending on whether the file is
            // above the config's sizeThreshold.
            if (bytesOnDisk > context.config.sizeThreshold) {
                Log.LOGGER.error(STRINGS[62] + totalBytes + STRINGS[74] + bytesOnDisk + STRINGS[85]);
            } else {
                Log.LOGGER.error(STRINGS[92] + totalBytes + STRINGS[43] + bytesOnDisk + STRINGS[66]);
            }
        }
    }

    /**
     * Each inline entry adds a 16-byte record: a long id, an int offset and an int length. Offsets
     * run on from 0 across inline entries only. For inline sizes 40, 60 and 30 the offsets are 0,
     * 40 and 100, and the header holds data length 130 and count 3. Every entry's size, inline or
     * persisted, is added to bytesWritten.
     */
    private static IndexHeader writeEntries(List<BlockEntry> cacheEntries, long maxOctants, ByteArrayOutputStream indexStream) throws IOException {

        DataOutputStream indexStream2 = new DataOutputStream(indexStream);
        long filePosition = 0;
        int indexCount = 0;
        for (BlockEntry block : cacheEntries) {
            int bytesCount = block.size();
            bytesWritten += bytesCount;
            PointSource data = block.source();
            long itemCount = data.pointCount();
            if (data.file().exists() || itemCount > maxOctants) {
                PointBlock.persist(data, null, block);
                continue;
            }

            indexStream2.writeLong(data.id());
            indexStream2.writeInt((int) filePosition);
            indexStream2.writeInt(bytesCount);
            filePosition += bytesCount;
            indexCount++;
        }

        return new IndexHeader(filePosition, indexCount);
    }


    /**
     * Runs scan on the common pool and returns its result without storing it, so prepareScan will
     * still scan again.
     */
    public CompletableFuture<ScanResult> scanAsync() {
        return CompletableFuture.supplyAsync(this::scan);
    }

    /**
     * Lists the files for the configured mode and picks the filesystem root that prepareScan uses
     * to choose executors. No files gives a result with null files and null root.
     */
    private ScanResult scan() {
        final ScanMode mode = getScanMode();


        List<ScanFile> sources = mode.listFiles(this, getConfig());
        if (sources.isEmpty()) {
            return new ScanResult(null, null);
        }

        Path root;
        switch (mode) {
            case E57:
                // For E57 the root comes from the first configured source, so sources must be
                // non-empty in that mode.
                root = getConfig().sources.get(0).file().toPath().getRoot();
                break;
            case PTS:
            case LOCATORS:
            case MULTI_SOURCE:

                root = getConfig().sourceDir.getRoot();
                break;
            case UNDEFINED:
            case FLAT_INDEX:
            case OCTREE_INDEX:
            case OCTREE_INDEX_NOTCONCAT:
            default:
                // Index and undefined modes have no source root, so prepareScan gets null for the
                // executor lookup.
                root = null;

        }
        return new ScanResult(sources, root);
    }


    public static void main(String[] args) {

        double st = System.currentTimeMillis();

        ResourceLoader.NativeLoader.load();


        InputStreamReader isr = new InputStreamReader(System.in);
        BufferedReader br = new BufferedReader(isr);
        Path root = null;
        // Repeats the prompt until an existing path is typed. An invalid path or an IOException
        // leaves root null and asks again.
        while (root == null) {
            System.out.println(STRINGS[79]);

            String tok = "";
            try {
                root = Paths.get(br.readLine());
                if (!root.toFile().exists()) {
                    System.out.println(STRINGS[60]);
                    root = null;
                }
            } catch (InvalidPathException ex) {
                System.out.println(STRINGS[3]);
                root = null;
            } catch (IOException ex) {
                Log.LOGGER.debug(Log.stackTrace(ex));
            }
        }

        Path output = null;
        while (output == null) {
            System.out.println(STRINGS[86]);

            String tok = "";
            try {
                output = Paths.get(br.readLine());
                // The output must be a path that does not exist yet or an empty directory; a
                // directory that has files in it is rejected and the prompt repeats.
                if (output.toFile().exists() && output.toFile().listFiles().length > 0) {
                    System.out.println(STRINGS[24]);
                    output = null;
                }
            } catch (InvalidPathException ex) {
                System.out.println(STRINGS[52]);
                output = null;
            } catch (IOException ex) {
                Log.LOGGER.debug(Log.stackTrace(ex));
            }
        }


        ScanConfig config = new ScanConfig();
        config.sources = null;
        config.outputDir = output;
        config.name = "";
        config.sourceDir = root;
        config.origin = new Point2d2(0.0, 0.0);
        config.setLevels(50);
        config.angle = 0;
        config.colorSpace = ColorSpace.DEFAULT;
        config.filter = FilterQuality.octreeFilterPointQuality;
        config.error = (float) 0.003f;
        config.minSpacing = (float) 0.001f;
        config.maxDepth = 4;
        config.minDepth = 2;
        config.step = 1;
        config.refresh = true;
        config.inlineLimit = 200;
        config.nodeCapacity = 200;
        config.compact = true;
        // Two cores fewer than the machine has; prepareScan caps the processing thread count with
        // this value.
        config.maxThreads = Runtime.getRuntime().availableProcessors()-2;
        // Points whose index is -1 are filtered out.
        config.pointFilter = item -> {
            return item.index() != -1;
        };

        config.mode = ScanMode.LOCATORS;
        config.date = new Date();

        // Command-line options are applied after the defaults, so they override them.
        parseArgs(config, args);


        PointCloudProcessor task = new PointCloudProcessor(config);

        ProgressListener2 listener = new ProgressListener2();


        Runnable updater = (() -> {
        });

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(updater, 10000, 100, TimeUnit.MILLISECONDS);

        CountDownLatch pause = new CountDownLatch(1);

        // The latch opens when the run finishes, whatever exception value the run returns.
        task.runAsync(listener, System.out::println).thenAccept(
                e-> pause.countDown()
        );


        try {
            pause.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();

        }

        String timeElapsed = DateFormatter.formatElapsed(Log.startTime);

        future.cancel(false);
        System.out.println(STRINGS[50]);
        Log.LOGGER.info(STRINGS[5] + timeElapsed);
        System.out.printf(STRINGS[71]);
        try {
            // Waits for one more key press before exiting, so a console window stays open.
            br.read();
        } catch (IOException e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
        System.exit(0);
    }

    /**
     * Walks the arguments once and ignores unknown ones. Toggle options flip the current value, so
     * giving one twice restores it. Value options use the next argument through ++i, and a number
     * that does not parse is reported with that argument while the loop goes on after it.
     */
    private static void parseArgs(ScanConfig config, String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals(STRINGS[36])) {
                config.refresh = !config.refresh;
            } else if (arg.equals(STRINGS[41])) {
                try {
                    config.setLevels(Integer.parseInt(args[++i]));
                } catch (NumberFormatException ex) {
                    System.out.println(STRINGS[63] + args[i]);
                }
            } else if (arg.equals(STRINGS[25])) {
                try {
                    config.nodeCapacity = Integer.parseInt(args[++i]);
                } catch (NumberFormatException ex) {
                    System.out.println(STRINGS[14] + args[i]);
                }
            } else if (arg.equals(STRINGS[38])) {
                try {
                    config.error = Float.parseFloat(args[++i]);
                } catch (NumberFormatException ex) {
                    System.out.println(STRINGS[77] + args[i]);
                }
            } else if (arg.equals(STRINGS[75])) {
                config.compact = !config.compact;
            }
        }
    }

    /**
     * Static, so every instance shares the value; the static initializer sets it before the
     * message table is filled.
     */
    public static void setMarker(String value) {
        marker = value;
    }

    public static String getMarker() {
        return marker;
    }

}
