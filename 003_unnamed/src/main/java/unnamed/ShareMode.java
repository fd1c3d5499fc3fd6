package unnamed;

/** The part a user plays in sharing: an owner of shares, a validator of other users' shares, or none known. */
public enum ShareMode {
	USER, VALIDATION, UNDEFINED
}
