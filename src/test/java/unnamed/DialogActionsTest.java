/*
 * Covers three parts of the dialog and chart code. It refreshes one Bond of a Project3 through
 * DialogActions.refreshItem and exports a Bond with one Schedule as text. It also centres a time
 * with PagePanel.showTime in an 800-pixel view.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DialogActionsTest {

	@Test
	void refreshingADayRecalculatesItsActivitiesAndMakesItTheActiveOne() {
		Project3 project = new Project3(null);
		Bond monday = new Bond(new Date(0));
		Bond tuesday = new Bond(new Date(86_400_000L));
		project.addBond(monday);
		project.addBond(tuesday);
		project.activate(tuesday);
		monday.setExpanded(true);
		Schedule lift = new Schedule(monday);
		// The day starts at epoch 0 and the schedule is offset by one hour. After the refresh, its
		// start is recalculated to 3 600 000 ms.
		lift.setOffset(3_600_000L);
		monday.addTask(lift);

		// Tuesday was the active day before this call. The refresh must move the active mark to
		// monday and collapse monday.
		DialogActions.refreshItem(project, monday);

		assertTrue(monday.isActive());
		assertFalse(tuesday.isActive());
		assertFalse(monday.isExpanded());
		assertEquals(3_600_000L, lift.getStart().getTimeInMillis());
	}

	@Test
	void aDayIsExportedAsItsNameAndDateThenALinePerActivity() {
		Bond day = new Bond(new Date(0));
		day.setName("site");
		Schedule lift = new Schedule(day);
		lift.setName("lift");
		lift.getStart().setTimeInMillis(10);
		day.addTask(lift);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		day.export(new OutputSink(bytes), "h", null, null, false, null);
		// The expected text is the header line, then the name and date in ms, then one
		// tab-separated line for the schedule. Carriage returns are stripped, so either line
		// ending passes.
		assertEquals("h\nsite\t0\nlift\t10\t10\t\t\n", bytes.toString(StandardCharsets.UTF_8).replace("\r", ""));
	}

	@Test
	void showingATimeCentresItAtAScaleWhereOneUnitTakesHalfTheView() {
		PagePanel chart = new PagePanel(null, new Bond(new Date(0)));
		chart.getRenderContext().visibleWidth = 800;
		Calendar noon = Calendar.getInstance();
		noon.setTimeInMillis(43_200_000L);
		// The view is 800 pixels wide and noon is 43 200 000 ms. The view therefore starts one
		// hour earlier, at 39 600 000 ms, and noon lands at pixel 400, the middle of the view.
		chart.showTime(noon, Calendar.HOUR_OF_DAY, -400);
		assertEquals(39_600_000L, chart.getCalendar().getTimeInMillis());
		assertEquals(400.0, chart.getRenderContext().toPixels(noon, chart.getCalendar()), 1e-6);
	}
}
