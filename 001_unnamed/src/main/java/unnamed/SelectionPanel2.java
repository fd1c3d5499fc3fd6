package unnamed;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.jogamp.java3d.View;

import geometry.Point32;

/**
 * Stand-in for the 3D image viewer (a Java3D renderer, not rebuilt here): a plain Swing panel that shows
 * the image of a scan image item. The view's clip settings are kept in a Java3D {@link View} with no canvas.
 */
public class SelectionPanel2 extends ImagePanel {

	private static final long serialVersionUID = 1L;

	private final View view = new View();
	private final JLabel busyLabel;
	private final boolean editable;
	private final Map<String, Component> resources = new LinkedHashMap<>();
	private ImageItem item;
	private Point32 position;
	private boolean hovered;
	private static SelectionPanel2 current;

	/** The viewer of {@code item} (null: none yet); {@code busyLabel} shows while an image loads. */
	public SelectionPanel2(ImageItem item, JLabel busyLabel, boolean editable, boolean locked) {
		this.busyLabel = busyLabel;
		this.editable = editable && !locked;
		resources.put(getClass().getName(), this);
		if (item != null)
			showItem(item, null, null, true, null, null, true);
	}

	/** The stand-in is its own canvas. */
	public SelectionPanel2 getCanvas() {
		return this;
	}

	/** @return the viewer that was last given an item, or null */
	public static SelectionPanel2 current() {
		return current;
	}

	/** The stand-in holds its own colour settings. */
	public SelectionPanel2 getColorSettings() {
		return this;
	}

	/** @return GRAY while the image shown has a single colour channel */
	public ColorMode getColorMode() {
		return getImage() != null && getImage().getColorModel().getNumColorComponents() == 1 ? ColorMode.GRAY : ColorMode.COLOR;
	}

	public View getView() {
		return view;
	}

	public void setBackClipDistance(double distance) {
		view.setBackClipDistance(distance);
	}

	public void setFrontClipDistance(double distance) {
		view.setFrontClipDistance(distance);
	}

	/** Shows the item's image (its primary slot); the other arguments belong to the 3D view. */
	public void showItem(ImageItem item, Object scan, Object pose, boolean reset, Object marker, Object listener, boolean repaint) {
		this.item = item;
		current = this;
		if (busyLabel != null)
			busyLabel.setVisible(true);
		setImage(item == null ? null : item.getStorage().loadImage(ImageSlot.PRIMARY));
		if (busyLabel != null)
			busyLabel.setVisible(false);
		if (repaint)
			repaint();
	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	public Component getComponent() {
		return this;
	}

	/** The named components of the viewer, whose cursors it shows. */
	public static Map<String, Component> getResources(SelectionPanel2 owner) {
		return owner.resources;
	}

	/** Whether a click may report on the shown image: it can be edited and the pointer is over it. */
	public boolean canReport() {
		return editable && hovered && item != null;
	}

	public void setPosition(Point32 position) {
		this.position = position;
	}
}
