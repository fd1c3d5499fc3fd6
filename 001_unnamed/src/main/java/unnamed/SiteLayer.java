package unnamed;

import geometry.Point32;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The site canvas: a plan of the site's sources, each a box with its label (laid side by side in
 * {@link LayoutMode#AUTOMATIC}), and the markers drawn on it, to a scale the view zooms and centres.
 */
public class SiteLayer extends JPanel implements KeyHandler3 {

	private static final long serialVersionUID = 1L;

	/** Size and gap of a source's box on the plan, in plan units. */
	static final double BOX = 100, GAP = 20;

	private final LayoutMode mode;
	private final Map<ExportSource, Selection.Node> boxes = new LinkedHashMap<>();
	private final List<double[]> markers = new ArrayList<>();
	private final View view = new View();
	private SummaryResource model;
	private ExportSource selectedItem;
	private boolean locked;

	/** The scale and the plan point at the centre of the canvas. */
	public static class View {
		private float scaleFactor = 1;
		private double centreX, centreY;

		public float getScaleFactor() {
			return scaleFactor;
		}

		/** Back to scale 1 with the plan's origin in the centre. */
		public void reset() {
			scaleFactor = 1;
			centreX = 0;
			centreY = 0;
		}
	}

	public SiteLayer(Application application, LayoutMode mode, String name) {
		this.mode = mode;
		setName(name);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!locked)
					setSelectedItem(itemAt(e.getX(), e.getY()));
			}
		});
	}

	public View getViewTransform() {
		return view;
	}

	public View getRenderer() {
		return view;
	}

	public double getScale() {
		return view.scaleFactor;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setHidden(boolean hidden) {
		setVisible(!hidden);
	}

	public void setInteractive(boolean interactive) {
		setLocked(!interactive);
	}

	public void setTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}

	public void setSubtitle(String subtitle) {
		setToolTipText(subtitle);
	}

	public SummaryResource getModel() {
		return model;
	}

	public void setModel(SummaryResource model) {
		this.model = model;
		repaint();
	}

	public ExportSource getSelectedItem() {
		return selectedItem;
	}

	/** @return the marker settings of the shown source, which hold its unit; null without a source */
	public HudConfig getUnitSettings() {
		return getExportSource() == null ? null : getExportSource().getHudConfig();
	}

	public ExportSource getExportSource() {
		return selectedItem;
	}

	public void setSelectedItem(ExportSource item) {
		selectedItem = item;
		repaint();
	}

	/** @return the selected source with its box */
	public Selection getSelection() {
		return new Selection(selectedItem == null ? null : boxes.get(selectedItem));
	}

	/** Puts the source on the plan (after the others, when laid out automatically) and selects it. */
	public void showNode(ExportSource node, Object view, Object options) {
		if (node == null)
			return;
		if (!boxes.containsKey(node)) {
			double x = mode == LayoutMode.AUTOMATIC ? boxes.size() * (BOX + GAP) : 0;
			boxes.put(node, new Selection.Node(node, new Point32(x, 0, 0), new Point32(BOX, BOX, 0)));
		}
		setSelectedItem(node);
	}

	/** Draws a circle of the given radius and line width around the point, given in the frame's world coordinates. */
	public void drawMarker(Point32 centre, ConfigKey frame, float radius, float width) {
		Point32 p = frame == null ? centre : frame.fromWorld(centre.x, centre.y, centre.z, true);
		markers.add(new double[] { p.x, p.y, radius, width });
		repaint();
	}

	/**
	 * Puts the middle of the box in the centre of the canvas at the given scale.
	 *
	 * @return false when the scale is not a positive number
	 */
	public boolean centerOn(Point32 anchor, Point32 extent, double scale) {
		if (!(scale > 0))
			return false;
		view.scaleFactor = (float) scale;
		view.centreX = anchor.x + extent.x / 2;
		view.centreY = anchor.y + extent.y / 2;
		return true;
	}

	public void resetView() {
		view.reset();
		repaint();
	}

	public void refresh() {
		repaint();
	}

	/** Shows the site again after a change of the model. */
	@Override
	public void onEvent(ModelEvent2 event) {
		repaint();
	}

	/** @return the source whose box holds the canvas point, or null */
	ExportSource itemAt(int x, int y) {
		double px = view.centreX + (x - getWidth() / 2.0) / view.scaleFactor;
		double py = view.centreY + (y - getHeight() / 2.0) / view.scaleFactor;
		for (Map.Entry<ExportSource, Selection.Node> e : boxes.entrySet()) {
			Point32 a = e.getValue().getAnchor(), s = e.getValue().getExtent();
			if (px >= a.x && px <= a.x + s.x && py >= a.y && py <= a.y + s.y)
				return e.getKey();
		}
		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(getWidth() / 2.0, getHeight() / 2.0);
		g2.scale(view.scaleFactor, view.scaleFactor);
		g2.translate(-view.centreX, -view.centreY);
		for (Map.Entry<ExportSource, Selection.Node> e : boxes.entrySet()) {
			Point32 a = e.getValue().getAnchor(), s = e.getValue().getExtent();
			g2.setStroke(new BasicStroke(e.getKey() == selectedItem ? 3 : 1));
			g2.drawRect((int) a.x, (int) a.y, (int) s.x, (int) s.y);
			g2.drawString(String.valueOf(e.getKey().getLabel()), (int) a.x + 4, (int) (a.y + s.y / 2));
		}
		for (double[] m : markers) {
			g2.setStroke(new BasicStroke((float) m[3]));
			g2.draw(new Ellipse2D.Double(m[0] - m[2], m[1] - m[2], 2 * m[2], 2 * m[2]));
		}
		g2.dispose();
	}
}
