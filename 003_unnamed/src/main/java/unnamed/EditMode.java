package unnamed;

/**
 * Whether a shared document needs a validation: none, one the user may ask for, or a mandatory one.
 */
public enum EditMode {
	DEFAULT, VALIDATION, MANDATORYVALIDATION
}
