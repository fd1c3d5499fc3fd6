package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

/**
 * Hands the changes of a {@link ConstraintEditor} to the sphere whose constraints are edited: a new radius
 * ("radius") is set on the sphere, a box ("cube") takes the sphere's place.
 */
public class ConstraintListener implements PropertyChangeListener {

	private final Sphere sphere;
	private final Consumer<Double> radiusChanged;
	private final Consumer<OrientedBoxShape> cubeChanged;

	public ConstraintListener(Sphere sphere, Consumer<Double> radiusChanged, Consumer<OrientedBoxShape> cubeChanged) {
		this.sphere = sphere;
		this.radiusChanged = radiusChanged;
		this.cubeChanged = cubeChanged;
	}

	/** @return the radius of the sphere */
	public double getValue() {
		return sphere.getRadius(false);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("radius".equals(event.getPropertyName()) && event.getNewValue() instanceof Number) {
			double radius = ((Number) event.getNewValue()).doubleValue();
			sphere.setRadius(radius, true);
			radiusChanged.accept(radius);
		} else if ("cube".equals(event.getPropertyName()) && event.getNewValue() instanceof OrientedBoxShape) {
			cubeChanged.accept((OrientedBoxShape) event.getNewValue());
		}
	}
}
