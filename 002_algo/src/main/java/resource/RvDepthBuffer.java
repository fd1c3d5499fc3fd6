package resource;

/**
 * Depth image: for each pixel, the distance to the first surface seen through it (0 for none).
 */
public class RvDepthBuffer
{
	/** Formats of the depth images */
	public enum DepthBufferVersion
	{
		FORMAT_V1
	}

	/** Which points a depth image gives: the standard ones, or only those of reliable depth */
	public enum DepthBufferPointQuality
	{
		STANDARD,
		RELIABLE
	}

	protected final int m_width;
	protected final int m_height;
	protected final float[] m_depths;

	public RvDepthBuffer(int width, int height)
	{
		m_width = width;
		m_height = height;
		m_depths = new float[width * height];
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getHeight()
	{
		return m_height;
	}

	public double getDepth(int col, int row)
	{
		return m_depths[row * m_width + col];
	}

	public void setDepth(int col, int row, float depth)
	{
		m_depths[row * m_width + col] = depth;
	}
}
