package unnamed;

/** One axis of a placement's animation: whether it moves, whether it is offset, and its x/y/z values. */
public class Offsets {

	public String name;
	public boolean active;
	public boolean offsetEnabled;
	public float x;
	public float y;
	public float z;

	public void set(String name, boolean active, boolean offsetEnabled, float x, float y, float z) {
		this.name = name;
		this.active = active;
		this.offsetEnabled = offsetEnabled;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
