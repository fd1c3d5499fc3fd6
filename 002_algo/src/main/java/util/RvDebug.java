package util;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Whether the program runs in its development environment.
 */
public class RvDebug
{
	/** Whether the program runs from its compiled classes rather than from its jar */
	public static boolean isDevelopmentEnvironment()
	{
		try
		{
			return Files.isDirectory(Path.of(RvDebug.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
