package core;

/** The demonstration that the OpenCL image processing runs, if any. */
public enum DemoType
{
	DISABLED, DEMO_PATCH, DEMO_HQ_FLATTEN, VIRTUAL, AUGMENT
}
