package unnamed;

/** Why a field of an options form shows its value again: the value changed, or whether it may be edited. */
public enum UpdateReason {
	VALUE, ACCESS
}
