package unnamed;

import java.util.Locale;

/**
 * The products a licence can be for: the program, a project, the administration.
 */
public enum Product {
	MYSURVEYAPPLICATION, MYSURVEYPROJECT, MYSURVEYADMIN;

	/**
	 * @return the base name of the product's licence files
	 */
	public String getDirName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
