package app.opencl;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.function.Function;

import unnamed.AppPaths;
import unnamed.ImageUtils;
import unnamed.AppLog;
import unnamed.ImageFormat;

public class OpenClBenchmark {

    private static Engine context;
    private static final String[] strings;

    // Decodes the string table: each chunk is prefixed by its length and XOR-masked with a per-block key.
    static {
        String[] decoded = new String[79];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0011';
        int pos = -1;
        int key = 103;
        boolean lastBlock = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0003';
            pos = -1;
            key = 21;
            lastBlock = true;
        }
        strings = decoded;
    }

    public static void main(String[] args) {
        AppLog.log(strings[6]);

        context = Engine.getInstance();
        if (!context.initialize())
        {
            AppLog.logger.error(strings[71]);
            return;
        }

        String[] testNames = new String[0];
        String[] paramNames = new String[0];
        int length1 = 1;
        String testName = strings[68];
        Function<String, Long> cmd = (t) -> skipTest(t);
        if (testName.equals(strings[68]))
        {
            length1 = 1;
            testNames = new String[]
                    { strings[9], strings[49] };
            paramNames = new String[]
                    { strings[2], strings[75] };
            cmd = (t) -> renderColorMap(t);
        }
        else if (testName.equals(strings[41]))
        {
            length1 = 10;
            testNames = new String[]
                    { strings[23], strings[47], strings[48] };
            paramNames = new String[]
                    { strings[74], strings[19], strings[35] };
            cmd = (t) -> benchmarkTransfer(t);
        }
        else if (testName.equals(strings[11]))
        {
            cmd = (t) -> benchmarkReduce(t);
            testNames = new String[]
                    { strings[63] };
            paramNames = new String[]
                    { strings[24] };
            length1 = 5;
        }
        else if (testName.equals(strings[67]))
        {
            testNames = new String[]
                    { strings[27], strings[40] };
            paramNames = new String[]
                    { strings[64], strings[22] };
            cmd = (t) -> benchmarkScan(t);
            length1 = 1;
        }

        int numTest = paramNames.length;
        long[][] testData = new long[numTest][length1];
        float[] testTimeAve = new float[numTest];
        for (int i = numTest - 1; i >= 0; i--)
        {
            for (int j = 0; j < length1; j++)
            {
                testData[i][j] = cmd.apply(paramNames[i]);
                if (testData[i][j] <= 0)
                    break;
            }
        }

        System.out.println("");
        for (int i = 0; i < numTest; i++)
        {
            System.out.print(testNames[i]);
        }

        System.out.println("");
        for (int j = 0; j < length1; j++)
        {
            for (int i = 0; i < numTest; i++)
            {
                System.out.printf(strings[12], testData[i][j]);
            }

            System.out.println("");
        }

        for (int i = 0; i < numTest; i++)
        {
            System.out.print(strings[10]);
        }

        System.out.println("");
        for (int i = 0; i < numTest; i++)
            testTimeAve[i] = averageTime(testData[i]);

        for (int i = 0; i < numTest; i++)
        {
            System.out.printf(strings[58], testTimeAve[i]);
        }

        System.out.println("");
        for (int i = 0; i < numTest; i++)
        {
            System.out.printf(strings[34], 100f * testTimeAve[i] / testTimeAve[0]);
        }

        System.out.println("");
        context.release();
        System.out.println(strings[28]);
    }

    public static float averageTime(long[] data)
    {
        float time = 0.0f;
        for (int i = 0; i < data.length; i++) time += (float) data[i];
        return time / data.length;
    }

    public static long skipTest(String name) {
        AppLog.logger.error(strings[60]);
        return 0;
    }

    public static long benchmarkTransfer(String kernelName) {
        int numElem = 7000;
        int numRun = 2000;

        CLProgram program; Kernel kernel;

        String message, message2;

        int localSize1 = 32;

        program = context.getProgram();
        int global_item1 = context.roundGlobalSize(localSize1, numElem*numRun);

        int[] srcArray = new int[global_item1];

        if (program == null) {
            context.addSource(strings[15]);
            context.addKernel(strings[18], "");

            program = context.buildProgram(strings[14]);
            if (program == null) {
                context.release();
                return -2;
            }
        }

        kernel = context.getKernel(kernelName);
        if (kernel == null) {
            context.release();
            return -3;

        }

        for(int j = 0; j < numRun; j++)
        {
            for (int i = 0; i < numElem; i++)
            {
                srcArray[i + j*numElem] = 1;
            }
        }
        DeviceBuffer clInObj = null;
        DeviceBuffer clOutObj = null;
        try
        {
            clInObj = context.createBuffer(global_item1, DataType.CL_INT, 1, new CLMemory.Mem[]{
                    CLMemory.Mem.READ_WRITE});
            clOutObj = context.createBuffer(global_item1, DataType.CL_INT, 1, new CLMemory.Mem[]{
                    CLMemory.Mem.WRITE_ONLY});

            clInObj.putInts(srcArray);

            kernel.resetArgs();

            kernel.putInt(numElem).putInt(numRun).putBuffer(clInObj).putBuffer(clOutObj);
        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[29] + message + "\n" + message2;
            AppLog.logger.error(message);
            context.releaseBuffer(clInObj);
            context.releaseBuffer(clOutObj);
            return -1;
        }
        try {
            context.writeBuffer(clInObj, true);

            // check if global_item is a multiply of local_item.
            if ((global_item1 % context.getWorkGroupSize()) != 0) {
                // try to increase the argument size of the local_item to resolve this issue.
                message = strings[30];
                AppLog.logger.error(message);
                context.release();
                return -4;
            }
        } catch (Exception ex) { throw sneakyThrow(wrapException(ex)); }

        long startTime = System.currentTimeMillis();

        try
        {
            for (int i = 0; i < 20; i++)
            {
                kernel.enqueue(0, global_item1, 0);
            }
        }
        catch (Exception err)
        {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[50] + message + "\n" + message2;
            AppLog.logger.error(message);
            return -1;   // failed i.e. time not available.
        }

        context.finish();

        long estimatedTime = System.currentTimeMillis() - startTime;

        context.readBuffer(clOutObj, true);

        message = strings[56];
        System.out.println(message + estimatedTime + strings[77]);

        int[] refArray = new int[numElem*numRun];

        context.reset();
        return estimatedTime;
    }

    public static long renderColorMap(String kernelName) {

        CLProgram program; Kernel kernel;

        String message, message2;

        program = context.getProgram();
        if (program == null) {
            context.addKernel(strings[37], "");

            context.addSource(strings[4]);
            context.addSource(strings[62]);
            context.addSource(strings[20]);
            context.addSource(strings[8]);
            context.addSource(strings[39]);

            program = context.buildProgram(strings[32]);
            if (program == null) {
                context.release();
                return -2;
            }
        }

        kernel = context.getKernel(kernelName);
        if (kernel == null) {
            context.release();
            return -3;
        }

        BufferedImage image;
        image = ImageUtils.read(ImageUtils.locate(strings[69]));
        int width = image.getWidth();
        int height = image.getHeight();

        final int global_item1 = context.getGlobalSize(kernel, width*height);
        int numElem = width*height;

        int numBanks = 2;
        int numElemMat = numBanks * 6 + 1;

        float[] matWg0 = new float[16];
        matWg0[15] = 1;
        matWg0[10] = 1;
        matWg0[5] = 1;
        matWg0[0] = 1;

        int recordSize = 28;

        DeviceBuffer clOutObj = null;

        DeviceBuffer clInObj = null;
        DeviceBuffer clColor = null;
        DeviceBuffer clMat1 = null;
        DeviceBuffer clCol = null;

        try
        {
            clOutObj = context.createFloatBuffer(global_item1, DataType.CL_FLOAT, 1, CLMemory.Mem.WRITE_ONLY);

            clInObj = context.createBuffer(global_item1, DataType.CL_UCHAR, 4, new CLMemory.Mem[]{
                    CLMemory.Mem.READ_ONLY});

            clColor = context.createByteBuffer(numElemMat, DataType.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);

            clMat1 = context.createFloatBuffer(matWg0.length, DataType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);

            clCol = context.createRecordBuffer(global_item1, recordSize, new CLMemory.Mem[]{
                    CLMemory.Mem.READ_WRITE});

            int[] refImage = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            clInObj.putInts(refImage);

        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[46] + message + "\n" + message2;
            AppLog.logger.error(message);
            context.reset();
            return -4;
        }

        try {
            ByteBuffer rand1 = (ByteBuffer) clColor.getBuffer();
            rand1.rewind();

            rand1.putInt(numBanks);

            rand1.putInt(0xD50);
            rand1.putInt(4);
            rand1.putFloat(2.0f);
            rand1.putFloat(0.0f);
            rand1.putFloat(0.0f);
            rand1.putFloat(1.5f);

            rand1.putInt(0xD50);
            rand1.putInt(4);
            rand1.putFloat(0.0f);
            rand1.putFloat(0.0f);
            rand1.putFloat(0.5f);
            rand1.putFloat(0.4999f);

            rand1.rewind();

        } catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[78] + message + "\n" + message2;
            AppLog.logger.error(message);
            return -1;
        }

        try {
            clMat1.putFloats(matWg0);

            kernel.resetArgs();
            kernel
                    .putBuffer(clOutObj).putBuffer(clInObj).putBuffer(clColor).putBuffer(clCol).putBuffer(clMat1)
                    .putInt(width).putInt(height);

        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[17] + message + "\n" + message2;
            AppLog.logger.error(message);
            return -1;
        }

        context.writeBuffer(clInObj, false);
        context.writeBuffer(clMat1, false);
        context.writeBuffer(clColor, false);

        int sType = kernelName.equals(strings[65]) ? 2 : 1;

        final long startTime = System.currentTimeMillis();
        try {
            kernel.enqueue(0, global_item1, 0);
        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[31] + message + "\n" + message2;
            AppLog.logger.error(message);
            return -1;
        }

        final long estimatedTime = System.currentTimeMillis() - startTime;

        message = strings[52];

        System.out.println(message + estimatedTime +
                strings[66]);

        context.readBuffer(clOutObj, true);
        BufferedImage outImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        FloatBuffer buffer = (FloatBuffer) clOutObj.getBuffer();

        // Colour each pixel by the class of the kernel's float result.
        for (int i = 0; i < numElem; i++) {
            float delta = buffer.get(i);
            int x = i/width;
            int y = i%width;
            if (delta == 0) outImage.setRGB(y, x, Color.BLACK.getRGB());
            else if (delta == Float.POSITIVE_INFINITY) outImage.setRGB(y, x, Color.CYAN.getRGB());
            else if (delta == Float.NEGATIVE_INFINITY) outImage.setRGB(y, x, Color.RED.getRGB());
            else if (delta > 0) outImage.setRGB(y, x, Color.GREEN.getRGB());
            else if (delta < 0) outImage.setRGB(y, x, Color.YELLOW.getRGB());
            else if (Float.isNaN(delta)) outImage.setRGB(y, x, Color.GRAY.getRGB());
            else outImage.setRGB(y, x, Color.WHITE.getRGB());
        }

        context.releaseBuffer(clOutObj);

        context.releaseBuffer(clInObj);
        context.releaseBuffer(clColor);
        context.releaseBuffer(clMat1);
        context.releaseBuffer(clCol);

        Path path = AppPaths.get(strings[57], new String[0]);
        String text1 = strings[25];
        ImageUtils.write(outImage, path.resolve(text1 + sType +
                ImageFormat.PNG.getExtension()), ImageFormat.PNG);

        return estimatedTime;
    }

    public static long benchmarkReduce(String kernelName) {

        Kernel kernel1; Kernel kernel2;
        final int numElem = 1 << 24;

        String message, message2;
        CLProgram program1;

        program1 = context.getProgram();
        if (program1 == null) {
            context.clearSources();

            context.setSource(strings[5]);
            context.addSource(strings[1]);

            context.addKernel(strings[13], "");

            program1 = context.buildProgram(strings[53]);
            if (program1 == null) {
                message = strings[51];
                AppLog.logger.error(message);
                return -1;
            }
        }

        kernel1 = context.getKernel(strings[76]);
        kernel2 = context.getKernel(strings[16]);
        context.getKernel(strings[55]);

        int global_item1 = context.getGlobalSize(kernel1, numElem);

        int iNumReduceStep = 4;

        DeviceBuffer clInObj = null;
        DeviceBuffer clSumObj = null;
        final long startTime = System.currentTimeMillis();
        try {
            clInObj = context.createBuffer(global_item1, DataType.CL_INT, 1,
                    new CLMemory.Mem[] { CLMemory.Mem.READ_WRITE});
            clSumObj = context.createBuffer(global_item1, DataType.CL_INT, 1,
                    new CLMemory.Mem[] { CLMemory.Mem.READ_WRITE});

        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[38] + message + "\n" + message2;
            AppLog.logger.error(message);
            context.reset();
            return -4;
        }

        for (int i = 0; i < iNumReduceStep; i++) {
            System.out.printf(strings[33], i);

            IntBuffer buffer = (IntBuffer) clInObj.getBuffer();
            buffer.rewind();
            for (int j = 0; j < global_item1; j++)
            {
                buffer.put(j, 0);
            }

            try {
                kernel1.resetArgs();
                kernel1.setIntArg(0, 1);
                kernel1.setBufferArg(1, clInObj);

                kernel2.resetArgs();
                kernel2.setIntArg(0, 2);
                kernel2.setBufferArg(1, clInObj);
            }
            catch (Exception err) {
                message = err.getMessage();
                message2 = AppLog.stackTraceOf(err);
                message = strings[0] + message + "\n" + message2;
                AppLog.logger.error(message);
                return -3;
            }

            try {
                context.writeBuffer(clInObj, false);
                // check if global_item is a multiply of local_item.
                if ((global_item1 % context.getWorkGroupSize()) != 0) {
                    // try to increase the argument size of the local_item to resolve this issue.

                    message = strings[54];
                    AppLog.logger.error(message);
                    context.release();
                    return -4;
                }
            } catch (Exception ex) { throw sneakyThrow(wrapException(ex)); }

            try {
                kernel1.enqueue(0, global_item1, 0);
                kernel2.enqueue(0, global_item1, 0);

                kernel1.resetArgs();
                kernel1.setIntArg(0, 1);
                kernel1.setBufferArg(1, clSumObj);

                kernel1.enqueue(0, global_item1, 0);

                context.readBuffer(clInObj, true);
            }
            catch (Exception err) {
                message = err.getMessage();
                message2 = AppLog.stackTraceOf(err);
                message = strings[7] + message + "\n" + message2;
                AppLog.logger.error(message);
                return -3;
            }
        }

        context.releaseBuffer(clSumObj);
        context.releaseBuffer(clInObj);
        context.reset();

        return System.currentTimeMillis() - startTime;
    }

    public static long benchmarkScan(String kernelName) {

        Kernel kernel1;
        Kernel kernel2;
        final int numElem = 2048;

        String message, message2;

        CLCommandQueue queue;
        CLProgram program1;

        queue = context.getQueue();

        program1 = context.getProgram();
        if (program1 == null) {
            context.clearSources();

            context.setSource(strings[43]);
            context.addSource(strings[26]);

            context.addKernel(strings[36], "");

            program1 = context.buildProgram(strings[72]);
            if (program1 == null) {
                message = strings[61];
                AppLog.logger.error(message);
                return -2;
            }
        }

        kernel1 = context.getKernel(strings[42]);
        kernel2 = context.getKernel(strings[73]);

        int global_item1 = context.getGlobalSize(kernel1, numElem);
        int itemPerGroup = context.getWorkGroupSize()/4;
        int itemPerBlock = global_item1/itemPerGroup;

        DeviceBuffer clSrcObj = null;
        DeviceBuffer clSumObj = null;
        try {
            clSrcObj = context.createBuffer(global_item1, DataType.CL_INT, 1,
                    new CLMemory.Mem[] { CLMemory.Mem.READ_WRITE});
            clSumObj = context.createBuffer(itemPerBlock, DataType.CL_INT, 1,
                    new CLMemory.Mem[] { CLMemory.Mem.WRITE_ONLY});

        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[21] + message + "\n" + message2;
            AppLog.logger.error(message);
            context.reset();
            return -4;
        }

        try {
            kernel1.resetArgs();
            kernel1.putInt(1).putBuffer(clSrcObj);

            kernel2.resetArgs();
            kernel2.putBuffer(clSrcObj).putBuffer(clSumObj).putLocalSize(itemPerGroup);
        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[44] + message + "\n" + message2;
            AppLog.logger.error(message);
            return -3;
        }

        final long startTime = System.currentTimeMillis();
        try {
            context.writeBuffer(clSrcObj, true);

            kernel1.enqueue(0, global_item1, itemPerGroup);

            kernel2.enqueue(0, global_item1, itemPerGroup);
        }
        catch (Exception err) {
            message = err.getMessage();
            message2 = AppLog.stackTraceOf(err);
            message = strings[59] + message + "\n" + message2;
            AppLog.logger.error(message);
            return -4;
        }

        queue.finish();

        final long estimatedTime = System.currentTimeMillis() - startTime;

        context.readBuffer(clSumObj, true);
        int sumValue = 0;
        IntBuffer buffer = (IntBuffer) clSumObj.getBuffer();
        buffer.rewind();
        for (int i = 0; i < itemPerBlock; i++) {
            int value = buffer.get(i);
            System.out.printf(strings[3], value);

            sumValue = sumValue + value;
        }

        message = strings[45];
        System.out.printf(message, sumValue);

        context.reset();

        message = strings[70];
        System.out.println(message + estimatedTime + strings[66]);

        return estimatedTime;
    }

    public static byte[] toBytes(float f) {
        int i = Float.floatToIntBits(f);
        byte[] result = new byte[4];

        result[0] = (byte) (i >> 24);
        result[1] = (byte) (i >> 16);
        result[2] = (byte) (i >> 8);
        result[3] = (byte) i;

        return result;
    }

    private static Exception wrapException(Exception ex) { return ex; }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
