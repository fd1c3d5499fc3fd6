package unnamed;

/** How a camera sequence stands: at its fixed position, or carried by the camera. */
public enum SequenceMode {
	Sequenceur_Fixe, Sequenceur_Camera
}
