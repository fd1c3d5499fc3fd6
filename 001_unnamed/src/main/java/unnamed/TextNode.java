/*
 * Lays out and paints a block-shaped node whose rows are its children, and builds a text
 * description of it. arrange stacks the children one row apart below a header, and paint and
 * paintOverlay then draw at the stored yPos before recursing into the same children, so arrange
 * must run before painting. Each paint pass reports a hit if the block or any child was hit.
 * acceptAll requires every child to accept the settings. describe and getKind take their fixed
 * text pieces from the static strings table, which the static initializer fills once when the
 * class loads.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;

import geometry.MousePoint;
import geometry.Point2;

/**
 * A simple text-based node that renders its child items within a containing block layout.
 *
 * <p>
 * This node uses {@link BaseNode2} layout metrics to determine spacing and indentation.
 * </p>
 */
public class TextNode extends BaseNode2 implements Layoutable {

	/**
	 * Starts as an empty string, so getLabel returns null only after setLabel(null).
	 */
	private String label = "";

	/**
	 * Returns the text label of the node.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the text label of the node.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Creates a new text node with default properties.
	 */
	TextNode() {
		super();
	}

	/**
	 * Creates a new text node with the given name.
	 */
	TextNode(String name) {
		super();
		this.name = name;
	}

	/**
	 * Creates a new text node with full arguments.
	 */
	TextNode(String[] params, String name, ArrayList<String> codes, String type, String owner, String tags, Calendar startDate, Calendar endDate, Calendar completedDate, Calendar abortedDate, Calendar scheduleDate, Calendar dueDate, String text, String notes) {
		// Concatenating with an empty string turns a null owner into the text "null" instead of
		// passing null on.
		super(params, name, codes, type, owner + "", tags, startDate, endDate, completedDate, abortedDate, scheduleDate, dueDate, text, notes);
	}

	@Override
	public boolean arrange(int y) {

		boolean ok = true;

		yPos = y;
		// Children go one row apart below the header, e.g. y=10, headerHeight=20 and rowHeight=15
		// put three children at 30, 45 and 60; ok is never set false here.
		int currentYPos = yPos + getLayout().headerHeight;

		for (BaseNode2 bn : children) {
			bn.arrange(currentYPos);
			currentYPos = currentYPos + getLayout().rowHeight;
		}

		return ok;
	}

	@Override
	public boolean paint(boolean ok, MousePoint cursorInfo, Graphics2D g2, Calendar modelTime, TimeScale renderContext, PickResult pickResult, int w) {

		// Painting is skipped, and no hit is reported, when the model is read-only and the node is
		// not hidden.
		if (model.isReadOnly() && (!hidden)) {
			return false;
		}

		boolean result = false;

		Color borderFilledColor = new Color(100, 100, 100);
		Stroke textBorderStroke = null;
		BasicStroke rectStroke = new java.awt.BasicStroke(0.5f);

		Composite fillComp = null;
		Composite borderComp = null;

		AffineTransform at = new AffineTransform();

		at.setToIdentity();

		Margins margins = getLayout();

		int rectHeight = margins.headerHeight;
		int eh = margins.rowHeight;
		int ew = margins.width;

		String objName = "";

		objName = name + "";

		// block
		Color fillColor = new Color(255, 255, 255);

		boolean isHit = false;

		// The block covers the header plus one row per child, e.g. header 20, row 15 and three
		// children give a height of 65.
		isHit = Painter.fillBlock(ok, cursorInfo, g2, new Point2(0, yPos), ew, rectHeight + eh * children.size(), PaintMode.FILLED
				, fillColor, borderFilledColor, textBorderStroke, rectStroke, fillComp, borderComp);

		if (isHit) {
			result = true;
			pickResult.node = this;
		}

		// line
		if (ok) {
			// The separator spans the full width w, while the block above uses the layout width.
			Point2 posA = new Point2(0, yPos);
			Point2 posB = new Point2(w, yPos);
			Painter.drawLine(g2, posA, posB, borderFilledColor, rectStroke, borderComp);
		}

		// text
		if (ok) {
			Font f = new Font(strings[11], Font.PLAIN, 16);
			float textHeight = Painter.measureText(g2, objName, f);

			Color tc = new Color(0, 0, 0);
			// The text is centred vertically in the header, e.g. yPos 100, header 20 and text
			// height 12 give y = 116.
			Point2 pos = new Point2(0, yPos + 0.5 * rectHeight + 0.5 * textHeight);
			Painter.drawText(g2, objName, pos, f, false, tc, tc, 2, 0, at);
		}

		for (BaseNode2 bn : children) {
			// Every child is painted even after an earlier hit; the result is true if the block or
			// any child was hit.
			boolean isHit2 = bn.paint(ok, cursorInfo, g2, modelTime, renderContext, pickResult, w);
			if (isHit2) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean paintOverlay(boolean ok, MousePoint cursorInfo, Graphics2D g2, Calendar modelTime, TimeScale renderContext, PickResult pickResult, int w) {

		// paintOverlay draws only the top separator and delegates to the children, so its own
		// block never counts as a hit.
		if (model.isReadOnly() && (!hidden)) {
			return false;
		}

		boolean hit = false;

		Color borderFilledColor = new Color(100, 100, 100);
		Stroke textBorderStroke = null;
		BasicStroke rectStroke = new java.awt.BasicStroke(0.5f);

		float alpha = 0.3f;

		Composite fillComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		Composite borderComp = null;

		AffineTransform at = new AffineTransform();

		at.setToIdentity();

		Margins margins = getLayout();

		int rectHeight = margins.headerHeight;
		int eh = margins.rowHeight;
		int ew = margins.width;

		// line
		if (ok) {
			Point2 posA = new Point2(0, yPos);
			Point2 posB = new Point2(w, yPos);
			Painter.drawLine(g2, posA, posB, borderFilledColor, rectStroke, borderComp);
		}

		for (BaseNode2 bn : children) {
			boolean isHit2 = bn.paintOverlay(ok, cursorInfo, g2, modelTime, renderContext, pickResult, w);
			if (isHit2) {
				hit = true;
			}
		}

		return hit;
	}

	@Override
	public boolean acceptAll(AudioSettings sh) {

		boolean ok = true;

		for (BaseNode2 bn : children) {
			// Each child is cast to Tag, so a child of another type throws ClassCastException; the
			// loop stops at the first rejection, and no children gives true.
			ok = ((Tag) bn).accept(sh);
			if (!ok) {
				return false;
			}
		}

		return ok;
	}

	@Override
	public String describe() {

		String arg = "";

		arg = name;
		String str = "";

		str = str + strings[10] + arg + strings[2];
		str = str + strings[13];

		// Both start and end dates must be non-null, or getTime throws a NullPointerException.
		String temporalStart = DateFormatter.format(getStartDate().getTime(), strings[7]);
		String temporalEnd = DateFormatter.format(getEndDate().getTime(), strings[12]);
		str = str + strings[1] + temporalStart + strings[6] + temporalEnd + strings[0];
		double duration = getDuration();
		str = str + strings[4] + duration + strings[9];

		// The notes section is appended only when the notes list exists and is not empty.
		if (notes != null) {
			if (notes.size() > 0) {
				str = str + strings[5];
				ArrayList<String> list = getNotes();
				for (String s : list) {
					str = str + strings[3] + s + strings[9];
				}
			}
		}

		return str;
	}

	@Override
	public String getKind() {
		return strings[8];
	}

	/**
	 * Filled in index order by the static initializer below, and read by describe and getKind.
	 */
	private static final String[] strings = new String[14];

	static {
		int index = 0;
		String param = "";
		int numberArgs = param.length();
		char delimitter = 4;
		int position = -1;
		// the first block is decoded with key 80, the second one with key 6
		int xorKey = 80;
		boolean secondBlock = false;
		// The loop exits at once whenever the current param is empty. Otherwise it cuts param into
		// chunks: the first chunk is delimitter characters long, and each later chunk's length is
		// read from the character just after the previous chunk. Once the first param runs out, it
		// switches once to a second param with a chunk length of 16 and then ends.
		while(true) {
			position++;
			if (param.isEmpty()) break;
			String key = param.substring(position, position + delimitter);
			char[] cArray = key.toCharArray();
			int counter2 = 0;
			do {
				int encodingKey;
				// Each character is XORed with xorKey combined with one of seven values, cycling
				// by position within the chunk.
				switch(counter2 % 7) {
					case 0: encodingKey = 112; break;
					case 1: encodingKey = 15; break;
					case 2: encodingKey = 42; break;
					case 3: encodingKey = 118; break;
					case 4: encodingKey = 122; break;
					case 5: encodingKey = 94; break;
					default: encodingKey = 33; break;
				}
				cArray[counter2] = (char) (cArray[counter2] ^ (xorKey ^ encodingKey));
				counter2++;
			} while(counter2 < cArray.length);
			strings[index++] = new String(cArray).intern();
			position = position + delimitter;
			if(position < numberArgs) {
				delimitter = param.charAt(position);
			} else if(!secondBlock) {
				secondBlock = true;
				param = "";
				numberArgs = param.length();
				delimitter = 16;
				position = -1;
				xorKey = 6;
			} else {
				break;
			}
		}
	}

}
