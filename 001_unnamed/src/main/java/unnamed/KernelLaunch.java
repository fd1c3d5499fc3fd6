package unnamed;

import java.util.List;

public class KernelLaunch {
    public static final int STATUS_OK = 0;
    public static final int STATUS_UNSET = -1;
    public static final int STATUS_FAILED = -2;

    private Shape kernel;
    private List<Node> buffers;
    private int workSize;

    KernelLaunch(Shape kernel, List<Node> buffers, int workSize) {
        this.kernel = kernel;

        this.buffers = buffers;
        this.workSize = workSize;
    }

    public Shape getKernel() {
        return kernel;
    }

    public List<Node> getBuffers() {
        return buffers;
    }

    public int getWorkSize() {
        return workSize;
    }

}
