package unnamed;

import geometry.Matrix4;
import geometry.Point33;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;

/**
 * A dependency of a schedule activity on another one (its target) while the link is active, from its start to its
 * end time: the activity then moves with the target, offset by the link's start and end offsets when they are
 * enabled, or, when the link is aligned, along the arc from its start point to its end point.
 */
public class Link {

	public Schedule target;
	private String name = "";
	private long start;
	private long end;
	private boolean aligned;
	private boolean absolute;
	private boolean offsetEnabled;
	private final Point33 startPoint = new Point33();
	private final Point33 endPoint = new Point33();
	private double angle;
	private final Matrix4 startOffset = MatrixFactory.identity();
	private final Matrix4 endOffset = MatrixFactory.identity();

	public Link() {
	}

	/** A link of an activity on {@code target}, active from {@code start} to {@code end} (in milliseconds). */
	public Link(String name, Schedule target, long start, long end) {
		this.name = name;
		this.target = target;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	/** @return the activity the link depends on */
	public Schedule getPredecessor() {
		return target;
	}

	public long getStart() {
		return start;
	}

	public long getFinish() {
		return end;
	}

	/** @return the time from the end of the activity depended on to the start of the link */
	public long getLag() {
		return target != null ? start - target.getFinish().getTimeInMillis() : 0;
	}

	/** Whether the link holds at the time, in milliseconds. */
	public boolean isActive(long time) {
		return start <= time && time <= end;
	}

	public boolean isAligned() {
		return aligned;
	}

	public boolean isAbsolute() {
		return absolute;
	}

	public boolean isOffsetEnabled() {
		return offsetEnabled;
	}

	public Point33 getStartPoint() {
		return startPoint;
	}

	public Point33 getEndPoint() {
		return endPoint;
	}

	public double getAngle() {
		return angle;
	}

	public Matrix4 getStartOffset() {
		return startOffset;
	}

	public Matrix4 getEndOffset() {
		return endOffset;
	}

	public void writeLegacy(DataOutputStream writer, String target, boolean export, Path path) throws IOException {
		write(writer, target, export, path);
	}

	/** Writes the link: its name, times, flags, points, angle and offsets. */
	public void write(DataOutputStream writer, String target, boolean export, Path path) throws IOException {
		writer.writeUTF(name);
		writer.writeLong(start);
		writer.writeLong(end);
		writer.writeBoolean(aligned);
		writer.writeBoolean(absolute);
		writer.writeBoolean(offsetEnabled);
		for (Point33 p : new Point33[] { startPoint, endPoint }) {
			writer.writeFloat(p.x);
			writer.writeFloat(p.y);
			writer.writeFloat(p.z);
		}
		writer.writeDouble(angle);
		MatrixFactory.write(startOffset, writer);
		MatrixFactory.write(endOffset, writer);
	}

	/** Reads what {@link #write} wrote. */
	public void read(DataInputStream reader, String format) throws IOException {
		name = reader.readUTF();
		start = reader.readLong();
		end = reader.readLong();
		aligned = reader.readBoolean();
		absolute = reader.readBoolean();
		offsetEnabled = reader.readBoolean();
		for (Point33 p : new Point33[] { startPoint, endPoint })
			p.set(reader.readFloat(), reader.readFloat(), reader.readFloat());
		angle = reader.readDouble();
		startOffset.set(MatrixFactory.read(reader, false));
		endOffset.set(MatrixFactory.read(reader, false));
	}
}
