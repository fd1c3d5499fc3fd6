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
import java.util.stream.Stream;

// 하나의 인스턴스를 main() 함수에서 생성하여 메인 실행문은 파일명을 main의 인자로 전달하는 것으로 시작한다.
public class SampleAnalyzer {
    private static final String DEFAULT_LABEL;

    private static final String[] STRINGS;

    // 암호화된 문자열 테이블을 풀어 STRINGS 에 채운다
    static {
        String[] decoded = new String[35];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0013';
        int position = -1;
        int key = 72;
        boolean lastPart = false;
        while (true) {
            position++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0004';
            position = -1;
            key = 98;
        }
        STRINGS = decoded;
        DEFAULT_LABEL = STRINGS[29];
    }

    private SampleIndex index;
    /**
     * 몇 개 이상 되어야 집중적이라고 판단할지 한계 설정 값
     */
    private short threshold;
    /**
     * 키별로 한계 값을 넘는(또는 0인) 지점의 합계
     */
    private Map<PointKey, Long> sampleTotals;
    /**
     * 전체 키의 개수
     */
    private int sampleCount;
    private Logger logger;
    /**
     * 분석결과를 저장할 파일 경로
     */
    private Path outputPath;

    public SampleAnalyzer(final Path p) {
        this.sampleTotals = Collections.synchronizedMap(new HashMap<>());
        removeHandlers(Logger.getLogger(""));
        this.logger = Logger.getLogger(STRINGS[15]);
        removeHandlers(this.logger);

        final var isDirectoryPath = p.toFile().isDirectory();
        if (isDirectoryPath==false) {
            info(p + STRINGS[34]);
        }

        final var name = findProjectName(p);
        this.outputPath = getJarDirectory().resolve(name + STRINGS[18]).toAbsolutePath();
        {
            final var consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.FINEST);
            final var lineSeparator = BuildConfig.useLineFeed() ? "\n" : "\r";
            consoleHandler.setFormatter(new ConsoleFormatter(this, lineSeparator));
            this.logger.addHandler(consoleHandler);
            this.logger.setLevel(Level.FINEST);
            info(STRINGS[30], this.outputPath);
        }
        FileHandler fileHandler;
        try {
            fileHandler = new FileHandler(this.outputPath.toString());
            fileHandler.setLevel(Level.FINE);
            fileHandler.setFormatter(new FileFormatter(this));
            this.logger.addHandler(fileHandler);
        } catch (SecurityException | IOException e11) {
            warn(STRINGS[25]);
            warn(AppLog.stackTrace(e11));
        }

        if (isDirectoryPath) {
            final var loader = new IndexLoader<>(SampleIndex.class, p);
            SampleIndex index = null;
            try {
                index = loader.load();
            } catch (final Exception e) {
                warn(STRINGS[1]);
                warn(AppLog.stackTrace(e));
            }
            // 점수 매길 임계 값
            final short threshold = loader.config.threshold;
            if (index != null && threshold <= 0) {
                warn(STRINGS[19] + p + STRINGS[32]);
                return;
            } else {
                this.threshold = threshold;
                this.index = index;
            }
        }
    }

    private void removeHandlers(final Logger l) {
        Handler[] handlers = l.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            l.removeHandler(handlers[i]);
        }
    }

    /**
     * If the location of the executed jar cannot be resolved, the path from a system property is used.
     *
     * @return A path to the folder containing the executed jar file
     */
    private Path getJarDirectory() {
        try {
            return Paths.get(SampleAnalyzer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        } catch (final URISyntaxException e) {
            return Paths.get(System.getProperty(STRINGS[20]));
        }
    }

    private static String findProjectName(final Path p) {
        String name;
        var path = p;
        do {
            name = path.getFileName().toString();
            path = path.getParent();
        } while (STRINGS[27].equals(name) || STRINGS[33].equals(name) || name.equals(STRINGS[5]));

        return name;
    }

    void warn(final String message, final Object... params) {
        this.logger.log(Level.WARNING, message, params);
    }
    void error(final String message, final Object... params) {
        this.logger.log(Level.SEVERE, message, params);
    }
    void trace(final String message, final Object... params) {
        this.logger.log(Level.FINEST, message, params);
    }
    void info(final String message, final Object... params) {
        this.logger.log(Level.INFO, message, params);
    }

    public static void main(final String ...params) {
        String inputPath = STRINGS[4];
        if (params.length == 1) {
            inputPath = params[0];
        }
        final var p = Paths.get(inputPath);
        final var samplizer = new SampleAnalyzer(p);
        try {
            if (samplizer.hasIndex()) {
                final var st = System.currentTimeMillis();
                final var resultMap = samplizer.buildHistogram((current, total) -> {
                    if (current < total && current % 100 != 0) {
                        return;
                    }
                    samplizer.trace(STRINGS[12], 100d * current / total, current, total);
                });
                samplizer.info(STRINGS[11], samplizer.getRecordCount(), AppLog.elapsedSince(st));
                samplizer.info(STRINGS[22], resultMap.size());
                if (resultMap.size() != samplizer.threshold) {
                    samplizer.info(STRINGS[8] + samplizer.threshold);
                }
                if (resultMap.containsKey(0)) {
                    samplizer.info(STRINGS[13] + resultMap.get(0) + STRINGS[6]);
                }
                resultMap.entrySet().stream()
                        .sorted(Comparator.comparing(Map.Entry::getKey))
                        .map(SampleAnalyzer::format)
                        .forEach(samplizer::info);

                final var sampleMap = samplizer.sampleTotals;
                if (sampleMap.isEmpty() == false) {
                    samplizer.info(STRINGS[3] + sampleMap.size() + STRINGS[23] + samplizer.sampleCount);
                    samplizer.info(sampleMap.entrySet().stream()
                            .map(e -> e.getKey().getName() + "" + e.getValue())
                            .collect(Collectors.joining(STRINGS[31], STRINGS[14], STRINGS[9]))
                    );
                }
                final var stats = samplizer.computeStats();

                samplizer.info(STRINGS[7], stats[0]);
                samplizer.info(STRINGS[16], stats[1]);
                samplizer.info(STRINGS[17], stats[2]);
                samplizer.info(STRINGS[26]);
            } else {
                samplizer.warn(STRINGS[28]);
            }
        } catch (final Exception e) {
            samplizer.warn(STRINGS[21]);
            samplizer.warn(AppLog.stackTrace(e));
        }
        samplizer.info(STRINGS[10], samplizer.outputPath.toString());
        samplizer.closeHandlers();
        ConsoleReader.readLine(System.in, STRINGS[2]);
    }

    private void closeHandlers() {
        Handler[] handlers = this.logger.getHandlers();

        for (int i = 0; i < handlers.length; i++) {
            final var handler = handlers[i];
            this.logger.removeHandler(handler);
            handler.close();
        }
    }

    /**
     * 인덱스가 null이 아닌 경우
     */
    private boolean hasIndex() {
        return this.index != null;
    }

    private long getRecordCount() {
        return this.index.keyStore().recordCount();
    }

    private static String format(final Map.Entry<Integer, Long> e) {
        return MessageFormat.format(STRINGS[24], e.getKey(), e.getValue());
    }

    /**
     * 중간값, 평균, 상위 절반의 평균
     */
    private long[] computeStats() {
        final var count = (int) this.index.size();
        final var values = new long[count];
        final var i = new AtomicInteger();
        final var sum = new AtomicLong(0L);

        this.index.keyStore().forEachKey(key -> {
            final var v = key.getCount();
            values[i.getAndIncrement()] = v;
            sum.addAndGet(v);
            return true;
        });
        Arrays.sort(values);
        return new long[]
        { values[count / 2]
                , (long) LongStream.of(values)
                        .average().orElse(0d)
                , (long) LongStream.of(Arrays.copyOfRange(values, count / 2, count))
                        .average().orElse(0d)
        };
    }

    private Map<Integer, Long> buildHistogram(final ProgressListener2 listener) {
        final var totalKeys = (int) this.index.keyStore().keyCount();
        final List<PointKey> keys = new ArrayList<>(totalKeys);
        this.index.keyStore().forEachKey(item -> {
            keys.add(item);
            return true;
        });
        this.sampleCount = keys.size();

        final var progressID = new AtomicInteger(0);
        final BiConsumer<Map<Integer, Long>, Map<Integer, Long>> accumulator = (total, current) -> {
            current.forEach((k, v) -> {
                total.merge(k, v, Long::sum);
            }
            );
        };
        return keys.parallelStream()
                .map(SampleAnalyzer.this::countByKind)
                .map(part -> {
                    listener.onProgress(progressID.incrementAndGet(), totalKeys);
                    return part;
                })
                .collect(HashMap<Integer, Long>::new, accumulator, accumulator);
    }

    private Map<Integer, Long> countByKind(final PointKey key) {
        try {
            key.open();
            final Stream<SamplePoint> samples = key.samples(1, false);
            final var groups = samples
                    .collect(Collectors.groupingBy(
                            SamplePoint::getKind
                            , Collectors.counting()));

            final var total = groups.entrySet().stream()
                    .filter(e -> e.getKey() > this.threshold || e.getKey() == 0)
                    .mapToLong(Map.Entry::getValue)
                    .sum();
            if (total > 0) {
                this.sampleTotals.put(key, total);
            }
            return groups;
        } catch (final Exception e) {
            info(STRINGS[0] + key.getName());
            error(AppLog.stackTrace(e));
        } finally {
            key.close(true);
        }
        return new HashMap<>();
    }
}
