package unnamed;

/** How the command-line export ended its questions. */
public enum Outcome
{
	OK, INVALID, ABORTED
}
