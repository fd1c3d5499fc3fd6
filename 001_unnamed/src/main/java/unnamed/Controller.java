package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The 3D view of the detection-results window (MainWindow4), with its toolbar (ToolBarPanel): the selected shapes
 * laid out in a grid that zooms and recentres, the display, sort and visibility options of the toolbar, and the
 * current shape, which it hands on to its listeners. A plain stand-in for the renderer: it draws each shape as a
 * labelled box.
 */
public class Controller extends JPanel implements ViewComponent {

	private static final long serialVersionUID = 1L;

	/** The drawing surface of the view. */
	public static class Display extends JComponent {

		private static final long serialVersionUID = 1L;
		private final Controller view;

		Display(Controller view) {
			this.view = view;
		}

		public void refresh() {
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			int cell = Math.max(1, (int) (80 * view.zoom));
			if (view.grid) {
				g.setColor(Color.LIGHT_GRAY);
				for (int x = view.offsetX % cell; x < getWidth(); x += cell) g.drawLine(x, 0, x, getHeight());
				for (int y = view.offsetY % cell; y < getHeight(); y += cell) g.drawLine(0, y, getWidth(), y);
			}
			if (view.modeShown) {
				g.setColor(Color.DARK_GRAY);
				g.drawString(view.mode == 2 ? "\u2195" : "\u25a1", 4, 14);
			}
			if (!view.points) return;
			List<AbstractShapeObject> shapes = view.sortedShapes();
			int columns = Math.max(1, (int) Math.ceil(Math.sqrt(shapes.size())));
			for (int i = 0; i < shapes.size(); i++) {
				AbstractShapeObject shape = shapes.get(i);
				int x = view.offsetX + (i % columns) * cell + cell / 8, y = view.offsetY + (i / columns) * cell + cell / 8;
				g.setColor(shape == view.current && view.selection ? Color.ORANGE : Color.GRAY);
				if (view.layers) g.fillRect(x, y, cell * 3 / 4, cell * 3 / 4);
				else g.drawRect(x, y, cell * 3 / 4, cell * 3 / 4);
				if (view.labels && shape.getName() != null) {
					g.setColor(Color.BLACK);
					g.drawString(shape.getName(), x, y + cell * 3 / 4 + 12);
				}
			}
		}
	}

	final Display display;
	private final ToolBarPanel toolBar;
	private final List<AbstractShapeObject> shapes = new ArrayList<>();
	private final List<KeyHandler3> listeners = new ArrayList<>();
	private AbstractShapeObject current;
	private int mode = 1, displayValue = 1, sortOrder = 2;
	private boolean grid = true, layers = true, modeShown = true, selection = true, points = true, labels = true;
	private double zoom = 1;
	private int offsetX, offsetY;

	public Controller(Window owner, Application app, boolean withToolBar) {
		super(new BorderLayout());
		display = new Display(this);
		toolBar = new ToolBarPanel(this);
		if (withToolBar) add(toolBar.getToolBar(), BorderLayout.NORTH);
		add(display, BorderLayout.CENTER);
	}

	private List<AbstractShapeObject> sortedShapes() {
		List<AbstractShapeObject> sorted = new ArrayList<>(shapes);
		if (mode == 2) {
			sorted.sort((a, b) -> Double.compare(a.getAmount(), b.getAmount()) * (sortOrder == 1 ? -1 : 1));
		}
		return sorted;
	}

	private final Camera camera = new Camera(this);

	public Camera getCamera() {
		return camera;
	}

	public void addListener(KeyHandler3 listener) {
		listeners.add(listener);
	}

	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public int getDisplayValue() { return displayValue; }
	public void setDisplayValue(int value) { displayValue = value; }
	public int getSortOrder() { return sortOrder; }
	public void setSortOrder(int order) { sortOrder = order; }
	public boolean isGridVisible() { return grid; }
	public void setGridVisible(boolean visible) { grid = visible; }
	public void setLayersVisible(boolean visible) { layers = visible; }
	public void setModeVisible(boolean visible) { modeShown = visible; }
	public void setSelectionVisible(boolean visible) { selection = visible; }
	public void setPointsVisible(boolean visible) { points = visible; }
	public void setLabelsVisible(boolean visible) { labels = visible; }

	public void zoomIn() { zoom *= 1.25; }
	public void zoomOut() { zoom /= 1.25; }

	/** Scales the grid of shapes to fill the view. */
	public void zoomToFit() {
		int columns = Math.max(1, (int) Math.ceil(Math.sqrt(shapes.size())));
		int size = Math.max(1, Math.min(display.getWidth(), display.getHeight()));
		zoom = size / (80.0 * columns);
		recenter();
	}

	public void recenter() {
		int columns = Math.max(1, (int) Math.ceil(Math.sqrt(shapes.size())));
		int extent = (int) (80 * zoom) * columns;
		offsetX = (display.getWidth() - extent) / 2;
		offsetY = (display.getHeight() - extent) / 2;
	}

	/** Redraws the view and its toolbar and tells the listeners that what it shows changed. */
	public void updateView() {
		toolBar.refresh();
		SwingUtilities.invokeLater(new RefreshRunner(this));
		ModelEvent2 event = new ModelEvent2(ModelEvent.STRUCTURE_MODIFIED, current, false);
		for (KeyHandler3 listener : listeners) listener.onEvent(event);
	}

	public AbstractShapeObject getCurrentShape() { return current; }
	public AbstractShapeObject getSelectedItem() { return current; }

	/** Shows the shapes among the given items; the first becomes the current shape. */
	public void applySelection(Collection<Object> items, App parent, boolean keep) {
		if (!keep) shapes.clear();
		for (Object item : items) {
			if (item instanceof AbstractShapeObject && !shapes.contains(item)) shapes.add((AbstractShapeObject) item);
		}
		current = shapes.isEmpty() ? null : shapes.get(0);
		updateView();
	}

	public void refreshItem(boolean updateTree, boolean fromSelection) {
		updateView();
	}

	/** Shows the current state again when the window shows the view. */
	public void setActive(boolean active) {
		if (active) updateView();
	}
}
