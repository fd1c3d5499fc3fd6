package app;

import unnamed.ConsoleReporter;
import unnamed.ErrorReporter;

/** Settings of the application that its tools read: the small mode, and where they report progress. */
public class AppSettings
{
	private static final AppSettings INSTANCE = new AppSettings();
	private static boolean smallMode;

	public static AppSettings instance()
	{
		return INSTANCE;
	}

	public static void setSmallMode(boolean small)
	{
		smallMode = small;
	}

	/** @return a reporter that shows the progress of a tool under the title. */
	public ErrorReporter createReporter(String title)
	{
		return new ConsoleReporter(true, title);
	}
}
