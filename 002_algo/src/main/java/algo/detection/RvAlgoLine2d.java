package algo.detection;

import java.util.List;

import tuples.Point2;
import tuples.Points;

/**
 * Line fitted to 2D points (principal axis), and the segment of it that the points span.
 */
public class RvAlgoLine2d
{
	private final List<Point2> m_points;
	private Points.Point2d m_p1;
	private Points.Point2d m_p2;

	public RvAlgoLine2d(List<Point2> points)
	{
		m_points = points;
		double mx = 0, my = 0;
		for (Point2 p : points)
		{
			mx += p.xd();
			my += p.yd();
		}
		mx /= points.size();
		my /= points.size();
		double sxx = 0, syy = 0, sxy = 0;
		for (Point2 p : points)
		{
			double dx = p.xd() - mx, dy = p.yd() - my;
			sxx += dx * dx;
			syy += dy * dy;
			sxy += dx * dy;
		}
		double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
		double ux = Math.cos(angle), uy = Math.sin(angle);
		double tMin = Double.POSITIVE_INFINITY, tMax = Double.NEGATIVE_INFINITY;
		for (Point2 p : points)
		{
			double t = (p.xd() - mx) * ux + (p.yd() - my) * uy;
			tMin = Math.min(tMin, t);
			tMax = Math.max(tMax, t);
		}
		m_p1 = new Points.Point2d(mx + tMin * ux, my + tMin * uy);
		m_p2 = new Points.Point2d(mx + tMax * ux, my + tMax * uy);
	}

	public List<Point2> getPoints()
	{
		return m_points;
	}

	/** First end of the segment spanned by the points on the line */
	public Points.Point2d getMinP1()
	{
		return m_p1;
	}

	public Points.Point2d getMinP2()
	{
		return m_p2;
	}
}
