/*
 * A double rotation quaternion; it adds nothing to Quat4d beyond a serial version.
 */
package geometry;

import org.jogamp.vecmath.Quat4d;

/** Rotation quaternion. */
public class Quat extends Quat4d {

	private static final long serialVersionUID = 1L;
}
