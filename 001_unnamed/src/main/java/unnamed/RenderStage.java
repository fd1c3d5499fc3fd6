package unnamed;

/** The moments of drawing a frame of the 3D view that listeners are told of. */
public enum RenderStage
{
	PRE_RENDER, POST_RENDER
}
