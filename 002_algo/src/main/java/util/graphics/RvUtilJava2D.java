package util.graphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Java2D drawing helpers.
 */
public class RvUtilJava2D
{
	/**
	 * Draws a shape: its contour with the stroke and its inside, each if asked; a null composite
	 * keeps the one of the graphics for the inside.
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
			g.setStroke(stroke);
			g.draw(shape);
		}
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}
}
