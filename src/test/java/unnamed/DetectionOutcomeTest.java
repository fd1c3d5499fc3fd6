/*
 * Checks that DetectionOutcome.showSuccess and showFailure each hand one report to the detection
 * listeners. The success report has phase DETECT, status DONE_SUCCESS and type 3. The failure
 * report has status DONE_FAIL and a non-null description.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import algo.detection.RvDetectionFactory;

class DetectionOutcomeTest {

    @Test
    void outcomeOfASearchReachesTheDetectionListeners() {
        List<ReportTask> reports = new ArrayList<>();
        RenderResultListener listener = reports::add;
        // Removing the listener in finally keeps it from collecting reports from other tests, even
        // if a show call throws.
        RvDetectionFactory.addDetectionListener(listener);
        try {
            DetectionOutcome.showSuccess(null, 0.75);
            DetectionOutcome.showFailure(null);
        } finally {
            RvDetectionFactory.removeDetectionListener(listener);
        }
        assertEquals(2, reports.size());
        DetectionBase success = reports.get(0).getReport();
        assertEquals(Phase.DETECT, success.getPhase());
        assertEquals(Status.DONE_SUCCESS, success.getStatus());
        assertEquals(3, success.getType());
        DetectionBase failure = reports.get(1).getReport();
        assertEquals(Status.DONE_FAIL, failure.getStatus());
        assertNotNull(failure.describe(false));
    }
}
