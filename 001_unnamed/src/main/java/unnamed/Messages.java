package unnamed;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A text shown to the user, named by its key in the resource bundle {@value #BUNDLE} of the current
 * locale, with the arguments its pattern takes. The static methods look a key up directly: the bundle's
 * text when it holds the key, else the key itself; arguments fill the text as a {@link MessageFormat}.
 */
public class Messages {

    public static final String BUNDLE = "messages";
    /** The text with no key: shows nothing. */
    public static final Messages NONE = new Messages(null), DEFAULT = NONE;
    public static final Object[] DEFAULT_ARGS = {};

    private static Locale locale = Locale.getDefault();
    private static ResourceBundle bundle = load(locale);

    private final String key;
    private final Object[] args;

    public Messages(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key == null ? "" : get(key, args);
    }

    private static ResourceBundle load(Locale locale) {
        try {
            return ResourceBundle.getBundle(BUNDLE, locale);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** Loads the bundle of the current locale again. */
    public static void init() {
        setLocale(locale);
    }

    public static synchronized void setLocale(Locale newLocale) {
        locale = newLocale;
        bundle = load(newLocale);
    }

    public static Locale getLocale() {
        return locale;
    }

    public static Locale currentLocale() {
        return locale;
    }

    public static String get(String key, Object... args) {
        ResourceBundle texts = bundle;
        String text = texts != null && key != null && texts.containsKey(key) ? texts.getString(key) : key;
        return text == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    public static String format(String key, Object... args) { return get(key, args); }

    public static String getString(String key, Object... args) { return get(key, args); }

    public static String translate(String key, Object... args) { return get(key, args); }

    public static String localize(String key, Object... args) { return get(key, args); }

    public static String getText(String key, Object... args) { return get(key, args); }
}
