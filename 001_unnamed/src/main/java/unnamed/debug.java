package unnamed;

/** The debug settings of the scene load, read as system properties by their names. */
public enum debug {
	/** Whether a scene whose root holds one node only is read from that node down. */
	PULL_UP_ONLY_CHILD
}
