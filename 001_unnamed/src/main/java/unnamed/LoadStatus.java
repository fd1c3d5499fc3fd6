package unnamed;

/** How the loading or processing of a scan image ended, or the step where it failed. */
public enum LoadStatus {
	UNKNOWN, SUCCESS, SKIPPED, ABORT, EXCEPTION, UNPREPARED, COMPILE_FAILED, CREATE_BUFFERS, DL_BUFFERS,
	OCL_KERNEL_ERROR, MASK, PROJECTION
}
