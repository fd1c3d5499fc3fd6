package unnamed;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A settings text to be read as a value of the given type, with ${name} replaced by other settings. */
public class TypedValue<T> {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	private final String text;
	private final Class<T> type;

	public TypedValue(String text, Class<T> type) {
		this.text = text;
		this.type = type;
	}

	/** The value, or empty when the text is blank or is no valid value of the type. */
	public Optional<T> resolve(PropertyMap settings, GlobalConfig project) {
		if (text == null)
			return Optional.empty();
		Matcher m = VARIABLE.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(settings.getString(m.group(1), "")));
		m.appendTail(sb);
		String value = sb.toString().trim();
		if (value.isEmpty())
			return Optional.empty();
		try {
			if (type == Path.class)
				return Optional.of(type.cast(Paths.get(value)));
			return Optional.of(type.cast(value));
		} catch (InvalidPathException | ClassCastException e) {
			return Optional.empty();
		}
	}
}
