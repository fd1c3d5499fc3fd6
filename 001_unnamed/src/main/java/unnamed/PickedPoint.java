package unnamed;

import geometry.Point32;

/** A position picked by hand on a scan's image, rather than computed. */
public class PickedPoint extends Point32 {

	private static final long serialVersionUID = 1L;
}
