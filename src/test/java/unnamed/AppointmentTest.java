/*
 * Tests overlap finding between calendar entries that share a participant. Entries are Tag objects
 * with a start and end hour on one fixed day, and participants are other tags wrapped in Node3 and
 * added to an entry's nodes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class AppointmentTest {

	private static Calendar at(int hour) {
		Calendar c = Calendar.getInstance();
		// clear resets every field, minutes and milliseconds included, so two calls with the same
		// hour compare equal.
		c.clear();
		c.set(2024, Calendar.MARCH, 4, hour, 0);
		return c;
	}

	private static Tag entry(String key, int from, int to, Tag... participants) {
		Tag tag = new Tag(key, key, at(from), at(to));
		for (Tag p : participants)
			tag.getNodes().add(new Node3(p));
		return tag;
	}

	@Test
	void entriesSharingAParticipantOverlapUntilTheEarlierEnd() {
		Tag alice = entry("alice", 0, 0), bob = entry("bob", 0, 0);
		// Meeting runs 8 to 12 and call 10 to 14, sharing alice; later starts at 15, after both
		// end.
		Tag meeting = entry("m", 8, 12, alice), call = entry("c", 10, 14, alice, bob), later = entry("l", 15, 16, alice);
		List<Appointment> overlaps = Appointment.findAllOverlaps(List.of(meeting, call, later));
		assertEquals(1, overlaps.size());
		Appointment overlap = overlaps.get(0);
		// The overlap runs from the later start, 10, to the earlier end, 12: two hours, or 2/24 of
		// a day.
		assertEquals(at(10), overlap.getStart());
		assertEquals(at(12).getTimeInMillis(), overlap.getEnd().getTimeInMillis());
		assertEquals(List.of(meeting, call), overlap.getEntries());
		assertEquals(2.0 / 24, overlap.getDurationDays(), 1e-9);
		assertTrue(meeting.isEnabled() && call.isEnabled());
		assertFalse(later.isEnabled(), "an entry after the others' end overlaps none");
	}

	@Test
	void entriesWithoutACommonParticipantDoNotOverlap() {
		Tag meeting = entry("m", 8, 12, entry("alice", 0, 0)), call = entry("c", 10, 14, entry("bob", 0, 0));
		// With no shared participant the pair gives null and the full search gives an empty list.
		assertNull(Appointment.findOverlaps(meeting, call));
		assertTrue(Appointment.findAllOverlaps(List.of(meeting, call)).isEmpty());
	}
}
