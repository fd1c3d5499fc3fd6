package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

/** The axes of a schedule activity's animation: the moves along x, y, z and the turns about them. */
public class Notes {
	public final Offsets x = new Offsets();
	public final Offsets y = new Offsets();
	public final Offsets z = new Offsets();
	public final Offsets rx = new Offsets();
	public final Offsets ry = new Offsets();
	public final Offsets rz = new Offsets();

	private Offsets[] all() {
		return new Offsets[] { x, y, z, rx, ry, rz };
	}

	public void writeLegacy(DataOutputStream writer, String target, boolean export, Path path) throws IOException {
		write(writer, target, export, path);
	}

	/** Writes each axis: its name, flags and values. */
	public void write(DataOutputStream writer, String target, boolean export, Path path) throws IOException {
		for (Offsets o : all()) {
			writer.writeUTF(Objects.toString(o.name, ""));
			writer.writeBoolean(o.active);
			writer.writeBoolean(o.offsetEnabled);
			writer.writeFloat(o.x);
			writer.writeFloat(o.y);
			writer.writeFloat(o.z);
		}
	}

	/** Reads what {@link #write} wrote. */
	public void read(DataInputStream reader, String format) throws IOException {
		for (Offsets o : all())
			o.set(reader.readUTF(), reader.readBoolean(), reader.readBoolean(), reader.readFloat(), reader.readFloat(),
					reader.readFloat());
	}
}
