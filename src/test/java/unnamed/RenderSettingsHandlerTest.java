/*
 * Checks that RenderSettingsHandler writes render options through to the static Tuning and
 * SceneView settings and reads them back. It also checks that the spike intensity is clamped and
 * that view options report defaults when no view exists. Those settings are static, so reset puts
 * the overlap and the frustum display back after each test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RenderSettingsHandlerTest {

	private final RenderSettingsHandler handler = new RenderSettingsHandler();

	@AfterEach
	void reset() {
		Tuning.setOverlap(0);
		SceneView.setShowFrustum(false);
	}

	@Test
	void setsTheRenderersTuningAndReadsItBack() {
		assertTrue(handler.setValue(RenderOption.OVERLAP, 0.3, true));
		assertEquals(0.3, Tuning.getOverlap());
		assertEquals(0.3, handler.getValue(RenderOption.OVERLAP));
		assertTrue(handler.setValue(RenderOption.SHOW_FRUSTUM, true, true));
		assertEquals(true, handler.getValue(RenderOption.SHOW_FRUSTUM));
	}

	@Test
	void keepsTheSpikeIntensityWithinOneAndGivesTheViewDefaultsWithoutAView() {
		// 1.7 lies above the allowed range and is stored as 1.0.
		handler.setValue(RenderOption.HISTO_SPIKES, 1.7, true);
		assertEquals(1.0, handler.getValue(RenderOption.HISTO_SPIKES));
		// With no view present, the method and the range end come back as their defaults.
		assertEquals(BoundingMode.BOUNDING_BOX_INTERSECTS_FRUSTUM, handler.getValue(RenderOption.METHOD));
		assertEquals(50, handler.getValue(RenderOption.RANGE_END));
		// A key of another enum, here the first ParamId, is refused with false.
		assertFalse(handler.setValue(ParamId.values()[0], 1, true));
	}
}
