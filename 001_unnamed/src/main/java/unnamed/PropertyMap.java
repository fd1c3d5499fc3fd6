package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Named values in the order they were put: settings, parameters and table rows. Values keep their type;
 * the typed getters also read a value given as text, and fall back to a default when the key is absent.
 */
public class PropertyMap extends LinkedHashMap<Object, Object> {

    private static final long serialVersionUID = 1L;

    private final Map<Object, Object> seconds = new java.util.HashMap<>();

    /** Puts the first value under the key, and keeps the second beside it ({@link #getSecond}). */
    public void putPair(Object key, Object first, Object second) {
        put(key, first);
        seconds.put(key, second);
    }

    public Object getSecond(Object key) {
        return seconds.get(key);
    }

    public boolean has(Object key) {
        return containsKey(key);
    }

    public boolean contains(Object key) {
        return containsKey(key);
    }

    public void set(Object key, Object value) {
        put(key, value);
    }

    private final Map<Object, Boolean> editable = new java.util.HashMap<>();

    /** Puts the value and whether it may be edited (for the fields of a panel). */
    public void put(Object key, Object value, boolean bEditable) {
        put(key, value);
        editable.put(key, bEditable);
    }

    public boolean isEditable(Object key) {
        return containsKey(key) && Boolean.TRUE.equals(editable.get(key));
    }

    /** Ends the editing of the values: none stays editable. */
    public void flush() {
        editable.clear();
    }

    public Object getValue(Object key) {
        return get(key);
    }

    public Object lookup(Object key) {
        return get(key);
    }

    public String getString(Object key) {
        return getString(key, null);
    }

    public String getString(Object key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value.toString();
    }

    /** The value of {@code key} as text, or {@code defaultValue}: the text form of {@link #getOrDefault(Object, Object)}. */
    public String getOrDefault(Object key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public boolean getBoolean(Object key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : value == null ? defaultValue : Boolean.parseBoolean(value.toString().trim());
    }

    public int getInt(Object key, int defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : value == null ? defaultValue : Integer.parseInt(value.toString().trim());
    }

    public float getFloat(Object key, float defaultValue) {
        return (float) getDouble(key, defaultValue);
    }

    public double getDouble(Object key, double defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : value == null ? defaultValue : Double.parseDouble(value.toString().trim());
    }

    /** The value when it is of {@code type}, else {@code defaultValue}. */
    public <T> T getAs(Object key, Class<T> type, T defaultValue) {
        Object value = get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /** The items of {@code type} in the collection stored under {@code key}, or the value itself when it is one. */
    public <T> List<T> getList(Object key, Class<T> type) {
        Object value = get(key);
        List<T> list = new ArrayList<>();
        Collection<?> items = value instanceof Collection ? (Collection<?>) value : value == null ? List.of() : List.of(value);
        for (Object item : items) {
            if (type.isInstance(item)) {
                list.add(type.cast(item));
            }
        }
        return list;
    }

    /** The entries, typed as the caller reads them. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <K, V> Set<Map.Entry<K, V>> entries() {
        return (Set) entrySet();
    }

    public Set<Object> keys() {
        return keySet();
    }

    /** The key put in {@code index}-th place. */
    public Object keyAt(int index) {
        return new ArrayList<>(keySet()).get(index);
    }

    /** The entries as text. */
    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        forEach((key, value) -> map.put(String.valueOf(key), value == null ? null : value.toString()));
        return map;
    }

    /** Adds the {@code key=value} lines of {@code text} (properties file syntax). */
    public void load(String text) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        putAll(properties);
    }

    public void addValue(String text) {
        load(text);
    }

    public void add(String text) {
        load(text);
    }
}
