package resource;

import java.awt.image.BufferedImage;

import tuples.Matrices;
import tuples.Points;

/**
 * Depth of an equirectangular panorama: column c looks at azimuth 2 pi c / width (from +X
 * towards +Z around the vertical Y), row r at elevation pi / 2 - pi r / height.
 */
public class RvDepthBufferPano extends RvDepthBuffer
{
	public RvDepthBufferPano(int width, int height)
	{
		super(width, height);
	}

	/** Depth buffer of a 16-bit grey image holding depths in millimetres */
	public static RvDepthBufferPano fromImage(BufferedImage img)
	{
		RvDepthBufferPano db = new RvDepthBufferPano(img.getWidth(), img.getHeight());
		for (int r = 0; r < img.getHeight(); r++)
			for (int c = 0; c < img.getWidth(); c++)
				db.setDepth(c, r, img.getRaster().getSample(c, r, 0) / 1000f);
		return db;
	}

	/** Unit direction seen through (col, row), in the frame of the station */
	public double[] direction(double col, double row)
	{
		double az = 2 * Math.PI * col / m_width, el = Math.PI / 2 - Math.PI * row / m_height;
		return new double[] {Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az)};
	}

	/**
	 * The point seen through (col, row) at its depth, moved by matDepthToData into result
	 * @param step pixels averaged around (col, row) when above 1
	 * @return false when the pixel has no depth or is outside the buffer
	 */
	public boolean getPoint(Matrices.Mat4d matDepthToData, int col, int row, int step, DepthBufferPointQuality quality, Points.Point3d result)
	{
		if (col < 0 || col >= m_width || row < 0 || row >= m_height)
			return false;
		double depth = getDepth(col, row);
		if (!(depth > 0))
			return false;
		double[] d = direction(col + 0.5, row + 0.5);
		result.set(depth * d[0], depth * d[1], depth * d[2]);
		if (matDepthToData != null)
			matDepthToData.transform(result);
		return true;
	}
}
