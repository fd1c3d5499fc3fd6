package app.opencl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jogamp.opencl.CLBuffer;

/** A buffer of the OpenCL device with its host copy. */
public class DeviceBuffer<B extends Buffer>
{
	final CLBuffer<? extends Buffer> buffer;

	DeviceBuffer(CLBuffer<? extends Buffer> buffer)
	{
		this.buffer = buffer;
	}

	/** @return the host copy of the buffer. */
	@SuppressWarnings("unchecked")
	public B getBuffer()
	{
		return (B) buffer.getBuffer();
	}

	/** @return the size of the buffer in bytes. */
	public long getSize()
	{
		return buffer.getCLSize();
	}

	/** Copies the values into the host copy, from its start. */
	public void putInts(int[] values)
	{
		IntBuffer ints = (IntBuffer) buffer.getBuffer();
		ints.clear();
		ints.put(values, 0, Math.min(values.length, ints.capacity())).rewind();
	}

	/** Copies the values into the host copy, from its start. */
	public void putFloats(float[] values)
	{
		FloatBuffer floats = (FloatBuffer) buffer.getBuffer();
		floats.clear();
		floats.put(values, 0, Math.min(values.length, floats.capacity())).rewind();
	}
}
