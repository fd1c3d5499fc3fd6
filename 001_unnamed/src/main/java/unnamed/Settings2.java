package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The settings of the 3D view's tools, one for the program: the active transform tool, which colour channels of
 * the points are shown ({@link ColorFilterPanel}), or whether the colour filter is off altogether.
 */
public class Settings2 {

	private static final Settings2 instance = new Settings2();

	public ToolMode toolMode = ToolMode.DEFAULT;

	private boolean disabled;
	private boolean red = true;
	private boolean green = true;
	private boolean blue = true;

	public static Settings2 getInstance() {
		return instance;
	}

	private final PropertyMap properties = new PropertyMap();

	/** @return the values the active tool edits */
	public PropertyMap getProperties() {
		return properties;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isRed() {
		return red;
	}

	public void setRed(boolean red) {
		this.red = red;
	}

	public boolean isGreen() {
		return green;
	}

	public void setGreen(boolean green) {
		this.green = green;
	}

	public boolean isBlue() {
		return blue;
	}

	public void setBlue(boolean blue) {
		this.blue = blue;
	}

	/** Whether the views hide the overlays (handles and guides) of the shapes. */
	public boolean hidden;

	/** Whether the shapes are drawn without their corner marks. */
	public boolean simpleView;

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private boolean editLocked;
	private boolean selectionLocked;

	public void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/** Sets whether the shapes other than the one being edited may be edited, and tells the listeners. */
	public void setEditLocked(boolean locked) {
		boolean old = editLocked;
		editLocked = locked;
		listeners.firePropertyChange("editLocked", old, locked);
	}

	/** Sets whether the selection may change, and tells the listeners. */
	public void setSelectionLocked(boolean locked) {
		boolean old = selectionLocked;
		selectionLocked = locked;
		listeners.firePropertyChange("selectionLocked", old, locked);
	}

	/** The options of the shape editing tool. */
	public static class ToolOptions {
		/** Whether a dragged point stays between the near and far points of the pointer's ray. */
		public boolean snap;
	}

	private final ToolOptions tool = new ToolOptions();

	public ToolOptions getTool() {
		return tool;
	}

	/** @return the item the tools edit, or null */
	public Document2 getTarget() {
		return AppContext.getDocument();
	}

	private boolean mirrored;

	/** @return whether the view is shown mirrored */
	public boolean isMirrored() {
		return mirrored;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	private boolean localMode;

	/** @return whether the transform tools work along the item's own axes rather than the view's */
	public boolean getMode() {
		return localMode;
	}
}
