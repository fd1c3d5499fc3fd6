package core;

/** The demonstration that the OpenCL image processing runs, if any. */
public enum DemoType
{
	DISABLED, DEMO_PATCH, DEMO_HQ_FLATTEN, VIRTUAL, AUGMENT;

	/** @return the name as the user reads it, e.g. "Demo patch" */
	public String getDisplayName()
	{
		String words = name().replace('_', ' ').toLowerCase();
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}
}
