package unnamed;

/** Whether a detection step still runs or how it ended. */
public enum Status
{
	ONGOING, DONE_SUCCESS, DONE_FAIL, PENDING
}
