package unnamed;

import java.util.List;

public class KernelLaunch {
    public static final int STATUS_OK = 0;
    public static final int STATUS_UNSET = -1;
    public static final int STATUS_FAILED = -2;

    private ScaledShape kernel;
    private List<PipelineNode> buffers;
    private int workSize;

    KernelLaunch(ScaledShape kernel, List<PipelineNode> buffers, int workSize) {
        this.kernel = kernel;

        this.buffers = buffers;
        this.workSize = workSize;
    }

    public ScaledShape getKernel() {
        return kernel;
    }

    public List<PipelineNode> getBuffers() {
        return buffers;
    }

    public int getWorkSize() {
        return workSize;
    }

}
