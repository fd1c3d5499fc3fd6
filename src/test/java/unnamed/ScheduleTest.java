/*
 * Tests Schedule activities placed on one day. An activity starts its offset after what it
 * follows, or after the day's start when it follows nothing, and lasts as long as its motion. It
 * moves its resource along that motion when rendered, shares TimeBlocks with activities it
 * overlaps, answers clicks on its timeline bar, and writes and reads back its data. Times come
 * from at(), in hours after the start of a fixed calendar day.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import geometry.Matrix4;
import geometry.MousePoint;
import geometry.Point32;
import geometry.Vector32;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScheduleTest {

	/**
	 * Milliseconds in one hour.
	 */
	private static final long HOUR = 3_600_000L;

	/**
	 * The day that every activity is placed on; it holds the start of that day.
	 */
	private static final Bond day = new Bond(at(0).getTime());

	private static Calendar at(double hours) {
		Calendar c = Calendar.getInstance();
		// clear wipes every field, so the calendar holds the start of the date set next rather
		// than the current time.
		c.clear();
		c.set(2026, Calendar.JANUARY, 5);
		// Fractional hours are converted to milliseconds and truncated to long: 1.5 hours gives
		// 5,400,000.
		c.setTimeInMillis(c.getTimeInMillis() + (long) (hours * HOUR));
		return c;
	}

	/** An activity of the day: its motion takes the given hours, it starts the offset after what it follows. */
	private static Schedule activity(String name, double offset, double hours, Schedule... follows) {
		ItemGroup2 motion = new ItemGroup2(name);
		// A single atom moves by (1, 0, 0) over the given hours, and that duration is how long the
		// activity lasts.
		motion.addAtom(0, new Vector32(1, 0, 0), 0f, "z", (long) (hours * HOUR), "");
		Schedule s = new Schedule(day);
		s.configure((long) (offset * HOUR), name, motion, null, new PropertyMap(), null, List.of(follows));
		return s;
	}

	@Test
	void anActivityStartsTheOffsetAfterTheLastOneItFollows() {
		// dig starts 2 h in and lasts 1.5 h, so it finishes at 3.5. pour follows it, so it starts
		// 1 h later at 4.5 and finishes at 5.5.
		Schedule dig = activity("dig", 2, 1.5), pour = activity("pour", 1, 1, dig);
		assertEquals(at(2), dig.getStart());
		assertEquals(at(3.5), dig.getFinish());
		assertEquals(at(4.5), pour.getStart());
		assertEquals(at(5.5), pour.getFinish());
		// dig lists pour among its items, the activities that follow it.
		assertEquals(List.of(pour), dig.getItems());
		assertFalse(pour.validate(), "within the day");

		// An extra hour moves dig to run from 3 to 4.5, and after recalculate, pour starts at 5.5.
		dig.addOffset(HOUR);
		pour.recalculate();
		assertEquals(at(5.5), pour.getStart(), "moves with the activity it follows");
	}

	@Test
	void anActivityMovesItsResourceAlongItsMotionUntilItFinishes() {
		Schedule lift = activity("lift", 2, 2);
		Group crane = new Group();
		lift.setResource(crane);
		// The lift runs from 2 to 4, so at 3 it is half way and the resource's matrix holds 0.5 of
		// the motion's 1 along x. At 6, past the finish, it stays at the full 1.
		assertTrue(lift.renderAt(at(3).getTimeInMillis(), at(3).getTimeInMillis(), null, false));
		assertEquals(0.5, ((Matrix4) crane.getProperties().get(Document2.MATRIX)).m03, 1e-6, "half way");
		lift.renderAt(at(6).getTimeInMillis(), at(6).getTimeInMillis(), null, false);
		assertEquals(1, ((Matrix4) crane.getProperties().get(Document2.MATRIX)).m03, 1e-6, "stays at the end");
	}

	@Test
	void overlappingActivitiesShareATimeBlock() {
		Schedule a = activity("a", 2, 1.5), b = activity("b", 3, 1), c = activity("c", 5, 1);
		// a spans 2 to 3.5, b spans 3 to 4 and c spans 5 to 6. Only a and b overlap, from 3 to
		// 3.5, which gives one block of half an hour, 0.5/24 of a day, listing b before a. c
		// overlaps nothing and gets no block.
		List<TimeBlock> blocks = TimeBlock.combineOverlapping(List.of(a, b, c));
		assertEquals(1, blocks.size());
		TimeBlock overlap = blocks.get(0);
		assertEquals(at(3), overlap.getStart());
		assertEquals(at(3.5).getTimeInMillis(), overlap.getEnd().getTimeInMillis());
		assertEquals(List.of(b, a), overlap.getItems());
		assertEquals(0.5 / 24, overlap.getDurationDays(), 1e-9);

		BlockModel model = new BlockModel(null);
		model.setBlocks(blocks);
		// BlockModel finds the block that holds a, and none for c.
		assertEquals(List.of(overlap), model.findBlocksContaining(a));
		assertTrue(model.findBlocksContaining(c).isEmpty());
	}

	@Test
	void aClickOnABarPicksItsActivityAndOverlap() {
		Schedule a = activity("a", 2, 1.5), b = activity("b", 3, 1);
		TimeBlock overlap = TimeBlock.combineOverlapping(List.of(a, b)).get(0);
		Graphics2D g = new BufferedImage(1400, 40, BufferedImage.TYPE_INT_RGB).createGraphics();
		TimelineSelection state = new TimelineSelection();
		state.eventType = MouseEvent.MOUSE_CLICKED;
		state.button = MouseEvent.BUTTON1;
		TimeScale scale = new TimeScale(2400); // 100 pixels an hour, after the 300 pixels of the name column

		// With at(1) as the left edge, x = 300 + 100 × (hours − 1), so a's bar covers x 400 to 550
		// and the overlap covers 500 to 550. A click at 600 misses a and focuses nothing, a click
		// at 420 hits a and focuses it, and a click at 520 hits the overlap and selects it.
		assertFalse(a.drawTimeline(true, new MousePoint(600, 20), g, at(1), scale, state, 1300));
		assertNull(state.focused);
		assertTrue(a.drawTimeline(true, new MousePoint(420, 20), g, at(1), scale, state, 1300));
		assertSame(a, state.focused);
		assertTrue(overlap.draw(true, new MousePoint(520, 20), g, at(1), scale, state, 1300));
		assertTrue(state.selected.contains(overlap));
	}

	@Test
	void aWrittenActivityReadsBack() throws Exception {
		Schedule s = activity("lift", 2, 1);
		// The geometry entry puts the activity at (1, 2, 3).
		s.setGeometry(new ItemEntry(ObjectType.STRUCTURE, "", 0L, 1, 2, 3, false, "", true));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writing and then reading with the same key "sched" restores the name, the offset, the
		// start derived from that offset and the geometry position.
		s.write(new DataOutputStream(bytes), "sched", false, null);

		Schedule read = new Schedule(day);
		read.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "sched");
		assertEquals("lift", read.getName());
		assertEquals(at(2), read.getStart());
		assertEquals(2 * HOUR, read.getOffset());
		assertEquals(new Point32(1, 2, 3), read.getGeometryPosition());
	}
}
