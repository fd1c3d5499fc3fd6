package unnamed;

import geometry.Transform;

import org.jogamp.vecmath.Tuple3d;

/**
 * The area that a GPU projection stage renders (the kernel of a {@link KernelLaunch}): the whole sphere around an
 * eye, each pixel {@code scale} wide.
 */
public class ScaledShape extends Projection {

	private final double scale;

	public ScaledShape(Tuple3d eye, Transform orientation, double scale) {
		super(eye, orientation);
		this.scale = scale;
	}
}
