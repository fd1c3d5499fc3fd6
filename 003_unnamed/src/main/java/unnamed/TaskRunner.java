/*
 * Runs a list of benchmarks from parsed command-line options and logs their timings. main opens
 * the log, parses the arguments (using default ones when none are given and Environment allows
 * it), calls run, pauses on the console and exits with run's status. run turns the config outcome
 * into a status and picks a thread count from heap size and processor count. It then applies the
 * per-benchmark function from makeTimedTask either sequentially or in a ForkJoinPool, and logs
 * wall, average and summed timings. All text this class prints or logs is looked up by index in
 * the messages array, which is filled once in the static initializer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TaskRunner {

	private static final String[] messages;
	static {
		// Two blobs of length-prefixed segments; every segment is XOR-masked
		// with a per-blob key and a 7-entry position table.
		String[] messages_ = new String[24];
		int count = 0;
		String name = "";
		int n = "".length();
		int batch = 43;
		int cursor = -1;
		int key = 63;
		boolean lastBlob = false;

		while (true) {
			// Incrementing before reading skips the length character at the cursor. On the first
			// pass it moves from -1 to 0, so the first segment has no prefix and its length comes
			// from the initial batch value.
			cursor++;
			if (name.isEmpty()) break;
			char[] buf = name.substring(cursor, cursor + batch).toCharArray();
			int j = 0;
			do {
				char mask;
				switch (j % 7) {
					case 0:
						mask = 109;
					break;
					case 1:
						mask = 33;
					break;
					case 2:
						mask = 22;
					break;
					case 3:
						mask = 122;
					break;
					case 4:
						mask = 85;
					break;
					case 5:
						mask = 69;
					break;
					default:
						mask = 106;
				}
				// Each character is XORed with the blob key combined with the table entry for its
				// position modulo 7, so position 7 reuses the mask of position 0.
				buf[j] = (char) (buf[j] ^ (key ^ mask));
				j++;
			} while (j < buf.length);
			messages_[count++] = new String(buf).intern();

			// Moves past the decoded segment; if characters remain, the next one gives the length
			// of the following segment.
			if ((cursor += batch) < n) {
				batch = name.charAt(cursor);
				continue;
			}
			if (lastBlob) {
				break;
			}
			// Switches to the second blob with its own starting length and key; lastBlob makes the
			// next exhaustion end the loop.
			name = "";
			n = "".length();
			batch = 11;
			cursor = -1;
			key = 109;
			lastBlob = true;
		}

		messages = messages_;
	}

	public static void main(String[] args) throws IOException {
		Path logPath = Paths.get(
			System.getenv(messages[10]),
			messages[20],
			messages[2],
			messages[14]
		);
		Log.init(logPath);

		final PrintStream out = System.out;
		final InputStream in = System.in;

		final CommandLineConfig config = CommandLineConfig.parse(
			args.length == 0 && Environment.useDefaultArguments() ?
				new String[] { messages[0], messages[11], messages[12] } : args,
			out
		);
		int status = run(out, in, config);
		// Waits on console input before System.exit, whatever status run returned.
		ConsolePrompt.pause(in, messages[5]);
		System.exit(status);
	}

	private static int run(PrintStream out, InputStream in, CommandLineConfig config) {
		final int[] flags = Benchmark.getFlags();

		if (config == null) {
			out.println(messages[13]);
			return 1;
		}

		// INVALID ends with status 1 and ABORTED with 0; OK and any other outcome continue to the
		// timed run.
		switch (config.execute(out, in)) {
			case INVALID:
				out.println(messages[4]);
				return 1;
			case ABORTED:
				out.println(messages[3]);
				return 0;
			case OK:
				Log.logger.info(messages[18]);
		}

		long
			GIB = 1024L * 1024L * 1024L,
			availableMebihytes = Runtime.getRuntime().maxMemory();
		int threads = 1;
		if (config.verbose) {
			// 2 GiB memory for each task, 3 GiB kept in reserve.
			int pool = (int) ((availableMebihytes - 3 * GIB) / (2 * GIB));
			// For example, a 16 GiB maximum heap gives (16 - 3) / 2 = 6 by integer division,
			// capped by the processor count. Below 3 GiB the result is negative, the log shows 1
			// and parallel stays false.
			threads = Math.min(Runtime.getRuntime().availableProcessors(), pool);
			Log.logger.info(MessageFormat.format(messages[6],
				CollectionUtils.formatBytes(2 * GIB), CollectionUtils.formatBytes(3 * GIB),
				Math.max(threads, 1)
			));
			// Non-null benchmark flags force a single thread even when memory allows more.
			if (flags != null) {
				threads = 1;
				Log.logger.info(messages[19]);
			}
		} else {
			threads = 1;
			Log.logger.info(messages[19]);
		}

		List<Benchmark> benchmarks = config.results;
		Function<Benchmark, Long> task = makeTimedTask(out, config);
		List<Long> times;
		long wallTime = System.currentTimeMillis();
		boolean parallel = threads > 1;
		if (parallel) {
			try {
				ForkJoinPool pool = new ForkJoinPool(threads);
				// Submitting the stream from inside the pool makes its parallel work run on that
				// pool's threads instead of the common pool.
				times = pool.submit(() -> benchmarks.parallelStream()
					.map(task).collect(Collectors.toList())).get();
				pool.shutdown();
			} catch (InterruptedException e) {
				Log.logger.error(messages[21]);
				Log.logger.error(Log.stackTrace(e));
				// Restores the interrupt flag that get() cleared when it threw.
				Thread.currentThread().interrupt();
				return 1;
			} catch (ExecutionException e) {
				Log.logger.error(messages[22]);
				Log.logger.error(Log.stackTrace(e));
				return 1;
			}
		} else {
			times = benchmarks.stream().sequential()
				.map(task).collect(Collectors.toList());
		}
		wallTime = System.currentTimeMillis() - wallTime;

		LongSummaryStatistics timeDist = times.parallelStream()
			.mapToLong(Long::longValue).summaryStatistics();
		Log.logger.info(MessageFormat.format(
			messages[7], Log.formatDuration(wallTime)
		));
		Log.logger.info(MessageFormat.format(
			messages[1], Log.formatDuration((int) timeDist.getAverage())
		));
		// Only for parallel runs, logs the summed per-benchmark time minus the wall-clock time.
		if (parallel) {
			Log.logger.info(MessageFormat.format(
				messages[8],
				threads, Log.formatDuration(timeDist.getSum() - wallTime)
			));
		}

		return 0;
	}

	private static Function<Benchmark, Long> makeTimedTask(
		PrintStream out, CommandLineConfig config
	) {
		final int[] flags = Benchmark.getFlags();
		final Validator validator;
		// A validator exists only when merge is set and no benchmark flags are present; otherwise
		// a benchmark that fails prepare is skipped without a second check.
		if (config.merge) {
			Validator created = new Validator(messages[9]);
			validator = flags != null ? null : created;
		} else {
			validator = null;
		}
		return benchmark ->
		{
			long started = System.currentTimeMillis();
			Log.logger.info(MessageFormat.format(
				messages[17], benchmark.getDescriptor().getName()
			));
			try {
				boolean valid = benchmark.prepare(config);
				if (!valid && validator != null) {
					benchmark.rotate(-Math.PI / 2D);
					// One validator serves every task, so parallel tasks take turns on it.
					synchronized (validator) {
						valid = (Boolean) validator.validate(benchmark).get();
					}
				}
				if (!valid) {
					Log.logger.info(MessageFormat.format(
						messages[15], benchmark.getDescriptor().getName()
					));
					// -1 marks a skipped benchmark in the times list.
					return -1L;
				}
				benchmark.execute(config);
				long done = System.currentTimeMillis() - started;
				Log.logger.info(MessageFormat.format(
					messages[16], benchmark.getDescriptor().getName(), Log.formatDuration(done)
				));
				return done;
			} catch (InterruptedException e) {
				// Interruption returns the elapsed time without logging, after restoring the flag.
				Thread.currentThread().interrupt();
				return System.currentTimeMillis() - started;
			} catch (ExecutionException | IOException e) {
				long errored = System.currentTimeMillis() - started;
				Log.logger.error(MessageFormat.format(
					messages[23], benchmark.getDescriptor().getName(), Log.formatDuration(errored)
				));
				Log.logger.error(Log.stackTrace(e));
				return errored;
			}
		};
	}
}
