package unnamed;

/**
 * The states a worker of the program passes.
 */
public enum ComponentState {
	INITIALIZED
}
