package app.opencl;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLKernel;

/** A kernel of the built program, with its arguments. */
public class Kernel
{
	final CLKernel kernel;
	private final CLCommandQueue queue;

	Kernel(CLKernel kernel, CLCommandQueue queue)
	{
		this.kernel = kernel;
		this.queue = queue;
	}

	/** The next argument put is the first again. */
	public void resetArgs()
	{
		kernel.rewind();
	}

	public Kernel putInt(int value)
	{
		kernel.putArg(value);
		return this;
	}

	public Kernel putBuffer(DeviceBuffer buffer)
	{
		kernel.putArg(buffer.buffer);
		return this;
	}

	public Kernel putArg(DeviceBuffer buffer)
	{
		return putBuffer(buffer);
	}

	public Kernel putFloat(float value)
	{
		kernel.putArg(value);
		return this;
	}

	public void rewind()
	{
		resetArgs();
	}

	/** Waits until the runs queued before have ended. */
	public void flush()
	{
		queue.finish();
	}

	/** Puts a local memory argument of that many bytes. */
	public Kernel putLocalSize(int bytes)
	{
		kernel.putNullArg(bytes);
		return this;
	}

	public void setIntArg(int index, int value)
	{
		kernel.setArg(index, value);
	}

	public void setBufferArg(int index, DeviceBuffer buffer)
	{
		kernel.setArg(index, buffer.buffer);
	}

	/** Runs the kernel over the global range; a local size of 0 leaves it to the device. */
	public void enqueue(int offset, int globalSize, int localSize)
	{
		queue.put1DRangeKernel(kernel, offset, globalSize, localSize);
	}

	/** Runs the kernel; with {@code wait}, until it has ended. */
	public void enqueue(int offset, int globalSize, int localSize, boolean wait)
	{
		enqueue(offset, globalSize, localSize);
		if (wait)
			queue.finish();
	}
}
