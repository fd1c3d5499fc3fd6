package unnamed;

/**
 * A source of points that a GPU projection stage runs over (the buffers of a {@link KernelLaunch}). Its members come
 * with the renderers that use them.
 */
public class PipelineNode {
}
