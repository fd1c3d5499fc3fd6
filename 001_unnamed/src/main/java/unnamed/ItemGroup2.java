package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import geometry.Point32;
import geometry.Rotation;
import geometry.Transform;
import geometry.Vector3;
import geometry.Vector32;

/** A named layer or route of a session: its atoms (offsets or waypoints) in order. */
public class ItemGroup2 {

	private static int count;
	private final int id = ++count;
	private String name;
	private double origin;
	private final List<Atom> atoms = new ArrayList<>();
	private boolean modified;

	public ItemGroup2(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		modified = true;
	}

	/** Adds an offset atom: a translation with an angle about the named axis, a duration and a comment. */
	public Atom addAtom(int index, Vector32 translation, float angle, String axis, long duration, String comment) {
		Atom atom = new Atom(index, new Vector3(translation), angle, axis, Atom.toOrientation(axis), null, duration, comment);
		atoms.add(atom);
		modified = true;
		return atom;
	}

	public List<Atom> getAtoms() {
		return atoms;
	}

	public Atom addWaypoint(int id, Vector3 location, float angle, Rotation orientation, Point32 placement, long duration,
			String remark) {
		Atom atom = new Atom(id, location, angle, null, orientation, placement, duration, remark);
		atoms.add(atom);
		modified = true;
		return atom;
	}

	public List<Atom> getWaypoints() {
		return atoms;
	}

	/** The atoms as the waypoint table reads them, row by row. */
	public final List<Atom> atomList = atoms;

	public void removeAtom(Atom atom) {
		atoms.remove(atom);
		modified = true;
	}

	/**
	 * Writes the group as text into {@code out}: the {@code header} and {@code version} lines when given, the
	 * group's name, then one tab-separated line per atom (id, x, y, z, angle, type, duration, remark).
	 */
	public void writeTo(OutputSink out, String header, String version, Object parent, boolean nested, Object filter) {
		if (header != null)
			out.println(header);
		if (version != null)
			out.println(version);
		out.println(name);
		for (Atom a : atoms) {
			Vector3 p = a.getLocation();
			out.println(a.getId() + "\t" + p.x + "\t" + p.y + "\t" + p.z + "\t" + a.getAngle() + "\t" + a.getType() + "\t"
					+ a.getDuration() + "\t" + a.getRemark());
		}
		out.flush();
	}

	/** Makes the edits part of the saved session. */
	public void commit() {
		modified = false;
	}

	public int getId() {
		return id;
	}

	/** @return the atoms, the keys of the group's motion */
	public List<Atom> getKeys() {
		return atoms;
	}

	/** @return the time the atoms take one after the other, in milliseconds */
	public long getDuration() {
		long duration = 0;
		for (Atom a : atoms)
			duration += a.getDuration();
		return duration;
	}

	/** @return how far the last {@link #getTransform} went through the motion, from 0 to 1 */
	public double getOrigin() {
		return origin;
	}

	/** Takes the motion back to its beginning. */
	public void reset() {
		origin = 0;
	}

	/**
	 * The placement the motion gives at {@code time} when it began at {@code start} (milliseconds): the atoms' offsets
	 * one after the other, the current one in part; {@code flags[0]} tells whether the motion is over.
	 */
	public Transform getTransform(long start, long time, boolean[] flags) {
		long duration = getDuration(), elapsed = Math.max(0, time - start);
		origin = duration > 0 ? Math.min(1.0, (double) elapsed / duration) : 1.0;
		if (flags != null && flags.length > 0)
			flags[0] = elapsed >= duration;
		for (int i = 0; i < atoms.size(); i++) {
			long d = atoms.get(i).getDuration();
			if (elapsed < d)
				return getTransformAt(i, (float) elapsed / d);
			elapsed -= d;
		}
		return getLastTransform();
	}

	/**
	 * The placement after the atoms before {@code index} and the part {@code fraction} of the atom at {@code index}: their
	 * moves added, their turns (in radians, about the axis the atom's type names: x, y, else z) one after the other.
	 */
	public Transform getTransformAt(int index, float fraction) {
		Transform placement = MatrixFactory.compose();
		Vector3 move = new Vector3();
		for (int i = 0; i <= index && i < atoms.size(); i++) {
			Atom a = atoms.get(i);
			double part = i < index ? 1 : fraction;
			move.scaleAdd(part, a.getLocation(), move);
			String axis = Objects.toString(a.getType(), "").toLowerCase();
			Transform turn = new Transform();
			if (axis.contains("x"))
				turn.rotX(a.getAngle() * part);
			else if (axis.contains("y"))
				turn.rotY(a.getAngle() * part);
			else
				turn.rotZ(a.getAngle() * part);
			placement.mul(turn);
		}
		placement.setTranslation(move);
		return placement;
	}

	public Transform getLastTransform() {
		return getTransformAt(atoms.size() - 1, 1f);
	}

	/** Writes the group: its name, then each atom's id, location, angle, type, duration and remark. */
	public void write(DataOutputStream out, String target, boolean export, Path path) throws IOException {
		out.writeUTF(name);
		out.writeInt(atoms.size());
		for (Atom a : atoms) {
			out.writeInt(a.getId());
			out.writeDouble(a.getLocation().x);
			out.writeDouble(a.getLocation().y);
			out.writeDouble(a.getLocation().z);
			out.writeFloat(a.getAngle());
			out.writeUTF(Objects.toString(a.getType(), ""));
			out.writeLong(a.getDuration());
			out.writeUTF(Objects.toString(a.getRemark(), ""));
		}
	}
}
