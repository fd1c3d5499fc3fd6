package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.stream.Collectors;

public class BenchmarkRunner {
    private static final String[] strings;

    static {
        final String[] decoded = new String[24];
        int count = 0;

        // first block: chunks decoded with key 101, the first chunk is 43 chars long
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '+';
        int pos = -1;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 101);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }

        // second block: chunks decoded with key 4, the first chunk is 4 chars long
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u0004';
        pos = -1;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 4);
            pos += chunkLength;
            if (pos >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }

        strings = decoded;
    }

    private static String decode(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int j = 0;
        do {
            final int mask;
            switch (j % 7) {
            case 0:
                mask = 75;
                break;
            case 1:
                mask = 120;
                break;
            case 2:
                mask = 74;
                break;
            case 3:
                mask = 120;
                break;
            case 4:
                mask = 84;
                break;
            case 5:
                mask = 62;
                break;
            default:
                mask = 34;
                break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    public static void main(String[] args) throws IOException {
        // init logging
        AppLog.setup(Paths.get(System.getenv(strings[16]), strings[13], strings[20], strings[22]));

        final PrintStream out      = System.out;
        final InputStream in       = System.in;

        if (args.length == 0 && BuildConfig.isDefaultRun()) {
            args = new String[] { strings[15], strings[0], strings[19] };
        }

        final CliOptions options = CliOptions.parse(args, out);
        final int exitCode       = run(out, in, options);

        ConsoleReader.pause(in, strings[10]); //$NON-NLS-1$
        System.exit(exitCode);
    }

    private static int run(final PrintStream out, final InputStream in, final CliOptions options) {
        final int[] kT = PageExporter.getKeyTable();

        if (options == null) {
            out.println(strings[17]);
            return 1;
        }
        // process list
        switch (options.run(out, in)) {
        case OK:
            AppLog.logger.info(strings[7]);
            break;
        case INVALID:
            out.println(strings[2]);
            return 1;
        case ABORTED:
            out.println(strings[6]);
            return 0;
        }
        final long maxMem    = 1024 * 1024 * 1024; // @formatter:off
        final Runtime rt     = Runtime.getRuntime();
        final long maxMemory = rt.maxMemory(); // available memory to the JVM
        int threads          = 1;

        if (options.verbose) {
            final long memReserve    = maxMem * 2; // memory reserved per thread
            final long memReserveJVM = maxMem * 3; // memory reserved for the JVM
            final int maxAllowedThreads = (int) ((maxMemory - memReserveJVM) / memReserve);
            threads = Math.min(rt.availableProcessors(), maxAllowedThreads);

            AppLog.logger.info(MessageFormat.format(strings[18],
                    CollectionUtils.formatBytes(memReserve),
                    CollectionUtils.formatBytes(memReserveJVM), Math.max(threads, 1)));

            if (kT != null) {
                threads = 1;
                AppLog.logger.info(strings[11]);
            }
        }
        else AppLog.logger.info(strings[11]);

        final List<PageExporter> results = options.results; // @formatter:on
        final Function<PageExporter, Long> task = createTimedTask(out, options);
        final long execStartTime = System.currentTimeMillis();
        List<Long> durations = null;
        final boolean parallel = threads <= 1 ? false : true;

        // execute the resulting parallel stream within a fork join pool
        if (parallel) {
            try {
                final ForkJoinPool forkJoinPool = new ForkJoinPool(threads);

                durations = forkJoinPool.submit(() -> {
                    return results.parallelStream().map(task).collect(Collectors.toList());
                }).get();

                forkJoinPool.shutdown();
            } catch (final InterruptedException e) {
                AppLog.logger.error(strings[12]);
                AppLog.logger.error(AppLog.stackTraceOf(e));
                Thread.currentThread().interrupt(); // Restore interrupted state
                return 1;
            } catch (final ExecutionException e) {
                AppLog.logger.error(strings[4]);
                AppLog.logger.error(AppLog.stackTraceOf(e));
                return 1;
            }
        }
        else {
            durations = results.stream().sequential().map(task).collect(Collectors.toList());
        }

        // calculate timings and print result
        final long execDuration = System.currentTimeMillis() - execStartTime; // @formatter:off
        final LongSummaryStatistics stats = durations.parallelStream()
                .mapToLong(Long::longValue).summaryStatistics(); // @formatter:on

        AppLog.logger.info(MessageFormat.format(strings[8],
                AppLog.formatDuration(execDuration)));
        AppLog.logger.info(MessageFormat.format(strings[21],
                AppLog.formatDuration((long) (int) stats.getAverage())));

        if (parallel)
            AppLog.logger.info(MessageFormat.format(strings[23],
                    threads, AppLog.formatDuration(stats.getSum() - execDuration)));
        return 0;
    }

    /**
     * Creates a task that snapshots the time before and after a export was done.
     *
     * @param out The console output stream
     * @param options The app options
     * @return Function mapping the {@link PageExporter} class to the time in {@link Long} it took to process
     */
    private static Function<PageExporter, Long> createTimedTask(final PrintStream out, final CliOptions options) { // @formatter:off
        final int[] kT = PageExporter.getKeyTable();

        AsyncRunner runner
            = options.appendMode ? new AsyncRunner(strings[1]) : null;
        final AsyncRunner finalRunner = kT != null ? null : runner;

        return page -> {
            final long startTime = System.currentTimeMillis();
            AppLog.logger.info(MessageFormat.format(strings[5], page.getItem().getName()));
            boolean canProcess;

            try {
                canProcess = page.shouldProcess(options);

                if (!canProcess && finalRunner != null) {
                    page.setRotation(-Math.PI / 2.0);

                    // only one page is handed to the runner at a time
                    synchronized (finalRunner) {
                        canProcess = finalRunner.execute(page).get();
                    }
                }

                if (!canProcess) {
                    AppLog.logger.info(MessageFormat.format(strings[3], page.getItem().getName()));
                    return -1L;
                }
                page.export(options);
                final long duration = System.currentTimeMillis() - startTime;
                AppLog.logger.info(MessageFormat.format(strings[9],
                    page.getItem().getName(), AppLog.formatDuration(duration))); // @formatter:on
                return duration;
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return System.currentTimeMillis() - startTime;
            } catch (final ExecutionException | IOException e) { // print errors, but continue
                final long duration = System.currentTimeMillis() - startTime; // @formatter:off
                AppLog.logger.error(MessageFormat.format(strings[14],
                        page.getItem().getName(), AppLog.formatDuration(duration)));
                AppLog.logger.error(AppLog.stackTraceOf(e)); // @formatter:on
                return duration;
            }
        };
    }
}
