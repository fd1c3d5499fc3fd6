/*
 * Tests Registry's checked setter on the cylinder radius limits and on the sphere constraint
 * switch. Both tests change static fields of Registry, so each restores them in a finally block.
 * registry() reuses the singleton when one exists and builds a new Registry only otherwise.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.jupiter.api.Test;

class RegistryTest {

	private static Registry registry() {
		Registry registry = Registry.getInstance();
		return registry != null ? registry : new Registry();
	}

	@Test
	void aRadiusLimitIsTakenOnlyWhileTheMinimumStaysBelowTheMaximum() {
		Registry registry = registry();
		double min = Registry.cylRadiusMin, max = Registry.cylRadiusMax;
		try {
			// A Measurement2 is accepted as the value and reads back as the same number.
			assertTrue(registry.setValueChecked(ParamId.CYL_RADIUS_ALLOWED_MIN, new Measurement2<>(ValueClass.SCALAR, 0.5), true));
			assertEquals(0.5, ((Measurement2<?>) registry.getValue(ParamId.CYL_RADIUS_ALLOWED_MIN)).doubleValue());

			// Each of the next three values would break the rule that the minimum stays below the
			// maximum: a minimum above the maximum, and a maximum below the 0.5 minimum, given
			// once as the string "0.4" and once as -1.0. None of them changes the stored limits.
			registry.setValueChecked(ParamId.CYL_RADIUS_ALLOWED_MIN, max + 1, true);
			registry.setValueChecked(ParamId.CYL_RADIUS_ALLOWED_MAX, "0.4", true);
			registry.setValueChecked(ParamId.CYL_RADIUS_ALLOWED_MAX, -1.0, true);
			assertEquals(0.5, Registry.cylRadiusMin);
			assertEquals(max, Registry.cylRadiusMax);
		} finally {
			Registry.cylRadiusMin = min;
			Registry.cylRadiusMax = max;
		}
	}

	@Test
	void switchingTheSphereConstraintOffDisablesItsRadiusRowsAndTellsTheirObservers() {
		Registry registry = registry();
		List<Object> told = new ArrayList<>();
		Observer observer = (source, value) -> told.add(value);
		registry.addObserver(ParamId.SPHERE_RADIUS_ALLOWED_MAX, observer);
		try {
			// Turning the switch off disables only the sphere radius rows, while the cylinder row
			// stays enabled. The observer of the maximum row is told once, with the current sphere
			// maximum.
			registry.setValueChecked(ParamId.SPHERE_ENABLE_RADIUS_CONSTRAINT, false, true);
			assertEquals(AccessState.DISABLED, registry.getAccessState(ParamId.SPHERE_RADIUS_ALLOWED_MIN, null));
			assertEquals(AccessState.ENABLED, registry.getAccessState(ParamId.CYL_RADIUS_ALLOWED_MIN, null));
			assertEquals(List.of(Registry.sphereRadiusMax), told);
		} finally {
			// The switch is reset on the static field itself and the observer is removed, so later
			// tests start with the constraint on and without this listener.
			Registry.sphereEnableRadiusConstraint = true;
			registry.removeObserver(ParamId.SPHERE_RADIUS_ALLOWED_MAX, observer);
		}
	}
}
