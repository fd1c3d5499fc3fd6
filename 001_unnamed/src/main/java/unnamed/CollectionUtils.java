package unnamed;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.io.function.IOConsumer;

/**
 * Small helpers on texts, numbers, arrays and collections. "Empty" means null, or a text, array,
 * collection or map with nothing in it.
 */
public final class CollectionUtils {

    private static final Map<Integer, DecimalFormat> FORMATS = new ConcurrentHashMap<>();

    private CollectionUtils() {
    }

    /** @return the elements of the first array, then those of the second, in an array of the first's type */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNullOrEmpty(Object value) { return isEmpty(value); }

    public static boolean isEmptyArray(Object[] values) { return isEmpty(values); }

    public static boolean hasElements(Object values) { return !isEmpty(values); }

    /** The icon of the resource at the path, or null. */
    public static javax.swing.ImageIcon loadIcon(String path) {
        java.net.URL url = path == null ? null : CollectionUtils.class.getResource(path);
        return url == null ? null : new javax.swing.ImageIcon(url);
    }

    /** Null, or a value whose text is empty (an empty path too). */
    public static boolean isMissing(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /** Null, or a value whose text is empty, or only blanks when {@code blank}. */
    public static boolean isMissing(Object value, boolean blank) {
        return value == null || (blank ? value.toString().isBlank() : value.toString().isEmpty());
    }

    public static boolean isUnset(Object value) { return isMissing(value); }

    public static boolean isAbsent(Object value) { return isMissing(value); }

    public static boolean isNull(Object value) { return value == null; }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().isBlank();
    }

    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    public static boolean areEqual(Object a, Object b) { return Objects.equals(a, b); }

    public static boolean equalValues(Object a, Object b) { return Objects.equals(a, b); }

    public static Object defaultIfNull(Object value, Object defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** True when {@code text} equals {@code pattern}, ignoring case when {@code ignoreCase}. */
    public static boolean matches(String text, String pattern, boolean ignoreCase) {
        return text != null && (ignoreCase ? text.equalsIgnoreCase(pattern) : text.equals(pattern));
    }

    @SafeVarargs
    public static <T> List<T> asList(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... values) { return asList(values); }

    /** The results of {@code function} on each value, leaving out null results when {@code skipNull}. */
    public static <T, R> List<R> map(Collection<? extends T> values, Function<? super T, ? extends R> function, boolean skipNull) {
        List<R> results = new ArrayList<>();
        for (T value : values) {
            R result = function.apply(value);
            if (result != null || !skipNull) {
                results.add(result);
            }
        }
        return results;
    }

    public static <T, R> List<R> mapAll(Collection<? extends T> values, Function<? super T, ? extends R> function, boolean skipNull) {
        return map(values, function, skipNull);
    }

    /** {@code consumer} as a plain consumer that throws its {@link IOException} unchecked. */
    public static <T> Consumer<T> rethrowConsumer(IOConsumer<T> consumer) {
        return value -> {
            try {
                consumer.accept(value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    /** The items of an array or collection, or the value itself, as text joined by {@code separator}. */
    public static String join(Object values, String separator) {
        List<String> texts = new ArrayList<>();
        if (values != null && values.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(values); i++) {
                texts.add(String.valueOf(Array.get(values, i)));
            }
        } else if (values instanceof Iterable) {
            ((Iterable<?>) values).forEach(value -> texts.add(String.valueOf(value)));
        } else {
            texts.add(String.valueOf(values));
        }
        return String.join(separator, texts);
    }

    public static String join(String separator, Object[] values) { return join(values, separator); }

    public static <E extends Enum<E>> E parseEnum(Class<E> type, String name) {
        return Enum.valueOf(type, name);
    }

    /** The constant of {@code type} named {@code name}, or {@code defaultValue} when there is none. */
    public static <E extends Enum<E>> E parseEnum(Class<E> type, String name, E defaultValue) {
        try {
            return name == null ? defaultValue : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text) {
        return Double.parseDouble(text.trim());
    }

    public static String format(String pattern, Object... args) {
        return String.format(pattern, args);
    }

    /** The number with at most three decimals. */
    public static String format(double value) { return format(value, 3, 0); }

    /** The number with {@code minDecimals} to {@code maxDecimals} decimals and a point as separator. */
    public static String format(double value, int maxDecimals, int minDecimals) {
        DecimalFormat format = FORMATS.computeIfAbsent(maxDecimals * 100 + minDecimals, key -> {
            DecimalFormat created = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
            created.setMaximumFractionDigits(maxDecimals);
            created.setMinimumFractionDigits(minDecimals);
            return created;
        });
        synchronized (format) {
            return format.format(value);
        }
    }

    public static String formatDouble(double value, int decimals) { return format(value, decimals, decimals); }

    public static String formatDecimal(double value, int decimals) { return formatDouble(value, decimals); }

    public static String formatFloat(float value) { return format(value); }

    /** Forgets the number formats made so far. */
    public static void clearCache() {
        FORMATS.clear();
    }

    /** The value rounded to two decimals. */
    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A byte count in B, KB, MB, GB or TB. */
    public static String formatBytes(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return format(value, unit == 0 ? 0 : 1, 0) + " " + units[unit];
    }

    public static String formatMemory(long bytes) { return formatBytes(bytes); }

    /** Appends the value right-aligned in {@code width} characters, or left-aligned when {@code left}. */
    public static void appendPadded(double value, int width, StringBuilder line, boolean left) {
        String text = format(value);
        String padding = " ".repeat(Math.max(0, width - text.length()));
        line.append(left ? text + padding : padding + text);
    }

    /** The text without leading and trailing blanks and without control characters. */
    public static String clean(String text) {
        return text == null ? "" : text.replaceAll("\\p{Cntrl}", "").trim();
    }

    /** The text with its blanks and line breaks each made one space. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    public static String sanitize(String text) {
        return AppPaths2.sanitize(text);
    }

    /** True for a hidden file, which the program leaves alone. */
    public static boolean isExcluded(File file) {
        return file.isHidden() || file.getName().startsWith(".");
    }

    /** The color as #rrggbb. */
    public static String colorToString(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /** Makes {@code dir} and, with {@code create}, the empty file {@code name} in it; returns that file. */
    public static Path ensureFile(Path dir, String name, boolean create) {
        Path file = dir.resolve(name);
        try {
            Files.createDirectories(dir);
            if (create && !Files.exists(file)) {
                Files.createFile(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }
}
