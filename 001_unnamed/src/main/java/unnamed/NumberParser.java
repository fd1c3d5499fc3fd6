package unnamed;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads numbers and settings from text, and writes values into XML elements. The parse methods with a
 * default give it for a missing or unreadable number.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** The number in {@code text}: an Integer or Long when it is whole, else a Double. */
    public static Number parseNumber(String text) {
        String trimmed = text.trim();
        try {
            long value = Long.parseLong(trimmed);
            return value == (int) value ? (Number) (int) value : (Number) value;
        } catch (NumberFormatException e) {
            return Double.valueOf(trimmed);
        }
    }

    public static Number parse(String text) {
        return parseNumber(text);
    }

    public static boolean isNumber(String text) {
        try {
            parseNumber(text);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static Double parseDouble(String text) {
        return Double.valueOf(text.trim());
    }

    public static Integer parseInteger(String text) {
        return Integer.valueOf(text.trim());
    }

    public static double parse(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static Double parse(String text, Double defaultValue) {
        return isNumber(text) ? parseDouble(text) : defaultValue;
    }

    public static double parseOrDefault(String text, double defaultValue) {
        return parse(text, defaultValue);
    }

    public static int parse(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /** The number in {@code text} brought into [min, max]; min when there is none. */
    public static Double parse(String text, double min, double max) {
        return Math.max(min, Math.min(max, parse(text, min)));
    }

    /** The value as a Boolean: itself, or its text read as true/false. */
    public static Boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(String.valueOf(value).trim());
    }

    /** Adds the settings of {@code file} ({@code key=value} lines, properties file syntax) to {@code settings}. */
    /** Writes the object as JSON to the file; @return whether it wrote it. */
    public static boolean write(Path file, JsonConvertible object) throws IOException {
        javax.json.JsonObjectBuilder root = javax.json.Json.createObjectBuilder();
        if (!object.writeJson(root)) return false;
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, root.build().toString(), StandardCharsets.UTF_8);
        return true;
    }

    public static void readInto(File file, PropertyMap settings) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        settings.putAll(properties);
    }

    /** The {@code key=value} lines of the file at {@code path}, in their order; lines without "=" are skipped. */
    public static Map<String, String> readMap(String path) throws FileNotFoundException {
        Map<String, String> map = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.trim().startsWith("#"))
                    map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    /** The colour of {@code text}: {@code #rrggbb} (or a number Color.decode reads) or {@code r,g,b}. */
    public static Color parseColor(String text) {
        String[] parts = text.trim().split("\\s*,\\s*");
        if (parts.length == 3)
            return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        return Color.decode(text.trim());
    }

    /** Adds the element {@code name} holding {@code value} to {@code parent}. */
    public static Element appendElement(Document doc, Element parent, String name, Object value) {
        Element element = doc.createElement(name);
        element.setTextContent(value == null ? "" : value.toString());
        parent.appendChild(element);
        return element;
    }

    public static Element appendPathElement(Document doc, Element parent, String name, Path path) {
        return appendElement(doc, parent, name, path);
    }
}
