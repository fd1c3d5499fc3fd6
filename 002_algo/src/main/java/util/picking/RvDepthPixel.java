package util.picking;

import java.awt.image.BufferedImage;

import resource.RvDepthBuffer;

/**
 * A depth stored in an ARGB pixel (format V1): the distance in tenths of millimetres on red and
 * green, the position of the point inside the pixel (column and row fractions, in sixteenths) on
 * blue, alpha 255 marking a pixel that holds a depth.
 */
public class RvDepthPixel
{
	private final double m_distance;
	private final double m_ca;
	private final double m_ra;

	public RvDepthPixel(RvDepthBuffer.DepthBufferVersion version, int argb, int bufferW, int bufferH)
	{
		m_distance = (((argb >> 16) & 0xFF) << 8 | ((argb >> 8) & 0xFF)) / 10000.0;
		m_ca = ((argb >> 4) & 0xF) / 16.0;
		m_ra = (argb & 0xF) / 16.0;
	}

	public double getDistance()
	{
		return m_distance;
	}

	/** Fraction of a pixel from its left edge to the point */
	public double getCA()
	{
		return m_ca;
	}

	/** Fraction of a pixel from its top edge to the point */
	public double getRA()
	{
		return m_ra;
	}

	/** Writes distance (0 to 6.5535 m) at pixel (col, row) of img, with the fractions of col and row */
	public static void setDepthPixel(BufferedImage img, double distance, double col, double row, RvDepthBuffer.DepthBufferVersion version,
			RvDepthBuffer.DepthBufferPointQuality quality)
	{
		int d = (int) Math.max(0, Math.min(0xFFFF, Math.round(distance * 10000)));
		int ca = (int) ((col - Math.floor(col)) * 16), ra = (int) ((row - Math.floor(row)) * 16);
		img.setRGB((int) col, (int) row, 0xFF000000 | (d << 8) | (ca << 4) | ra);
	}
}
