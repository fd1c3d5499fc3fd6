package core;

/** The settings of the OpenCL image processing: one for the program. */
public class AppSettings
{
	private static final AppSettings INSTANCE = new AppSettings();

	public static AppSettings getInstance()
	{
		return INSTANCE;
	}
}
