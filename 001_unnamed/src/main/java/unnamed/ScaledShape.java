package unnamed;

import geometry.Transform;

import org.jogamp.vecmath.Tuple3d;

/**
 * The area that a GPU projection stage renders (the kernel of a {@link KernelLaunch}): the whole sphere around an
 * eye.
 */
public class ScaledShape extends Projection {

	public ScaledShape(Tuple3d eye, Transform orientation, double scale) {
		super(eye, orientation);
	}
}
