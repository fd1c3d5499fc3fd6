package unnamed;

import geometry.Transform;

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

    /** @return the filter of the nodes that the kernel's projection sees */
    public Statistics getFilter() {
        return kernel.getFilter();
    }

    /** @return the transform from world coordinates to those of the kernel's view */
    public Transform getTransform() {
        return kernel.getTransform();
    }

}
