package util.graphics;

/**
 * The drawing settings of a top (ortho) view: the scale of the annotations and the size of the
 * items drawn as points.
 */
public class RvDisplayManagerTopView2D
{
	private final float m_annotationScaleFactor = 1f;
	private final double m_itemPointDisplaySize = 0.2;

	public float displayAnnotationScaleFactor()
	{
		return m_annotationScaleFactor;
	}

	public double getItemPointDisplaySize()
	{
		return m_itemPointDisplaySize;
	}
}
