package unnamed;

import geometry.Point32;

/** A point of space taken as a scan point: a sampled or picked position, with no colour, flags or scan. */
public class Probe extends Entry {

	public Probe(Point32 position) {
		super((float) position.x, (float) position.y, (float) position.z, 0, 0, 0, -1);
	}
}
