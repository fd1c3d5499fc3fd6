package app.stitch;

import org.jogamp.vecmath.Quat4d;
import org.jogamp.vecmath.Vector3d;

import geometry.Transform;

/**
 * A relative pose found by matching an image against the reference images: the placement, the reference image it
 * matched ({@link #index()}), the number of matched features that agree with it and the share that did not.
 */
public class PairMatch {

	private final Transform transform;
	private int index = -1;
	private int count;
	double error;

	public PairMatch(Transform transform) {
		this.transform = transform;
	}

	public Transform transform() {
		return transform;
	}

	public int index() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int count() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** Whether at least {@code minCount} features agree, and no more than {@code maxError} of them do not (negative: any share). */
	public boolean check(int minCount, double maxError) {
		return count >= minCount && (maxError < 0 || error <= maxError);
	}

	public String describe() {
		return index + " (" + count + "): " + transform;
	}

	/** @return the placement halfway between the two: their mean translation and scale, and the rotation halfway between theirs */
	public static Transform combine(Transform a, Transform b) {
		Quat4d qa = new Quat4d(), qb = new Quat4d();
		a.get(qa);
		b.get(qb);
		qa.interpolate(qb, 0.5);
		Vector3d ta = new Vector3d(), tb = new Vector3d();
		a.get(ta);
		b.get(tb);
		ta.interpolate(tb, 0.5);
		return new Transform(new org.jogamp.vecmath.Matrix4d(qa, ta, (a.getScale() + b.getScale()) / 2));
	}
}
