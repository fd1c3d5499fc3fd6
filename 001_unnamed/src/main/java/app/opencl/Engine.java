package app.opencl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLPlatform;
import com.jogamp.opencl.CLProgram;

import geometry.Matrix4;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import unnamed.AppLog;

/**
 * The OpenCL engine of the program: the device in use, its command queue, the program built from
 * the kernel sources added (read from the class path), its kernels and buffers.
 */
public class Engine
{
	private static Engine instance;
	private static boolean debug;
	private static boolean dirty;

	private CLContext context;
	private CLDevice device;
	private CLCommandQueue queue;
	private CLProgram program;
	private final List<String> sources = new ArrayList<>();
	private final Set<String> kernelNames = new LinkedHashSet<>();
	private final Map<String, Kernel> kernels = new HashMap<>();
	private final List<CLBuffer<?>> buffers = new ArrayList<>();
	private float viewScale = 1.0f;

	public static synchronized Engine getInstance()
	{
		if (instance == null)
			instance = new Engine();
		return instance;
	}

	public static boolean isDebug()
	{
		return debug;
	}

	/** @return whether the device changed since the program was built. */
	public static boolean isDirty()
	{
		return dirty;
	}

	/** Opens the fastest device of the machine; @return false when there is none. */
	public boolean initialize()
	{
		if (context != null)
			return true;
		try
		{
			return setDevice(CLPlatform.getDefault().getMaxFlopsDevice());
		}
		catch (Throwable e)
		{
			AppLog.logger.error(AppLog.describe(e));
			return false;
		}
	}

	public boolean isInitialized()
	{
		return context != null;
	}

	public List<CLDevice> getDevices()
	{
		List<CLDevice> devices = new ArrayList<>();
		for (CLPlatform platform : CLPlatform.listCLPlatforms())
			devices.addAll(Arrays.asList(platform.listCLDevices()));
		return devices;
	}

	public CLDevice getDevice()
	{
		return device;
	}

	/** Uses the device from now on; what was built for the one before is released. */
	public boolean setDevice(CLDevice newDevice)
	{
		if (newDevice == null)
			return false;
		release();
		context = CLContext.create(newDevice);
		device = context.getDevices()[0];
		queue = device.createCommandQueue();
		dirty = true;
		return true;
	}

	public CLCommandQueue getQueue()
	{
		return queue;
	}

	public CLProgram getProgram()
	{
		return program;
	}

	/** @return the program, built from the kernel source of that name when none is built yet; null without a device or when it does not build. */
	public CLProgram getProgram(String name)
	{
		if (context == null)
			return null;
		if (program == null)
		{
			setSource(name);
			buildProgram("");
		}
		return program;
	}

	/** Drops what was built for the device used before: the program is built again when it is asked for. */
	public void reinitialize()
	{
		reset();
	}

	/** Logs how the program's build went. */
	public void reportBuildLog()
	{
		if (program != null)
			AppLog.logger.error(program.getBuildLog());
	}

	/** Logs the device in use and its memory, for debugging. */
	public void dumpInfo()
	{
		AppLog.logger.debug(device + ": " + getMemoryUsage() + " of " + getTotalMemory() + " bytes used");
	}

	/** Adds the kernel source stored on the class path under that name. */
	public void addSource(String name)
	{
		try (InputStream in = Engine.class.getResourceAsStream(name))
		{
			if (in == null)
				throw new IOException(name);
			sources.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			AppLog.logger.error(AppLog.describe(e));
		}
	}

	public void setSource(String name)
	{
		clearSources();
		addSource(name);
	}

	public void clearSources()
	{
		sources.clear();
	}

	/** Adds a kernel to create when the program is built, with its own source text when one is given. */
	public void addKernel(String name, String source)
	{
		kernelNames.add(name);
		if (source != null && !source.isEmpty())
			sources.add(source);
	}

	/** Builds the program of the sources added; @return null when it does not build. */
	public CLProgram buildProgram(String options)
	{
		List<Kernel> created = new ArrayList<>();
		try
		{
			program = null;
			program = context.createProgram(String.join("\n", sources));
			program.build(options);
			for (String name : kernelNames)
			{
				Kernel kernel = new Kernel(program.createCLKernel(name), queue);
				created.add(kernel);
				kernels.put(name, kernel);
			}
			dirty = false;
			return program;
		}
		catch (CLException e)
		{
			AppLog.logger.error(program != null ? program.getBuildLog() : AppLog.describe(e));
			for (Kernel kernel : created)
				kernel.kernel.release();
			kernels.values().removeAll(created);
			if (program != null)
				program.release();
			program = null;
			return null;
		}
	}

	public Kernel getKernel(String name)
	{
		Kernel kernel = kernels.get(name);
		if (kernel == null && program != null)
		{
			try
			{
				kernel = new Kernel(program.createCLKernel(name), queue);
				kernels.put(name, kernel);
			}
			catch (CLException e)
			{
				AppLog.logger.error(AppLog.describe(e));
			}
		}
		return kernel;
	}

	public int getWorkGroupSize()
	{
		return device.getMaxWorkGroupSize();
	}

	/** @return the count rounded up to a multiple of the local size. */
	public int roundGlobalSize(int localSize, int count)
	{
		return (count + localSize - 1) / localSize * localSize;
	}

	public int getGlobalSize(Kernel kernel, int count)
	{
		return roundGlobalSize((int) kernel.kernel.getWorkGroupSize(device), count);
	}

	/** @return the count rounded up to the kernel's work group size; the count itself without a kernel. */
	public int globalSize(Kernel kernel, int count)
	{
		return kernel == null ? count : getGlobalSize(kernel, count);
	}

	public DeviceBuffer createBuffer(int count, DataType type, int channels, CLMemory.Mem... flags)
	{
		int n = count * channels;
		CLBuffer<? extends Buffer> buffer;
		switch (type)
		{
			case CL_INT: buffer = context.createIntBuffer(n, flags); break;
			case CL_FLOAT: buffer = context.createFloatBuffer(n, flags); break;
			default: buffer = context.createByteBuffer(n, flags); break;
		}
		buffers.add(buffer);
		return new DeviceBuffer(buffer);
	}

	public DeviceBuffer createFloatBuffer(int count, DataType type, int channels, CLMemory.Mem flag)
	{
		return createBuffer(count, type, channels, new CLMemory.Mem[] { flag });
	}

	public DeviceBuffer createByteBuffer(int count, DataType type, int channels, CLMemory.Mem flag)
	{
		return createBuffer(count, type, channels, new CLMemory.Mem[] { flag });
	}

	/** A buffer of records of that many bytes each. */
	public DeviceBuffer createRecordBuffer(int count, int recordSize, CLMemory.Mem[] flags)
	{
		return createBuffer(count, DataType.CL_UCHAR, recordSize, flags);
	}

	/** A buffer of records of that many bytes each. */
	public DeviceBuffer createBuffer(int count, int recordSize, CLMemory.Mem... flags)
	{
		return createRecordBuffer(count, recordSize, flags);
	}

	/** A buffer of the 16 values of a matrix, row by row; filled with the matrix when one is given. */
	public DeviceBuffer createMatrixBuffer(Matrix4 matrix)
	{
		DeviceBuffer buffer = createBuffer(16, DataType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
		if (matrix != null)
			writeMatrix(buffer, matrix);
		return buffer;
	}

	/** Puts the values of the matrix, row by row, into the host copy of the buffer. */
	public void writeMatrix(DeviceBuffer buffer, Matrix4 matrix)
	{
		FloatBuffer values = (FloatBuffer) buffer.getBuffer();
		values.clear();
		for (int row = 0; row < 4; row++)
			for (int column = 0; column < 4; column++)
				values.put(matrix.getElement(row, column));
		values.rewind();
	}

	/** A buffer of the image's pixels, one ARGB int each, filled from the image on the host and on the device. */
	public DeviceBuffer createImageBuffer(BufferedImage image, CLMemory.Mem flag)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		DeviceBuffer buffer = createBuffer(width * height, DataType.CL_INT, 1, flag);
		((IntBuffer) buffer.getBuffer()).put(image.getRGB(0, 0, width, height, null, 0, width)).rewind();
		writeBuffer(buffer, true);
		return buffer;
	}

	/** Reads the buffer back and puts it into the image's pixels: ARGB ints, or RGBA bytes. */
	public void readImage(BufferedImage image, DeviceBuffer buffer)
	{
		readBuffer(buffer, true);
		int width = image.getWidth();
		int[] pixels = new int[width * image.getHeight()];
		Buffer values = buffer.getBuffer();
		if (values instanceof IntBuffer ints)
			ints.rewind().get(pixels);
		else
		{
			ByteBuffer bytes = (ByteBuffer) values;
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = (bytes.get(4 * i + 3) & 0xff) << 24 | (bytes.get(4 * i) & 0xff) << 16
						| (bytes.get(4 * i + 1) & 0xff) << 8 | bytes.get(4 * i + 2) & 0xff;
		}
		image.setRGB(0, 0, width, image.getHeight(), pixels, 0, width);
	}

	public void writeBuffer(DeviceBuffer buffer, boolean blocking)
	{
		queue.putWriteBuffer(buffer.buffer, blocking);
	}

	/** @return false when the host copy could not be written to the device. */
	public boolean write(DeviceBuffer buffer, boolean blocking)
	{
		try
		{
			writeBuffer(buffer, blocking);
			return true;
		}
		catch (CLException e)
		{
			AppLog.logger.error(AppLog.describe(e));
			return false;
		}
	}

	/** Writes the host copy to the device and waits until it is there. */
	public boolean upload(DeviceBuffer buffer)
	{
		return write(buffer, true);
	}

	public void readBuffer(DeviceBuffer buffer, boolean blocking)
	{
		queue.putReadBuffer(buffer.buffer, blocking);
	}

	/** @return false when the buffer could not be read back from the device. */
	public boolean read(DeviceBuffer buffer, boolean blocking)
	{
		try
		{
			readBuffer(buffer, blocking);
			return true;
		}
		catch (CLException e)
		{
			AppLog.logger.error(AppLog.describe(e));
			return false;
		}
	}

	public void releaseBuffer(DeviceBuffer buffer)
	{
		if (buffer != null && buffers.remove(buffer.buffer))
			buffer.buffer.release();
	}

	/** Releases the buffer. @return null, for the field that held it */
	public <B extends Buffer> DeviceBuffer<B> release(DeviceBuffer<B> buffer)
	{
		releaseBuffer(buffer);
		return null;
	}

	public void finish()
	{
		queue.finish();
	}

	/** Releases the buffers, kernels and program; the device stays open. */
	public void reset()
	{
		for (CLBuffer<?> buffer : buffers)
			buffer.release();
		buffers.clear();
		for (Kernel kernel : kernels.values())
			kernel.kernel.release();
		kernels.clear();
		if (program != null)
			program.release();
		program = null;
	}

	/** Releases everything, the device too. */
	public void release()
	{
		if (context == null)
			return;
		reset();
		context.release();
		context = null;
		device = null;
		queue = null;
	}

	public float getViewScale()
	{
		return viewScale;
	}

	public long getTotalMemory()
	{
		return device == null ? 0 : device.getGlobalMemSize();
	}

	/** @return the device memory that the buffers of the engine take. */
	public long getMemoryUsage()
	{
		return getTotalMemory() - getFreeMemory();
	}

	/** @return the device memory that the buffers of the engine leave free. */
	public long getFreeMemory()
	{
		long used = 0;
		for (CLBuffer<?> buffer : buffers)
			used += buffer.getCLSize();
		return getTotalMemory() - used;
	}
}
