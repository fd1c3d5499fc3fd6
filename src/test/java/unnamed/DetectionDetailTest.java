/*
 * Registers a listener with RvDetectionFactory, then shows detection details for a mesh and for a
 * shape. Each show call must produce one report carrying the shown result and its phase. The test
 * also checks figures computed from the geometry: the mesh outline has three points and the shape
 * has two.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Point3f;
import org.junit.jupiter.api.Test;

import algo.detection.RvDetectionFactory;

class DetectionDetailTest {

    @Test
    void detectedItemsReachTheDetectionListeners() {
        Mesh mesh = new Mesh();
        mesh.getOutline(false).add(new Point3f(0, 0, 0));
        mesh.getOutline(false).add(new Point3f(3, 0, 0));
        mesh.getOutline(false).add(new Point3f(3, 4, 0));
        Shape shape = new Shape();
        shape.getPoints().add(new Point3f(0, 0, 0));
        shape.getPoints().add(new Point3f(0, 0, 2));
        List<ReportTask> reports = new ArrayList<>();
        // The listener only collects reports. It is removed in finally so that later tests do not
        // feed it, even if a show call throws.
        RenderResultListener listener = reports::add;
        RvDetectionFactory.addDetectionListener(listener);
        try {
            DetectionDetail.show(null, Phase.PROPAG, Status.DONE_SUCCESS, mesh, null);
            DetectionDetail.show(null, Phase.DETECT, Status.DONE_SUCCESS, shape, null);
        } finally {
            RvDetectionFactory.removeDetectionListener(listener);
        }
        assertEquals(2, reports.size());
        DetectionBase report = reports.get(0).getReport();
        assertSame(mesh, report.getResult());
        assertEquals(Phase.PROPAG, report.getPhase());
        assertEquals(1, report.getType());
        assertSame(shape, reports.get(1).getReport().getResult());
        // The expected values come from the points added above. The mesh outline runs (0,0,0),
        // (3,0,0), (3,4,0), and the shape's two points are 2 apart along z.
        assertEquals(7, mesh.getRatio(), 1e-6);
        assertEquals(3, mesh.getCount());
        assertEquals(2, shape.computeRatio(false), 1e-6);
    }
}
