package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.opencl.Engine;
import core.AppSettings;
import core.DemoType;
import core.EffectSettings;
import geometry.Position3;
import imaging.ProcessType;

class OclImageRendererTest {

	@Test
	void renderingWithoutAnOpenClDeviceEndsWhereTheProgramCannotBeBuilt() {
		List<Float> progress = new ArrayList<>();
		ErrorReporter reporter = new LoggingReporter() {
			@Override
			public boolean accept(Float value, String text) {
				progress.add(value);
				return true;
			}
		};
		Engine.getInstance().release(); // no device open, also on a machine that has one
		ScanImage result = new OclImageRenderer(null, new EmptyProject()).render(null, ProcessType._2K, reporter);
		assertEquals(LoadStatus.COMPILE_FAILED, result.getStatus());
		assertNull(result.getImage());
		assertEquals(List.of(0f), progress);
	}

	@Test
	void theScaleIsTheWidthOfAPixelDividedByTheDemonstrationsScale() {
		OclImageRenderer renderer = new OclImageRenderer(null, new EmptyProject());
		assertEquals(2.0, ClPipelineBase.fieldOfViewFactor(4), 1e-6);
		EffectSettings demo = new EffectSettings(DemoType.VIRTUAL);
		demo.setScale(4f);
		AppSettings.getInstance().applyEffectSettings(demo, false);
		assertEquals(0.5, renderer.updateScale(4), 1e-6);
	}

	private static BoxedItem box(double x0, double y0, double z0, double x1, double y1, double z1) {
		BoundingBox bounds = new BoundingBox(new Position3(x0, y0, z0), new Position3(x1, y1, z1));
		geometry.Transform identity = new geometry.Transform();
		identity.setIdentity();
		return new BoxedItem() {
			@Override
			public BoundingBox getBounds() {
				return bounds;
			}

			@Override
			public ConfigKey getPlacement() {
				return new ConfigKey(identity);
			}
		};
	}

	@Test
	void aBoxAroundOrTooWideForTheEyeIsSeenAllAround() {
		Position3 eye = new Position3();
		assertInstanceOf(PointProjection.class, ClPipelineBase.createProjection(box(-1, -1, -1, 3, 1, 1), eye, 100));
		assertInstanceOf(PointProjection.class, ClPipelineBase.createProjection(box(1, -50, -1, 2, 50, 1), eye, 100));
		assertInstanceOf(PointProjection.class, ClPipelineBase.createProjection(new SceneItem() {
		}, eye, 100));
		assertNull(ClPipelineBase.createProjection(box(1, 1, 1, 0, 0, 0), eye, 100));
		assertEquals(BoundingMode.EYE_BASED, ClPipelineBase.createProjection(box(-1, -1, -1, 3, 1, 1), eye, 100)
				.getFilter().getMode());
	}

}
