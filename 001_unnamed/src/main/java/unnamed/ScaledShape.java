package unnamed;

/**
 * The area that a GPU projection stage renders (the kernel of a {@link KernelLaunch}). Its members come with the
 * renderers that use them.
 */
public class ScaledShape {
}
