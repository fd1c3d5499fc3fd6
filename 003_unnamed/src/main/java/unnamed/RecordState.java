package unnamed;

/** The steps of a recording in the record dialog. */
public enum RecordState {
	READY, RECORDING, PAUSED, FINALIZING, REINITIALIZING
}
