package unnamed;

/** The answer a validation request has had, as the status text of a share names it. */
public enum RequestState {
	Pending, Validated, Refused
}
