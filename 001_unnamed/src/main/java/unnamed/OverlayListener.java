package unnamed;

/** Told when the marker shown over an image is placed or moved. */
@FunctionalInterface
public interface OverlayListener {

	void overlayChanged(Marker2 marker);
}
