/*
 * Checks a ReportContext on construction, writing to the ExportContext log, and records the
 * report's names together with a validity flag. validate logs an info line naming the report
 * source, then logs an error and marks the report invalid when the names are empty or contain
 * null, or when their number differs from report.getCount(). The items, warnings and errors lists
 * start empty and nothing here adds to them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SourceEntry {
	/** True when the report passed validation and at least two names were read. */
	public final boolean valid;
	final ExportContext context;
	
	public final List<AudioSettings> items;
	public final List<String> warnings;
	/** Names read from the report. */
	public final List<String> names;
	public final List<String> errors;
	/**
	 * Filled once by the static block below; entries 0 to 3 are read by validate.
	 */
	private static final String[] messages;

	static {
		// decodes the message strings
		String[] strings = new String[4];
		int count = 0;
		String source = "";
		int length = source.length();
		int segmentLength = 29;
		int position = -1;
		int seed = 125;
		boolean secondPart = false;
		while (true) {
			position++;
			if (source.isEmpty()) break;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 98;
						break;
					case 1:
						key = 126;
						break;
					case 2:
						key = 71;
						break;
					case 3:
						key = 105;
						break;
					case 4:
						key = 53;
						break;
					case 5:
						key = 10;
						break;
					default:
						key = 32;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < length) {
				segmentLength = source.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			source = "";
			length = source.length();
			segmentLength = 32;
			position = -1;
			seed = 12;
		}
		messages = strings;
	}
	
	/** Validates the report and collects its names. */
	public SourceEntry(final ExportContext context, final ReportContext report) {
		this.context = context;
		this.items = (List<AudioSettings>)new ArrayList();
		this.warnings = new ArrayList<String>();
		this.names = new ArrayList<String>();
		this.errors = new ArrayList<String>();
		// validate reads the report directly, and the names are copied even when it finds
		// problems.
		final boolean invalid = this.validate(report);
		this.names.addAll(report.getNames());
		// Example: three non-null names matching the count gives true; a single valid name gives
		// false even though validate passed.
		this.valid = (!invalid && this.names.size() >= 2);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when no names were read; valid being true guarantees at
	 * least two.
	 */
	public String getFirstName() {
		return this.names.get(0);
	}
	
	private boolean validate(final ReportContext report) {
		boolean invalid = false;
		final StringBuilder sb = new StringBuilder(new Messages(SourceEntry.messages[1]).toString());
		final Diagnostics[] diagnostics = ThemeRegistry.getDiagnostics();
		sb.append(SourceEntry.messages[3]).append(report.getSource().toString());
		this.context.log.add(LogLevel.INFO.getValue(), sb.toString());
		final Diagnostics[] checkedDiagnostics = diagnostics;
		final List<String> reportNames = report.getNames();
		// When diagnostics exist it goes on to the count check, so both errors can be logged;
		// without them it returns after this one.
		if (reportNames.isEmpty() || reportNames.contains(null)) {
			this.context.log.add(LogLevel.ERROR.getValue(), new Messages(SourceEntry.messages[2]).toString());
			invalid = true;
			if (checkedDiagnostics == null) {
				return invalid;
			}
		}
		if (reportNames.size() != report.getCount()) {
			this.context.log.add(LogLevel.ERROR.getValue(), new Messages(SourceEntry.messages[0]).toString());
			invalid = true;
		}
		return invalid;
	}
}
