/*
 * Loads a directory-based database from the path given on the command line and reports statistics
 * about it through its own logger, which writes to the console and to a log file beside the
 * application. The constructor sets up the handlers and loads the database. main then builds a
 * histogram of entry levels over the visited pages in parallel. Pages with entries at level 0 or
 * above the configured threshold are recorded in the shared synchronized pageSums map. main also
 * reports median and mean node sizes. Message text comes from the STRINGS table filled in the
 * static initializer, and the handlers are closed before the program waits for console input.
 */
package unnamed;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

/**
 * Reads database, and collects statistics
 */
public class StatsReporter {

  private static final String[] STRINGS;
  private static final String STORED_TEXT;
  private static int[] guard;

  static {
    // Rebuilds the STRINGS table by walking blob in chunks. Each character is XORed with key XOR a
    // mask chosen by its position within the chunk, cycling through seven values. The result is
    // interned and stored, and the character after each chunk gives the next chunk's length. When
    // the first blob runs out, a second pass starts with a new blob, key and first chunk length,
    // and the loop ends after that pass.
    String[] decoded = new String[35];
    int count = 0;
    String blob = "";
    int length = "".length();
    setGuard(new int[3]);
    int chunkLength = 4;
    int pos = -1;
    int key = 108;
    boolean second = false;
    // Each chunk is followed by the length of the next one
    while (true) {
      // Steps past the length character read after the previous chunk; starting pos at -1 makes
      // the first chunk begin at index 0.
      pos++;
      if (blob.isEmpty()) break;
      char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 61;
            break;
          case 1:
            mask = 26;
            break;
          case 2:
            mask = 95;
            break;
          case 3:
            mask = 11;
            break;
          case 4:
            mask = 114;
            break;
          case 5:
            mask = 35;
            break;
          default:
            mask = 8;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length) {
        chunkLength = blob.charAt(pos);
        continue;
      }
      if (second) {
        break;
      }
      blob = "";
      length = "".length();
      chunkLength = 22;
      pos = -1;
      key = 75;
      second = true;
    }
    STRINGS = decoded;
    STORED_TEXT = STRINGS[8];
  }

  private DirectoryTree database;
  /**
   * Level limit taken from the loaded configuration; levels above it, together with level 0, count
   * towards pageSums.
   */
  private short threshold;

  private Logger logger;
  private Path logFile;

  /**
   * Written concurrently by computeHistogram from the parallel stream, hence the synchronized
   * wrapper; each page maps to its count of level-0 and above-threshold entries.
   */
  private Map<Branch,Long> pageSums = Collections.synchronizedMap(new HashMap<>());
  private int pageCount;

  public StatsReporter(Path databasePath) {
    // Remove the root handlers to suppress output of other loggers
    removeHandlers(Logger.getLogger(""));
    // For the rest, setup our own logging
    logger = Logger.getLogger(STRINGS[11]);
    removeHandlers(logger);

    // Stays true only when databasePath is a directory; otherwise loading is skipped, database
    // stays null and isLoaded reports false.
    boolean debug = true;

    if (!databasePath.toFile().isDirectory()) {
      debug = false;
      info(databasePath + STRINGS[18]);
    }

    String baseName = findBaseName(databasePath);
    logFile = getAppDirectory().resolve(baseName + STRINGS[14]).toAbsolutePath();

    // The console handler is attached before the log file path is announced, so that message and
    // any file-handler warning reach the console.
    ConsoleHandler c = new ConsoleHandler();
    try {
      c.setLevel(Level.FINEST);
      String promptPrefix = Environment.usesLineFeed() ? "\n" : "\r";
      c.setFormatter(new ConsoleFormatter(this, promptPrefix));
    } catch (SecurityException e) {
      throw e;
    }
    logger.addHandler(c);
    logger.setLevel(Level.FINEST);

    info(STRINGS[22], logFile);

    // If the log file cannot be opened, the run continues with console output only. The file
    // handler keeps FINE and above, so FINEST progress traces appear only on the console.
    try {
      FileHandler fh = new FileHandler(logFile.toString());
      fh.setLevel(Level.FINE);
      fh.setFormatter(new FileFormatter(this));
      logger.addHandler(fh);
    } catch (SecurityException|IOException e) {
      warn(STRINGS[27]);
      warn(Log.stackTrace(e));
    }

    if (debug) {
      DatabaseLoader<DirectoryTree> dl = new DatabaseLoader<>(DirectoryTree.class, databasePath);
      DirectoryTree db = null;
      try {
        db = dl.load();
      } catch (Exception ex) {
        warn(STRINGS[30]);
        warn(Log.stackTrace(ex));
      }
      // A loaded database with a non-positive threshold stops setup before database is assigned,
      // leaving the reporter unloaded. When loading failed, t is still stored, but database
      // remains null.
      short t = dl.config.shortcutThreshold;
      if ((db != null) && (t <= 0)) {
        warn(STRINGS[3] + databasePath + STRINGS[25]);
        return;
      }
      threshold = t;
      database = db;
    }
  }

  private void removeHandlers(Logger l) {
    for (Handler h : l.getHandlers()) {
      l.removeHandler(h);
    }
  }

  /**
   * Resolves to the directory containing the code source, such as the folder holding the jar; a
   * URI that cannot be parsed falls back to the system property named by STRINGS[7].
   */
  private Path getAppDirectory() {
    try {
      return Paths.get(StatsReporter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
    } catch (URISyntaxException e) {
      return Paths.get(System.getProperty(STRINGS[7]));
    }
  }

  private static String findBaseName(Path p) {
    // Walks up from the end of the path, skipping common segments,
    // and returns the first remaining file name component.
    while (true) {
      String segment = p.getFileName().toString();
      if (!(STRINGS[29].equals(segment) || STRINGS[0].equals(segment) || segment.equals(STRINGS[16]))) {
        return segment;
      }
      p = p.getParent();
    }
  }

  void warn(String message, Object... args) {
    logger.log(Level.WARNING, message, args);
  }

  void error(String message, Object... args) {
    logger.log(Level.SEVERE, message, args);
  }

  void trace(String message, Object... args) {
    logger.log(Level.FINEST, message, args);
  }

  void info(String message, Object... args) {
    logger.log(Level.INFO, message, args);
  }

  public static void main(String... args) {
    // Any argument count other than one uses the default path from STRINGS[23].
    String arg = args.length == 1 ? args[0] : STRINGS[23];
    Path databasePath = Paths.get(arg);

    StatsReporter t = new StatsReporter(databasePath);
    try {
      if (t.isLoaded()) {
        long start = System.currentTimeMillis();
        // Progress is traced only on every hundredth page and once i reaches count; with 250 pages
        // it logs at 100, 200 and 250.
        Map<Integer,Long> h = t.collectHistogram((i,count)->{
          if ((i < count) && ((i % 100) != 0)) {
            return;
          }
          t.trace(STRINGS[19],100.0*i/count,i,count);
        });
        t.info(STRINGS[32]
               ,t.getTotal(),Log.elapsedSince(start));
        t.info(STRINGS[34]
               ,h.size());
        if (h.size() != t.threshold) {
          t.info(STRINGS[9] + t.threshold);
        }
        if (h.containsKey(0)) {
          t.info(STRINGS[21] + h.get(0) + STRINGS[10]);
        }
        // Histogram lines are printed in ascending level order, since the HashMap itself has no
        // order.
        h.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey)).map(StatsReporter::formatEntry).forEach(x->t.info(x));
        Map<Branch,Long> ps = t.pageSums;
        if (!ps.isEmpty()) {
          t.info(STRINGS[4] + ps.size() + STRINGS[31] + t.pageCount);
          t.info(ps.entrySet().stream()
            .map(e->e.getKey().getName()+""+e.getValue())
            .collect(Collectors.joining(STRINGS[5],STRINGS[20],STRINGS[33])));
        }
        // Holds the median, the mean and the upper-half mean of node sizes, in that order.
        long[] s = t.computeStatistics();
        t.info(STRINGS[24],s[0]);
        t.info(STRINGS[12],s[1]);
        t.info(STRINGS[1],s[2]);
        t.info(STRINGS[28]);
      } else {
        t.warn(STRINGS[15]);
      }
    } catch (Exception ex) {
      t.warn(STRINGS[6]);
      t.warn(Log.stackTrace(ex));
    }

    // Logged before closeHandlers, because nothing is written once the handlers are removed.
    t.info(STRINGS[13],t.logFile.toString());
    t.closeHandlers();

    Streams.waitForInput(System.in, STRINGS[17]);
    if (Diagnostics.current() != null) {
      setGuard(new int[3]);
    }
  }

  private void closeHandlers() {
    // Each handler is detached and then closed, which flushes and releases the log file before the
    // program waits for input.
    for (Handler h : logger.getHandlers()) {
      logger.removeHandler(h);
      h.close();
    }
  }

  private boolean isLoaded() {
    return database != null;
  }

  private long getTotal() {
    return database.root().totalSize();
  }

  private static String formatEntry(Map.Entry<Integer,Long> e) {
    return MessageFormat.format(STRINGS[26], e.getKey(), e.getValue());
  }

  /**
   * Requires at least one node, since components[n/2] is read even when n is zero. The visitor may
   * run at most nodeCount times, because each visit writes the next array slot.
   */
  private long[] computeStatistics() {
    int n = (int)database.nodeCount();
    final long[] components = new long[n];
    AtomicInteger ai = new AtomicInteger();
    AtomicLong l = new AtomicLong(0);
    database.root().visit((u)->{
      long size = u.getSize();
      components[ai.getAndIncrement()] = size;
      l.addAndGet(size);
      return true;
    });
    Arrays.sort(components);
    // Worked example: sizes 3,1,2,5 sort to 1,2,3,5 with n=4. The median is components[2]=3, the
    // mean 11/4=2.75 truncates to 2, and the upper half {3,5} averages 4.
    return new long[] { components[n/2]
                      , (long)LongStream.of(components).average().orElse(0)
                      , (long)LongStream.of(Arrays.copyOfRange(components, n/2, n)).average().orElse(0)};
  }

  // Builds the histogram of all pages in parallel, reporting progress to the listener
  private Map<Integer,Long> collectHistogram(ProgressListener3 pl) {
    // branchCount serves both as the list's initial capacity and as the total passed to the
    // progress listener.
    int capacity = (int)database.root().branchCount();
    List<Branch> allPages = new ArrayList<>(capacity);
    database.root().visit((u)->{
      allPages.add(u);
      return true;
    });
    // Records how many pages were visited, for the summary line in main.
    pageCount = allPages.size();
    AtomicInteger ai = new AtomicInteger(0);
    // Merges two partial histograms by summing counts per level, for example {1:3,2:1} and {1:2}
    // give {1:5,2:1}. The same function both folds each page into a container and joins
    // containers.
    BiConsumer<Map<Integer,Long>,Map<Integer,Long>> combiner = (Map<Integer,Long> x, Map<Integer,Long> y)->{
      y.forEach((Integer k, Long v)->{
        x.merge(k, v, (Long a, Long b)->a+b);
      });
    };
    return allPages.parallelStream()
      .map(this::computeHistogram)
      .map((e)->{
       // The counter is atomic because pages finish on several threads; each completed page
       // reports once.
       pl.progress(ai.incrementAndGet(),capacity);
       return e;
      })
      .collect(HashMap<Integer,Long>::new,combiner,combiner);
  }

  private Map<Integer,Long> computeHistogram(Branch p) {
    try {
      p.acquire();
      // Counts the page's entries per level as returned by PageUtil.level.
      Map<Integer,Long> v = p.entries(1,false).collect(Collectors.groupingBy(PageUtil::level, Collectors.counting()));
      long other = v.entrySet().stream()
        .filter((Map.Entry<Integer,Long> e)->{
          // With threshold 3 and v={0:2,1:5,4:1}, levels 0 and 4 pass, so other=3 and the page is
          // stored in pageSums.
          if (e.getKey() > threshold) {
            return true;
          }
          if (e.getKey() == 0) {
            return true;
          }
          return false;
        })
        .mapToLong(Map.Entry::getValue).sum();
      if (other > 0) {
        pageSums.put(p,other);
      }
      return v;
    } catch (Exception ex) {
      String name = p.getName();
      info(STRINGS[2] + name);
      error(Log.stackTrace(ex));
    } finally {
      // Runs on both success and failure, so every acquire is matched by a release.
      p.release(true);
    }
    return new HashMap<>();
  }

  public static void setGuard(int[] value) {
    guard = value;
  }

  public static int[] getGuard() {
    return guard;
  }
}
