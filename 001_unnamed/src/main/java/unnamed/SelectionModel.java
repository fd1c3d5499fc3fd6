package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/**
 * The 3D view of the items selected in a results window, with its camera. A plain stand-in for the renderer: it
 * draws the header and caption, and each item as a labelled box in a row (the subtitle when there is none).
 */
public abstract class SelectionModel extends JPanel implements ViewComponent {

	private static boolean optionSelected;

	private static final long serialVersionUID = 1L;

	private final Camera camera = new Camera(this);
	private final List<Object> items = new ArrayList<>();
	private final Set<Quality> qualities = EnumSet.allOf(Quality.class);
	private String header, caption, subtitle;
	private boolean grid = true, toolbar = true, status = true, autoScale, legend = true, active;
	private Alignment alignment = Alignment.TOP;
	private App project;
	private SampleIndex index;

	/** @return whether the views show the option of the settings dialog's scale panel */
	public static boolean isOptionSelected() {
		return optionSelected;
	}

	public static void setOptionSelected(boolean selected) {
		optionSelected = selected;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public void setGridVisible(boolean visible) {
		grid = visible;
	}

	public void setToolbarVisible(boolean visible) {
		toolbar = visible;
	}

	public void setStatusVisible(boolean visible) {
		status = visible;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public void setLegendVisible(boolean visible) {
		legend = visible;
	}

	/** Lets the view show the kind of image, or not. */
	public void setQualityMode(Quality quality, boolean enabled, boolean redraw) {
		if (enabled)
			qualities.add(quality);
		else
			qualities.remove(quality);
		if (redraw)
			updateView();
	}

	/** The view draws only while it is shown. */
	public void setActive(boolean active) {
		this.active = active;
		updateView();
	}

	public void setProject(App project) {
		this.project = project;
	}

	/** The point index whose points the view shows about the items. */
	public void updateIndex(SampleIndex index) {
		this.index = index;
		updateView();
	}

	/** Shows the given items of the project (with {@code keep}, beside those shown). */
	public void applySelection(Collection<?> selection, App parent, boolean keep) {
		if (!keep)
			items.clear();
		items.addAll(selection);
		project = parent;
		updateView();
	}

	@Override
	public void updateView() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!active)
			return;
		g.setColor(Color.DARK_GRAY);
		int y = alignment == Alignment.TOP ? 14 : getHeight() - 4;
		g.drawString((header == null ? "" : header) + (caption == null ? "" : " " + caption), 4, y);
		if (items.isEmpty() && subtitle != null)
			g.drawString(subtitle, 4, getHeight() / 2);
		int cell = Math.max(20, Math.min(80, getWidth() / Math.max(1, items.size())));
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			String name = item instanceof Document2 ? ((Document2) item).getName()
					: item instanceof AbstractShapeObject ? ((AbstractShapeObject) item).getName() : String.valueOf(item);
			g.drawRect(i * cell + cell / 8, 30, cell * 3 / 4, cell * 3 / 4);
			if (name != null)
				g.drawString(name, i * cell + cell / 8, 30 + cell * 3 / 4 + 12);
		}
	}
}
