package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Point32;
import geometry.Rotation;
import geometry.Vector3;
import geometry.Vector32;

/** A named layer or route of a session: its atoms (offsets or waypoints) in order. */
public class ItemGroup2 {

	private String name;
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
}
