package unnamed;

/** The comment lines that open the exported data and text files: a marker the readers skip, and a dated title. */
public class ReportFooter {

	public static final ReportFooter INSTANCE = new ReportFooter();

	/** The marker each comment line starts with. */
	public String prefix() {
		return "# ";
	}

	/** The pattern with its {@code %s} filled by the date. */
	public String format(String pattern, String date) {
		return String.format(String.valueOf(pattern), date);
	}
}
