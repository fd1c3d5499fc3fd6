package algo.segmentation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A cell of a 2D grid: the indices of the points that fell in it, the sum of their colours,
 * and the form it belongs to (-1 for none).
 */
public class RvCell2D
{
	private final int m_ix;
	private final int m_iy;
	private final List<Integer> m_points = new ArrayList<>();
	private long m_sumR, m_sumG, m_sumB;
	private int m_formIndex = -1;

	public RvCell2D(int ix, int iy)
	{
		m_ix = ix;
		m_iy = iy;
	}

	public int ix()
	{
		return m_ix;
	}

	public int iy()
	{
		return m_iy;
	}

	/** Adds a point and its colour (ARGB) */
	public void addPoint(int pointIndex, int color)
	{
		m_points.add(pointIndex);
		m_sumR += (color >> 16) & 0xFF;
		m_sumG += (color >> 8) & 0xFF;
		m_sumB += color & 0xFF;
	}

	public List<Integer> getPoints()
	{
		return m_points;
	}

	public int getNbPoints()
	{
		return m_points.size();
	}

	/** Mean colour of the points, black without points */
	public Color getMeanColor()
	{
		int n = Math.max(1, m_points.size());
		return new Color((int) (m_sumR / n), (int) (m_sumG / n), (int) (m_sumB / n));
	}

	public int getFormIndex()
	{
		return m_formIndex;
	}

	public void setFormIndex(int formIndex)
	{
		m_formIndex = formIndex;
	}
}
