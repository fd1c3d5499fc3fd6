package license;

/**
 * Version of the program.
 */
public class MySurvey_versionInfo
{
	/** The version of the manifest of the program, empty when it runs from its classes */
	public static String getMySurveyVersion()
	{
		String version = MySurvey_versionInfo.class.getPackage().getImplementationVersion();
		return version != null ? version : "";
	}
}
