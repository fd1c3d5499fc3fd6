package unnamed;

import geometry.Point32;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The window in which the radius of a sphere is edited while its constraints are edited: the radius in steps,
 * from the smallest size up to twice the radius offered first; each change goes to the listener as "radius".
 */
public class ConstraintEditor {

	/** Whether the editing logs the sizes it works with. */
	public static boolean DEBUG = false;

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private JDialog dialog;
	private double maximum;

	/** @return the radius offered first for a shape of the given size: the size itself, at least the smallest size */
	public static double defaultRadius(double size) {
		return Math.max(size, Defaults.MIN_SIZE);
	}

	public void setListener(PropertyChangeListener listener) {
		for (PropertyChangeListener old : listeners.getPropertyChangeListeners())
			listeners.removePropertyChangeListener(old);
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Opens the window at the given radius; an open window stays as it is unless force is set.
	 *
	 * @param centre        the centre of the sphere, shown in the title
	 * @param radius        the radius of the sphere
	 * @param defaultRadius the radius offered first
	 * @param step          the step of the radius
	 * @param links         the point keys linked while editing
	 */
	public void open(Point32 centre, double radius, double defaultRadius, double step, App app, FileFormat format,
			PropertyMap options, Map<PointKey, PointKey> links, boolean force) {
		if (isActive() && !force)
			return;
		close();
		maximum = 2 * Math.max(radius, defaultRadius);
		SpinnerNumberModel model = new SpinnerNumberModel(Math.max(radius, Defaults.MIN_SIZE), Defaults.MIN_SIZE, maximum, step);
		JSpinner spinner = new JSpinner(model);
		spinner.addChangeListener(e -> listeners.firePropertyChange("radius", null, model.getNumber().doubleValue()));
		Application owner = app != null ? app.getActionSupport() : null;
		dialog = new JDialog(owner != null ? owner.getFrame() : null, Batch.formatPoint(new geometry.Point33(centre)));
		dialog.add(spinner, BorderLayout.CENTER);
		dialog.pack();
		dialog.setVisible(true);
	}

	/** @return whether the window is open */
	public boolean isActive() {
		return dialog != null && dialog.isVisible();
	}

	/** @return the share of the largest radius that the given radius takes, 0 to 1 */
	public double getAngle(double radius) {
		return maximum > 0 ? Math.max(0, Math.min(1, radius / maximum)) : 0;
	}

	public void close() {
		if (dialog != null)
			dialog.dispose();
		dialog = null;
	}
}
