package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** A line of an element list: its fields, split at commas or semicolons. */
public class CsvLine {

	private final String text;
	private final String[] fields;

	CsvLine(String text) {
		this.text = text;
		this.fields = text.split("[,;]", -1);
	}

	/**
	 * Reads the lines of the file; a blank line is read as null.
	 *
	 * @return the lines, none when the file can't be read
	 */
	public static List<CsvLine> readAll(Path file) {
		List<CsvLine> lines = new ArrayList<>();
		try {
			for (String text : Files.readAllLines(file, StandardCharsets.UTF_8))
				lines.add(text.isBlank() ? null : new CsvLine(text));
		} catch (IOException e) {
			AppLog.logger.error(AppLog.stackTrace(e));
		}
		return lines;
	}

	public String getText() {
		return text;
	}

	/** @return the field, trimmed; empty when the line has fewer */
	public String getField(int index) {
		return index < fields.length ? fields[index].trim() : "";
	}

	/** @return the category the first field names, in any case; null when it names none */
	public IssueCategory getCategory() {
		for (IssueCategory category : IssueCategory.values())
			if (category.name().equalsIgnoreCase(getField(0)))
				return category;
		return null;
	}
}
