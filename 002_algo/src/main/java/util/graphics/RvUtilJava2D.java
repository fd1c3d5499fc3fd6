package util.graphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.Map;

import tuples.Points;

import util.gen.RvUtil;
import util.geom.RvCartesianSystem;

import view.gen.RvCanvas3D;

/**
 * Java2D drawing helpers.
 */
public class RvUtilJava2D
{
	/**
	 * Draws a shape: its contour with the stroke and its inside, each if asked; a null stroke or
	 * composite keeps the one of the graphics.
	 */
	public static void drawEllipse(Graphics2D g, Shape shape, Color contourColor, Stroke stroke, Color fillColor, boolean bContour,
			boolean bFill, Composite fillComposite)
	{
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		Composite oldComposite = g.getComposite();
		if (bFill)
		{
			if (fillComposite != null)
				g.setComposite(fillComposite);
			g.setColor(fillColor);
			g.fill(shape);
			g.setComposite(oldComposite);
		}
		if (bContour)
		{
			g.setColor(contourColor);
			if (stroke != null)
				g.setStroke(stroke);
			g.draw(shape);
		}
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	/** Draws the segment ab; a null stroke or composite keeps the one of the graphics */
	public static void drawLine(Graphics2D g, Points.Point2d a, Points.Point2d b, Color color, Stroke stroke, Composite composite)
	{
		Composite oldComposite = g.getComposite();
		if (composite != null)
			g.setComposite(composite);
		drawEllipse(g, new Line2D.Double(a.x, a.y, b.x, b.y), color, stroke, color, true, false, composite);
		g.setComposite(oldComposite);
	}

	/**
	 * Writes text at (x, y) shifted by (dx, dy), centred on that point along x and/or y when asked,
	 * with the font of attributes, on a box of fillColor edged with edgeColor and margin pixels
	 * around the text when bWithBox
	 */
	public static void drawTextInfo(double x, double y, String text, boolean bCenteredX, boolean bCenteredY, Color fillColor,
			Color edgeColor, int dx, int dy, int margin, Map<TextAttribute, Object> attributes, Graphics2D g, boolean bWithBox)
	{
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		if (attributes != null)
			g.setFont(Font.getFont(attributes));
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(text), h = fm.getAscent();
		int left = (int) Math.round(x + dx - (bCenteredX ? w / 2.0 : 0));
		int base = (int) Math.round(y + dy + (bCenteredY ? h / 2.0 : 0));
		if (bWithBox)
		{
			g.setColor(fillColor);
			g.fillRect(left - margin, base - h - margin, w + 2 * margin, h + 2 * margin);
			g.setColor(edgeColor);
			g.drawRect(left - margin, base - h - margin, w + 2 * margin, h + 2 * margin);
		}
		Object foreground = attributes != null ? attributes.get(TextAttribute.FOREGROUND) : null;
		g.setColor(foreground instanceof Color c ? c : edgeColor);
		g.drawString(text, left, base);
		g.setFont(oldFont);
		g.setColor(oldColor);
	}

	/**
	 * Draws a circle of radius pixels around the pixel of p (common coordinates) on canvas: its
	 * contour and its inside, each if asked; nothing when p is behind the camera
	 */
	public static void drawCircleVertex(Points.Point3d p, int radius, RvCanvas3D canvas, Graphics2D g, Color contourColor, Color fillColor,
			boolean bContour, boolean bFill, Composite fillComposite)
	{
		Points.Point2d px = canvas.toPixel(p);
		if (px != null)
			drawEllipse(g, new Ellipse2D.Double(px.x - radius, px.y - radius, 2 * radius, 2 * radius), contourColor, g.getStroke(), fillColor,
					bContour, bFill, fillComposite);
	}

	/** Writes the coordinates of p (common coordinates) in the frame cs beside its pixel on canvas, after label when not null */
	public static void drawCoordinatesInfo(Points.Point3d p, String label, RvCartesianSystem cs, Color color, RvCanvas3D canvas, Graphics2D g)
	{
		Points.Point2d px = canvas.toPixel(p);
		if (px == null)
			return;
		String text = RvUtil.getStringCoordinatesNoUnit(cs.getLocalX(p), cs.getLocalY(p), cs.getLocalZ(p), " ; ");
		drawTextInfo(px.x, px.y, label != null ? label + " " + text : text, false, false, Color.BLACK, color, 10, -10, 2, null, g, true);
	}
}
