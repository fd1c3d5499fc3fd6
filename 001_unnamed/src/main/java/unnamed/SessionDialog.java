package unnamed;

import javax.swing.JDialog;

/** A dialog of the running session; its config value is shared by the recording tools. */
class SessionDialog extends JDialog
{
	private static int config;

	static int getConfig()
	{
		return config;
	}

	static int getWaitTime()
	{
		return config;
	}

	static void setConfig(int value)
	{
		config = value;
	}
}
