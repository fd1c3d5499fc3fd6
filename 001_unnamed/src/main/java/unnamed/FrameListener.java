package unnamed;

/** Told of each stage of drawing a frame of the 3D view. */
@FunctionalInterface
public interface FrameListener
{
	/** @return whether the listener handled the stage. */
	boolean onStage(RenderStage stage);
}
