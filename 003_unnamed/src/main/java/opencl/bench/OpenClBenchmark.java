package opencl.bench;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLProgram;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.function.Function;

import lombok.SneakyThrows;

import unnamed.AppPaths;
import unnamed.ImageFiles;
import unnamed.ImageFormat2;
import unnamed.Log;

public class OpenClBenchmark {

	private static ClContext context;
	private static final String[] texts;

	static {
		// decodes the two packed string tables
		String[] decoded = new String[79];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0003';
		int pos = -1;
		int key = 93;
		boolean lastTable = false;
		while (true) {
			pos++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mix;
				switch (index % 7) {
					case 0:
						mix = 7;
						break;
					case 1:
						mix = 29;
						break;
					case 2:
						mix = 3;
						break;
					case 3:
						mix = 56;
						break;
					case 4:
						mix = 96;
						break;
					case 5:
						mix = 9;
						break;
					default:
						mix = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mix));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastTable) {
				break;
			}
			lastTable = true;
			data = "";
			dataLength = data.length();
			partLength = ' ';
			pos = -1;
			key = 29;
		}
		texts = decoded;
	}


	public static void main (String[] args) {
		Log.setup(texts[29]);
		context = ClContext.create();

		if (!context.isAvailable()){
			Log.logger.error(texts[1]);
			return;
		}

		String[] names = new String[0];
		String[] kernelNames = new String[0];
		int sampleCount = 1;
		String mode = texts[38];
		Function<String, Long> benchmark = OpenClBenchmark::runUnsupported;

		if (mode.equals(texts[38])) {
			sampleCount = 1;
			names = new String[]{texts[72], texts[62]};
			kernelNames = new String[]{texts[13], texts[31]};
			benchmark = OpenClBenchmark::renderImage;
		} else if (mode.equals(texts[28])) {
			sampleCount = 10;
			names = new String[]{texts[35], texts[46], texts[23]};
			kernelNames = new String[]{texts[15], texts[20], texts[53]};
			benchmark = OpenClBenchmark::runIntKernel;
		} else if (mode.equals(texts[49])) {
			sampleCount = 5;
			names = new String[]{texts[2]};
			kernelNames = new String[]{texts[8]};
			benchmark = OpenClBenchmark::runAtomicTest;
		} else if (mode.equals(texts[58])) {
			sampleCount = 1;
			names = new String[]{texts[3], texts[56]};
			kernelNames = new String[]{texts[24], texts[48]};
			benchmark = OpenClBenchmark::runHistogram;
		}

		final int valueCount = kernelNames.length;
		final long[][] results = new long[valueCount][sampleCount];
		final float[] averages = new float[valueCount];


		for (int type=valueCount-1; type >= 0; type--){
			for (int i=0; i < sampleCount; i++) {
				results[type][i] = benchmark.apply(kernelNames[type]);
				// stop sampling this kernel on error
				if (results[type][i] <= 0) break;
			}
		}

		System.out.println("");
		for (int i=0; i < valueCount; i++) {
			System.out.print(names[i]);
		}

		System.out.println("");
		for (int sample=0; sample < sampleCount; sample++){
			for (int type=0; type < valueCount; type++) {
				System.out.printf(texts[73], results[type][sample]);
			}
			System.out.println("");
		}

		for (int i=0; i < valueCount; i++){
			System.out.print(texts[16]);
		}

		System.out.println("");
		for (int i=0; i < valueCount; i++){
			averages[i] = average(results[i]);
			System.out.printf(texts[67], averages[i]);
		}

		System.out.println("");
		for (int i=0; i < valueCount; i++){
			System.out.printf(texts[55], 100.0f * averages[i]/averages[0]);
		}


		System.out.println("");

		context.release();

		System.out.println(texts[47]);
	}

	// get average
	public static float average(long[] values)
	{
		float result = 0f;
		for (int i=0; i < values.length; i++){
			result += values[i];
		}
		return result / values.length;
	}

	public static long runUnsupported(String kernelName) {
		Log.logger.error(texts[34]);
		return 0;
	}

	@SneakyThrows
	public static long runIntKernel(String kernelName) {
		int dataSize = 7000;
		int loopCount = 2000;
		CLProgram program = context.getProgram();

		// check workgroup size
		int groupSize = context.alignedSize(32, dataSize*loopCount);

		// Building
		if (program == null) {
			context.addSource(texts[44]);
			context.addDefine(texts[57], "");
			program = context.buildProgram(texts[25]);
			if (program == null) {
				context.release();
				return -2;
			}
		}

		// create kernels
		ClKernel kernel = context.createKernel(kernelName);
		if (kernel == null) {
			context.release();
			return -3;
		}

		// kernel
		int[] colored = new int[groupSize];
		for (int y=0; y < loopCount; y++){
			for (int x=0; x < dataSize; x++){
				colored[x+y* dataSize] = 1;
			}
		}

		// Buffers
		ClBuffer a = null;
		ClBuffer c = null;

		try {
			a = context.createBuffer(groupSize, ClConstants.CL_INT, 1, Mem.READ_WRITE);
			c = context.createBuffer(groupSize, ClConstants.CL_INT, 1, Mem.WRITE_ONLY);
			a.writeInts(colored);

			// Kernel arguments
			kernel.resetArgs();
			kernel.putInt(dataSize).putInt(loopCount).putBuffer(a).putBuffer(c);
		}
		catch (Exception e) {
			Log.logger.error(texts[50] + e.getMessage() + "\n" + Log.stackTrace(e));
			context.freeBuffer(a);
			context.freeBuffer(c);
			return -1;
		}

		// copy data
		context.writeBuffer(a, true);

		// check what size of workgroups we can use
		if(groupSize % context.maxWorkGroupSize() != 0){
			Log.logger.error(texts[18]);
			context.release();
			return -4;
		}

		// Invoke kernel
		final long startTime = System.currentTimeMillis();
		try {
			for(int runCount = 0; runCount < 20; runCount++){
				kernel.enqueue(0, groupSize, 0);
			}
		} catch (Exception e) {
			Log.logger.error(texts[42] + e.getMessage() + "\n" + Log.stackTrace(e));
			return -1;
		}

		// need to make sure command queue is executed
		context.finish();

		final long elapsedMillis = System.currentTimeMillis() - startTime;

		// get the results
		context.readBuffer(c, true);

		System.out.println(texts[4] + elapsedMillis + texts[9]);

		int[] colors = new int[dataSize * loopCount];

		// Cleaning up
		context.releaseMemory();

		return elapsedMillis;
	}

	@SneakyThrows
	public static long renderImage(String kernelName) {

		CLProgram program = context.getProgram();

		// Building
		if (program == null) {
			context.addDefine(texts[39], "");
			context.addSource(texts[76]);
			context.addSource(texts[11]);
			context.addSource(texts[65]);
			context.addSource(texts[37]);
			context.addSource(texts[68]);
			program = context.buildProgram(texts[30]);
			if (program == null) {
				context.release();
				return -2;
			}
		}

		// create kernels
		ClKernel kernel = context.createKernel(kernelName);
		if (kernel == null) {
			context.release();
			return -3;
		}

		// Load the image
		BufferedImage imageLoaded = ImageFiles.toIntRgb(ImageFiles.load(texts[69]));
		final int imageWidth = imageLoaded.getWidth();
		final int imageHeight = imageLoaded.getHeight();

		// check workgroup size
		int groupSize = context.globalWorkSize(kernel, imageWidth * imageHeight);

		final int colorCount = 2;
		final int colorBufferSize = 1 + colorCount * 6;
		final float[] mask = new float[16];
		mask[15] = 1f;
		mask[10] = 1f;
		mask[5] = 1f;
		mask[0] = 1f;
		final int scratchElementSize = 28;

		// Buffers & image
		ClBuffer a;
		ClBuffer b;
		ClBuffer c;
		ClBuffer m;
		ClBuffer d;

		try {

			a = context.createFloatBuffer(groupSize, ClConstants.CL_FLOAT, 1, Mem.WRITE_ONLY);
			b = context.createBuffer(groupSize, ClConstants.CL_UCHAR, 4, Mem.READ_ONLY);
			c = context.createByteBuffer(colorBufferSize, ClConstants.CL_UCHAR, 4, Mem.READ_ONLY);
			m = context.createFloatBuffer(mask.length, ClConstants.CL_FLOAT, 1, Mem.READ_ONLY);
			d = context.createRawBuffer(groupSize, scratchElementSize, Mem.READ_WRITE);

			b.writeInts( ((DataBufferInt) imageLoaded.getRaster().getDataBuffer()).getData());
		} catch (Exception e) {
			Log.logger.error(texts[43] + e.getMessage() + "\n" + Log.stackTrace(e));
			context.releaseMemory();
			return -4;
		}

		// color buffer
		try {
			ByteBuffer colorByteBuf = (ByteBuffer)c.getBuffer();
			colorByteBuf.rewind();
			final int byteSizeInt = 4;
			colorByteBuf.putInt(colorCount);
			// add color ranges
			colorByteBuf.putInt(3408);
			colorByteBuf.putInt(byteSizeInt);
			colorByteBuf.putFloat(2.0f);
			colorByteBuf.putFloat(0.0f);
			colorByteBuf.putFloat(0.0f);
			colorByteBuf.putFloat(1.5f);
			colorByteBuf.putInt(3408);
			colorByteBuf.putInt(byteSizeInt);
			colorByteBuf.putFloat(0.0f);
			colorByteBuf.putFloat(0.0f);
			colorByteBuf.putFloat(0.5f);
			colorByteBuf.putFloat(0.4999f);
			colorByteBuf.rewind();
		} catch (Exception e){
			Log.logger.error(texts[7] + e.getMessage() + "\n" + Log.stackTrace(e));
			return -1;
		}

		// matrix buffer
		try {
			m.writeFloats(mask);

			// Kernel arguments
			kernel.resetArgs();
			kernel.putBuffer(a).putBuffer(b).putBuffer(c).putBuffer(d).putBuffer(m).putInt(imageWidth).putInt(imageHeight);
		} catch (Exception e) {
			Log.logger.error(texts[40] + e.getMessage() + "\n" + Log.stackTrace(e));
			return -1;
		}

		// copy data
		context.writeBuffer(b, false);
		context.writeBuffer(m, false);
		context.writeBuffer(c, false);

		final int filterMode;

		// Finding a filter
		if((kernelName.equals(texts[77]))){
			filterMode = 2;

		} else {
			filterMode = 1;
		}

		// Invoke kernel
		final long startTime = System.currentTimeMillis();

		try {
			kernel.enqueue(0, groupSize, 0);
		} catch (Exception e) {
			Log.logger.error(texts[26] + e.getMessage() + "\n" + Log.stackTrace(e));
			return -1;
		}

		final long elapsedMillis = System.currentTimeMillis() - startTime;
		System.out.println(texts[41] + elapsedMillis + texts[27]);

		// get the results
		context.readBuffer(a, true);

		// new Image
		final BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);

		// Set Image Buffer
		final FloatBuffer colorBuffer = (FloatBuffer)a.getBuffer();

		for(int i = 0; i < imageWidth*imageHeight; i++){
			final float value = colorBuffer.get(i);
			final int y = i/imageWidth;
			final int x = i%imageWidth;

			if(value == 0){
				image.setRGB(x, y, Color.BLACK.getRGB());
				continue;
			}
			if(value == Float.POSITIVE_INFINITY){
				image.setRGB(x, y, Color.CYAN.getRGB());
				continue;
			}
			if(value == Float.NEGATIVE_INFINITY){
				image.setRGB(x, y, Color.RED.getRGB());
				continue;
			}
			if(value > 0){
				image.setRGB(x, y, Color.GREEN.getRGB());
				continue;
			}
			if(value < 0){
				image.setRGB(x, y, Color.YELLOW.getRGB());
				continue;
			}
			if(Float.isNaN(value)){
				image.setRGB(x, y, Color.GRAY.getRGB());
				continue;
			}

			image.setRGB(x,y, Color.WHITE.getRGB());
		}

		context.freeBuffer(a);
		context.freeBuffer(b);
		context.freeBuffer(c);
		context.freeBuffer(m);
		context.freeBuffer(d);

		// save to file
		Path outputFolder = AppPaths.get(texts[66], new String[0]);
		String extension = ImageFormat2.PNG.extension();
		Path outFile = outputFolder.resolve(texts[19] + filterMode + extension);
		ImageFiles.save(image, outFile, ImageFormat2.PNG);

		return elapsedMillis;
	}

	@SneakyThrows
	public static long runAtomicTest(String kernelName) {
		int elementCount = 16777216;
		// the program is created the first time it is needed
		if (context.getProgram() == null) {
			context.clearProgram();
			context.setMainSource(texts[32]);
			context.addSource(texts[59]);
			context.addDefine(texts[75], "");
			CLProgram program = context.buildProgram(texts[45]);
			// check
			if (program == null) {
				Log.logger.error(texts[5]);
				return -1;
			}
		}

		// find kernels
		final ClKernel kernelIncrement = context.createKernel(texts[22]);
		final ClKernel kernelSum = context.createKernel(texts[54]);
		context.createKernel(texts[0]);
		int groupSize = context.globalWorkSize(kernelIncrement, elementCount);

		// timing
		final long globalStartTime = System.currentTimeMillis();

		// Buffers
		ClBuffer a;
		ClBuffer be;

		try {
			a = context.createBuffer(groupSize, ClConstants.CL_INT, 1, Mem.READ_WRITE);
			be = context.createBuffer(groupSize, ClConstants.CL_INT, 1, Mem.READ_WRITE);
		} catch (Exception e) {
			Log.logger.error(texts[63] + e.getMessage() + "\n" + Log.stackTrace(e));
			context.releaseMemory();
			return -4;
		}

		for (int round = 0; round < 4; round++) {

			System.out.printf(texts[12], round);
			// clear buffer
			final IntBuffer counterBuf = (IntBuffer)a.getBuffer();
			counterBuf.rewind();

			for (int i = 0; i < groupSize; i++) {
				counterBuf.put(i, 0);
			}

			// Kernel
			try {
				kernelIncrement.resetArgs();
				kernelIncrement.setInt(0, 1);
				kernelIncrement.setBuffer(1, a);
				kernelSum.resetArgs();
				kernelSum.setInt(0, 2);
				kernelSum.setBuffer(1, a);
			} catch (Exception e) {
				Log.logger.error(texts[6] + e.getMessage() + "\n" + Log.stackTrace(e));
				return -3;
			}

			// copy data
			context.writeBuffer(a, false);

			// check what size of workgroups we can use
			if(groupSize % context.maxWorkGroupSize() != 0){
				Log.logger.error(texts[36]);
				context.release();
				return -4;
			}

			// run the kernel
			try {
				kernelIncrement.enqueue(0, groupSize, 0);
				kernelSum.enqueue(0, groupSize, 0);

				kernelIncrement.resetArgs();
				kernelIncrement.setInt(0, 1);
				kernelIncrement.setBuffer(1, be);
				kernelIncrement.enqueue(0, groupSize, 0);
				// get the results
				context.readBuffer(a, true);
			} catch (Exception e) {
				Log.logger.error(texts[64] + e.getMessage() + "\n" + Log.stackTrace(e));
				return -3;
			}
		}
		// cleaning up
		context.freeBuffer(be);
		context.freeBuffer(a);
		context.releaseMemory();

		return System.currentTimeMillis() - globalStartTime;
	}

	@SneakyThrows
	public static long runHistogram(String kernelName) {

		int elementCount = 2048;
		CLCommandQueue queue = context.getQueue();


		// the program is created the first time it is needed
		if (context.getProgram() == null) {
			context.clearProgram();
			context.setMainSource(texts[71]);
			context.addSource(texts[10]);
			context.addDefine(texts[33], "");
			CLProgram program = context.buildProgram(texts[60]);
			// check
			if (program == null) {
				Log.logger.error(texts[61]);
				return -2;
			}
		}

		// find kernels
		final ClKernel kernelAtomic = context.createKernel(texts[21]);
		final ClKernel kernelHist = context.createKernel(texts[78]);
		final int groupSize = context.globalWorkSize(kernelAtomic, elementCount);
		int workGroupSize = context.maxWorkGroupSize()/4;
		int numGroup = groupSize/workGroupSize;

		// Buffers
		ClBuffer a;
		ClBuffer be;

		try {
			a = context.createBuffer(groupSize, ClConstants.CL_INT, 1, Mem.READ_WRITE);
			be = context.createBuffer(numGroup, ClConstants.CL_INT, 1, Mem.WRITE_ONLY);
		} catch (Exception e) {
			Log.logger.error(texts[51] + e.getMessage() + "\n" + Log.stackTrace(e));
			context.releaseMemory();
			return -4;
		}

		// Kernel
		try {
			kernelAtomic.resetArgs();
			kernelAtomic.putInt(1).putBuffer(a);
			kernelHist.resetArgs();
			kernelHist.putBuffer(a).putBuffer(be).putLocal(workGroupSize);
		} catch (Exception e) {
			Log.logger.error(texts[14] + e.getMessage() + "\n" + Log.stackTrace(e));
			return -3;
		}

		final long startTime = System.currentTimeMillis();

		try {
			// copy data and run kernel
			context.writeBuffer(a, true);
			kernelAtomic.enqueue(0, groupSize, workGroupSize);
			kernelHist.enqueue(0, groupSize, workGroupSize);
		} catch (Exception e) {
			Log.logger.error(texts[17] + e.getMessage() + "\n" + Log.stackTrace(e));
			return -4;
		}

		queue.finish();

		final long elapsedMillis = System.currentTimeMillis() - startTime;

		// get the results
		context.readBuffer(be, true);
		int result = 0;

		final IntBuffer counterBuf = (IntBuffer)be.getBuffer();
		counterBuf.rewind();

		for (int i=0; i < numGroup; i++){
			final int k = counterBuf.get(i);
			System.out.printf(texts[74], k);
			result += k;
		}
		System.out.printf(texts[70], result);

		context.releaseMemory();

		System.out.println(texts[52] + elapsedMillis + texts[9]);


		return elapsedMillis;
	}


	public static byte[] floatToBytes(float bits){
		final int intBits =  Float.floatToIntBits(bits);
	    return new byte[] {
	        (byte) (intBits >> 24),
	        (byte) (intBits >> 16),
	        (byte) (intBits >> 8),
	        (byte) (intBits)};
	}
}
