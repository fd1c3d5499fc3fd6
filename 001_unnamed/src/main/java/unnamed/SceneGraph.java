package unnamed;

import java.awt.GraphicsConfiguration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.Canvas3D;

/** The canvas that draws the 3D scene; it tells its listeners before and after each frame. */
public class SceneGraph extends Canvas3D
{
	private final List<FrameListener> listeners = new CopyOnWriteArrayList<>();

	public SceneGraph(GraphicsConfiguration configuration)
	{
		super(configuration);
	}

	public void addListener(FrameListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(FrameListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void preRender()
	{
		for (FrameListener l : listeners)
			l.onStage(RenderStage.PRE_RENDER);
	}

	@Override
	public void postRender()
	{
		for (FrameListener l : listeners)
			l.onStage(RenderStage.POST_RENDER);
	}
}
