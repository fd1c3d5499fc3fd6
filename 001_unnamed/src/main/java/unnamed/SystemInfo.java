package unnamed;

/** Process-wide status flag of the dialogs; 0 until it is set. */
final class SystemInfo
{
	static int status;

	static int getStatus()
	{
		return status;
	}
}
