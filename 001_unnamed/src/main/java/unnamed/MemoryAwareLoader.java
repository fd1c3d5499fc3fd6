/*
 * Loads the three caches of a file task under a shared semaphore permit, retrying after
 * out-of-memory failures, and then turns image requests into image tasks sized to a per-format
 * cache limit. The constructor takes the caches from the task's cache session and builds a stop
 * condition that reads the active flag. retryOnOutOfMemory acquires a permit, registers that
 * condition on the task and caches, and loops until every enabled cache loads. The permit is
 * returned for good only by releaseResources at the end of buildTasks, so the two public calls are
 * meant to run in that order.
 */
package unnamed;

import imaging.ConvertResult;
import imaging.ImageHolder;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

class MemoryAwareLoader {
    private ConvertResult cacheA;
    private ConvertResult cacheB;
    private ConvertResult cacheC;
    /**
     * Registered on the task and on each cache; it reports the current value of active, so it
     * turns false once releaseResources runs.
     */
    private ImageHolder<BufferedImage> stopCondition;
    private boolean active;

    FileTask task;
    private final CacheSettings limiter;
    private final ImageFactory factory;
    private final Semaphore permits;
    private final Consumer progressSink;
    /**
     * Shared counter supplied by the caller, so every loader holding the same instance draws on
     * one retry budget.
     */
    private final AtomicInteger retryCount;
    private final AtomicLong totalBytes;
    /**
     * Used only for its size in the timing message; buildTasks works on the list passed to it
     * instead.
     */
    private final List requests;

    public MemoryAwareLoader(FileTask fileTask, CacheSettings memoryLimiter, ImageFactory imageFactory,
                             Semaphore semaphore, Consumer progressConsumer,
                             AtomicInteger retryCounter, AtomicLong bytesCounter, List imageRequests) {
        this.limiter = memoryLimiter;
        this.factory = imageFactory;
        this.permits = semaphore;
        this.progressSink = progressConsumer;
        this.retryCount = retryCounter;
        this.totalBytes = bytesCounter;
        this.requests = imageRequests;
        this.active = true;

        CacheSession cacheSession = fileTask.getCacheSession();
        if (cacheSession == null) {
            // Returning here leaves the caches, the task and the stop condition unset.
            AppLog.LOGGER.error(lookupStrings[5] + fileTask.getName());
            return;
        }

        this.cacheA = cacheSession.getCache(CacheFlag.PRIMARY);
        this.cacheB = cacheSession.getCache(CacheFlag.SECONDARY);
        this.cacheC = cacheSession.getCache(CacheFlag.TERTIARY);
        // The lambda ignores its argument and reads the field each time it is called, so later
        // changes to active are seen.
        this.stopCondition = o -> active;

        this.task = fileTask;
    }

    public void retryOnOutOfMemory() throws InterruptedException {
        // Blocks until a permit is free; the permit stays held through loading and task building.
        this.permits.acquire();
        AppLog.LOGGER.debug(lookupStrings[13] + this.task.toString());
        this.progressSink.accept(lookupStrings[22] + this.task.toString());
        String sessionId = IdGenerator.getSessionId();
        this.task.register(this.stopCondition);
        this.cacheA.register(this.stopCondition);
        this.cacheC.register(this.stopCondition);
        this.cacheB.register(this.stopCondition);
        boolean cacheLoaded = false;

        while (!cacheLoaded) {
            try {
                // Caches load in the order A, C, B; a null load result is wrapped as an
                // out-of-memory cause so it takes the same catch path as a thrown failure.
                if (this.cacheA.isEnabled() && this.cacheA.load() == null) {
                    throw new ExecutionException(new OutOfMemoryError(lookupStrings[4]));
                }
                if (this.cacheC.isEnabled() && this.cacheC.load() == null) {
                    throw new ExecutionException(new OutOfMemoryError(lookupStrings[21]));
                }
                if (this.cacheB.isEnabled() && this.cacheB.load() == null) {
                    throw new ExecutionException(new OutOfMemoryError(lookupStrings[19]));
                }
                cacheLoaded = true;
                AppLog.LOGGER.debug(lookupStrings[16] + this.task.toString());
            } catch (ExecutionException | CompletionException e) {
                // Failures with any other cause are dropped and the loop simply tries the loads
                // again.
                if (e.getCause() instanceof OutOfMemoryError) {
                    // Release the caches and retry while attempts remain
                    long beforeBytes = this.cacheC.getSize() + this.cacheB.getSize() + this.cacheA.getSize();
                    this.cacheC.unregister(this.stopCondition);
                    this.cacheB.unregister(this.stopCondition);
                    this.cacheA.unregister(this.stopCondition);
                    this.cacheC.clear();
                    this.cacheB.clear();
                    this.cacheA.clear();
                    long afterBytes = this.cacheC.getSize() + this.cacheB.getSize() + this.cacheA.getSize();
                    // With the counter at 3, the first failure leaves 2 attempts.
                    int currentRetry = retryCount.decrementAndGet();
                    AppLog.LOGGER.debug(lookupStrings[9] + CollectionUtils.formatBytes(beforeBytes - afterBytes));

                    // While attempts remain, the permit is released and reacquired so other
                    // waiters may run first. A non-null session id then restarts at once;
                    // otherwise, or when attempts are used up, a GC request and a one-second sleep
                    // come first. Only a successful load ends the loop, and an interrupt during
                    // acquire or sleep propagates.
                    if (currentRetry > 0) {
                        AppLog.LOGGER.debug(lookupStrings[15] + currentRetry + lookupStrings[20]);
                        this.progressSink.accept(lookupStrings[7] + currentRetry + lookupStrings[11]);
                        permits.release();
                        permits.acquire();

                        if (sessionId != null) {
                            continue;
                        }
                    }

                    AppLog.LOGGER.debug(lookupStrings[8]);
                    System.gc();
                    Thread.sleep(1000L);
                }
            }
        }

        AppLog.LOGGER.debug(lookupStrings[17] + this.task.toString());
    }

    public List<ImageTask> buildTasks(List<ImageRequest> imageRequests) {
        // The stream runs over a snapshot copy of the caller's list.
        CopyOnWriteArrayList<ImageRequest> concurrentRequests = new CopyOnWriteArrayList<>(imageRequests);
        String sessionId = IdGenerator.getSessionId();
        AppLog.LOGGER.debug(lookupStrings[6] + this.task.toString());
        this.progressSink.accept(lookupStrings[14] + this.task.toString());
        long startTime = System.currentTimeMillis();
        Stream<ImageRequest> requestStream = concurrentRequests.stream();
        CacheSettings sharedLimiter = this.limiter;
        ImageFactory sharedFactory = this.factory;

        Stream<ImageTask> stream = requestStream.map(request -> {
            // A limit of zero or less falls back to 132.
            int maxCache = sharedLimiter.getLimit(this.task.getFormat());
            if (maxCache <= 0) {
                maxCache = 132;
            }

            // Requests whose level already reaches the limit produce no task
            if (maxCache > request.getMin()) {
                // With limit 132, a request of min 100 and max 200 gets size 132; a request with
                // min 140 yields null and is filtered out below.
                double size = Math.min(request.getMax(), maxCache);
                return new ImageTask(this.task, sharedFactory,
                        this.task.getSource(), request.getMin(), size, ImageTask.DEFAULT);
            }
            return null;
        });

        // Drop requests that produced no task
        stream = stream.filter(Objects::nonNull).parallel();

        // With both caches enabled every task prepares itself; otherwise each task gets a memory cap
        boolean limitMemory = true;
        // Tasks are only marked to prepare themselves when caches A and C are both enabled; a null
        // session id still sends them down the memory-cap path.
        if (this.cacheA.isEnabled() && this.cacheC.isEnabled()) {
            stream = stream.peek(ImageTask::prepare);
            limitMemory = sessionId == null;
            if (limitMemory) {
                StateCheck.check(new int[4]);
            }
        }

        if (limitMemory) {
            AppLog.LOGGER.error(lookupStrings[23] + this.task.getName() + lookupStrings[1]);
            this.progressSink.accept(lookupStrings[3] + this.task.getName() + lookupStrings[12]);
            // The budget estimate is divided by 4 as a long, then split over the request count:
            // 400 MB gives 100 MB, and 4 requests give 25 MB per task.
            double tileWeight = (double) (this.task.estimateSize(new CacheFlag[]{CacheFlag.BUDGET}) / 4L);
            long bytesPerCache = (long) (tileWeight / concurrentRequests.size());
            this.progressSink.accept(lookupStrings[2] + bytesPerCache);
            stream = stream.peek(task -> task.setMemoryLimit(bytesPerCache));
        }

        AtomicLong atomicBytes = this.totalBytes;
        // The peeks run only when collect pulls elements. Because the last parallel or sequential
        // call sets the mode for the whole pipeline, the sequential call makes every stage,
        // including the mapping and the byte counting, run sequentially.
        List finalTasks = (List) ((Stream) stream.peek(task -> atomicBytes.addAndGet(task.getByteCount()))
                .sequential()).collect(Collectors.toList());

        long endTime = System.currentTimeMillis();
        // The count shown is the size of the constructor's list, not of the list passed to this
        // method.
        String message = MessageFormat.format(lookupStrings[10],
                requests.size(), this.task.getName(), (endTime - startTime));
        AppLog.LOGGER.debug(message);
        this.progressSink.accept(message);
        this.releaseResources();

        return finalTasks;
    }

    private void releaseResources() {
        // Cleared first so the stop condition already reports false before it is unregistered.
        this.active = false;
        this.task.unregister(this.stopCondition);
        this.cacheC.unregister(this.stopCondition);
        this.cacheB.unregister(this.stopCondition);
        this.cacheA.unregister(this.stopCondition);
        this.cacheC.clear();
        this.cacheB.clear();
        this.cacheA.clear();
        AppLog.LOGGER.debug(lookupStrings[0] + this.task.toString());
        this.progressSink.accept(lookupStrings[18] + this.task.toString());
        System.gc();
        // Returned last, after the caches are cleared, so the next permit holder starts with this
        // loader's memory released.
        this.permits.release();
    }

    /** XOR-based string lookup table. Values are encrypted and decoded at runtime. */
    private static final String[] lookupStrings = unescape();

    /**
     * Reads the blob as slices; each slice is followed by a character whose value is the length of
     * the next slice. Every character is XORed with the key and with one of seven constants chosen
     * by its index mod 7. When the first blob runs out, decoding continues in the second blob with
     * key 73 and a first slice length of 16, and it ends when that blob runs out.
     */
    private static String[] unescape() {
        String[] strings = new String[24];
        int idx = 0;
        String blob = "";
        int len = blob.length();
        int pos = -1;
        char limit = 15;
        int key = 43;
        int phase = -1;
        for ( ; ; ) {
            pos++;
            if (blob.isEmpty()) return strings;
            // pos starts at -1 and is moved past each length character, so every slice begins
            // right after the character that gave its length.
            String slice = blob.substring(pos, pos + limit);

            char[] chars = slice.toCharArray();
            int len2 = chars.length;
            for (int idx2 = 0; idx2 < len2; idx2++) {
                char b = (char) (chars[idx2] ^ key);
                chars[idx2] = b;
                switch (idx2 % 7) {
                    case 0: chars[idx2] ^= '2'; break;
                    case 1: chars[idx2] ^= 'N'; break;
                    case 2: chars[idx2] ^= '\031'; break;
                    case 3: chars[idx2] ^= 'z'; break;
                    case 4: chars[idx2] ^= 'j'; break;
                    case 5: chars[idx2] ^= 'a'; break;
                    default: chars[idx2] ^= '\b'; break;
                }
            }
            // Interning makes equal decoded strings share one instance.
            slice = new String(chars).intern();
            switch (phase) {
                default:
                    strings[idx++] = slice;

                    pos += limit;
                    if (pos < len) {
                        limit = blob.charAt(pos);
                    } else {
                        // Continue with the second encoded block
                        String nextBlob = "";
                        int nextLen = nextBlob.length();
                        pos = -1;
                        blob = nextBlob;
                        len = nextLen;
                        limit = 16;
                        key = 73;
                        phase = 0;
                    }
                    break;
                case 0:
                    strings[idx++] = slice;

                    pos += limit;
                    if (pos < len) {
                        limit = blob.charAt(pos);
                    } else {
                        return strings;
                    }
                    break;
            }
        }
    }

}
