package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jogamp.vecmath.Tuple2f;

import geometry.Point2;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;

/** Drawing helpers of the views; {@link #mode()} is the drawing mode, non-zero for the normal one. */
public class Painter {

	private static int mode = 1;

	private Painter() {
	}

	public static int mode() {
		return mode;
	}

	public static int flag() {
		return mode;
	}

	/** The point's coordinates in the unit, as {@code "x; y; z unit"} with up to three decimals (the settings of the view it is shown in). */
	public static String format(Point33 point, LengthUnit unit, PropertyMap settings) {
		double factor = unit.getFactor();
		return CollectionUtils.format(point.x / factor) + "; " + CollectionUtils.format(point.y / factor) + "; "
				+ CollectionUtils.format(point.z / factor) + " " + unit.getSymbol();
	}

	/** Draws the line in the colour, with the stroke and composite where given (null keeps the graphics' own). */
	public static void drawLine(Graphics2D g, Point2 from, Point2 to, Color color, Stroke stroke, Composite composite) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(color);
			if (stroke != null)
				g2.setStroke(stroke);
			if (composite != null)
				g2.setComposite(composite);
			g2.draw(new Line2D.Double(from.x, from.y, to.x, to.y));
		} finally {
			g2.dispose();
		}
	}

	/** Draws the line with a filled head at {@code to}. */
	public static void drawArrow(Graphics2D g, Point2 from, Point2 to, Color color, Stroke stroke, Composite composite) {
		drawLine(g, from, to, color, stroke, composite);
		double angle = Math.atan2(to.y - from.y, to.x - from.x), size = 8;
		Path2D head = new Path2D.Double();
		head.moveTo(to.x, to.y);
		head.lineTo(to.x - size * Math.cos(angle - Math.PI / 6), to.y - size * Math.sin(angle - Math.PI / 6));
		head.lineTo(to.x - size * Math.cos(angle + Math.PI / 6), to.y - size * Math.sin(angle + Math.PI / 6));
		head.closePath();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(color);
			if (composite != null)
				g2.setComposite(composite);
			g2.fill(head);
		} finally {
			g2.dispose();
		}
	}

	/** The height of the text in the font. */
	public static float measureText(Graphics2D g, String text, Font font) {
		return (float) font.getStringBounds(text, g.getFontRenderContext()).getHeight();
	}

	/**
	 * Fills the block at the position when {@code paint}, in {@link PaintMode#FILLED_AND_HEDGE} with its edge too: drawn
	 * with {@code edgeStroke}, or {@code stroke} where that is null, each composite where given.
	 *
	 * @return whether the pointer lies on the block
	 */
	public static boolean fillBlock(boolean paint, Tuple2f pointer, Graphics2D g, Point2 position, int width, int height,
			PaintMode mode, Color fillColor, Color edgeColor, Stroke stroke, Stroke edgeStroke, Composite edgeComposite,
			Composite fillComposite) {
		Rectangle2D block = new Rectangle2D.Double(position.x, position.y, width, height);
		if (paint && g != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				if (fillComposite != null)
					g2.setComposite(fillComposite);
				g2.setColor(fillColor);
				g2.fill(block);
				if (mode == PaintMode.FILLED_AND_HEDGE) {
					Stroke edge = edgeStroke != null ? edgeStroke : stroke;
					if (edge != null)
						g2.setStroke(edge);
					g2.setComposite(edgeComposite != null ? edgeComposite : AlphaComposite.SrcOver);
					g2.setColor(edgeColor);
					g2.draw(block);
				}
			} finally {
				g2.dispose();
			}
		}
		return pointer != null && block.contains(pointer.x, pointer.y);
	}

	/**
	 * Draws the text from the position (the start of its baseline), placed by the transform, in the colour; when
	 * {@code outlined}, its outline too, in the outline colour, width and opacity.
	 */
	public static void drawText(Graphics2D g, String text, Point2 position, Font font, boolean outlined, Color color,
			Color outlineColor, float outlineWidth, float outlineOpacity, AffineTransform transform) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (transform != null)
				g2.transform(transform);
			g2.setFont(font);
			g2.setColor(color);
			g2.drawString(text, (float) position.x, (float) position.y);
			if (outlined) {
				g2.setColor(outlineColor);
				g2.setStroke(new BasicStroke(outlineWidth));
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, outlineOpacity));
				g2.draw(font.createGlyphVector(g2.getFontRenderContext(), text).getOutline((float) position.x, (float) position.y));
			}
		} finally {
			g2.dispose();
		}
	}

	/** Draws a point of the world as a disc {@code radius} pixels across: filled and/or outlined. */
	public static void drawVertex(Point32 p, int radius, Validator view, Graphics2D g, Color line, Color fill,
			boolean filled, boolean outlined, Composite composite) {
		Point32 at = PickUtil.toPixel(p, null, view);
		Composite old = g.getComposite();
		if (composite != null)
			g.setComposite(composite);
		Ellipse2D disc = new Ellipse2D.Double(at.x - radius / 2.0, at.y - radius / 2.0, radius, radius);
		if (filled) {
			g.setColor(fill);
			g.fill(disc);
		}
		if (outlined) {
			g.setColor(line);
			g.draw(disc);
		}
		g.setComposite(old);
	}

	/** Draws an arc of the radius (pixels) around a pixel of the canvas: from the top, clockwise through the angle (radians). */
	public static void drawArc(Point2D centre, double radius, double angle, Color color, Validator view, Graphics2D g) {
		g.setColor(color);
		g.draw(new Arc2D.Double(centre.getX() - radius, centre.getY() - radius, 2 * radius, 2 * radius, 90,
				-Math.toDegrees(angle), Arc2D.OPEN));
	}

	/** Draws the edge between two points of the world, a pixel wide (the width in metres is not drawn). */
	public static void drawEdge(Point32 a, Point32 b, double width, Color color, Validator view, Graphics2D g) {
		Point32 from = PickUtil.toPixel(a, null, view), to = PickUtil.toPixel(b, null, view);
		drawLine(g, new Point2(from.x, from.y), new Point2(to.x, to.y), color, new BasicStroke(1), null);
	}

	/** Draws a cross at a point of the world (moved by the transform where given), and its coordinates in the system. */
	public static void drawMarker(Point33 p, Transform transform, FileFormat format, Color color, Validator view,
			Graphics2D g) {
		Point32 world = PickUtil.toPixel(new Point32(p), transform, view);
		Point32 scene = ConfigKey.toScenePoint(new Point32(p), null, format);
		g.setColor(color);
		g.draw(new Line2D.Double(world.x - 5, world.y, world.x + 5, world.y));
		g.draw(new Line2D.Double(world.x, world.y - 5, world.x, world.y + 5));
		g.drawString(String.format("%.3f %.3f %.3f", scene.x, scene.y, scene.z), (float) world.x + 6, (float) world.y - 6);
	}
}
