/*
 * Checks RvUtilDate's duration strings, its split of seconds into days, hours, minutes and
 * seconds, its parsing of dates in several formats and its reformatting of a date string.
 */
package util.gen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class RvUtilDateTest
{
	@Test
	void formatsDurations()
	{
		// 3725 s is 1 h, 2 min and 5 s.
		assertEquals("01:02:05", RvUtilDate.getTimeShortString(3725));
		// 90000 s is one day (86400) plus 3600 s; a count of days is shown before the clock part.
		assertEquals("1 jour 01:00:00", RvUtilDate.getTimeShortString(90000));
		// 200000 s is 2 days (172800) plus 27200 s, which is 7 h (25200) plus 2000 s, or 33 min 20
		// s; two days take the plural form.
		assertEquals("2 jours 07:33:20", RvUtilDate.getTimeShortString(200000));
		// A negative duration shows as zero.
		assertEquals("00:00:00", RvUtilDate.getTimeShortString(-5));
		// 90061 = 86400 + 3600 + 60 + 1, so one of each unit.
		assertArrayEquals(new long[] {1, 1, 1, 1}, RvUtilDate.getTimeInDaysHoursMinutesSeconds(90061));
		// Zero units are left out of the words, and the string keeps a leading space.
		assertEquals(" 1 hour 5 seconds", RvUtilDate.getTimeElapsedString(new long[] {0, 1, 0, 5}));
		assertEquals("0ms", RvUtilDate.getTimeElapsedString(new long[] {0, 0, 0, 0}));
	}

	@Test
	void readsADateInTheFirstFormatThatFits()
	{
		Date d = RvUtilDate.toDate("25.12.2020 10:30");
		assertEquals(new GregorianCalendar(2020, Calendar.DECEMBER, 25, 10, 30).getTime(), d);
		assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 4, 8, 0, 1).getTime(), RvUtilDate.toDate("2021-03-04 08:00:01"));
		assertEquals(new GregorianCalendar(2020, Calendar.DECEMBER, 25, 10, 30, 15).getTime(), RvUtilDate.toDate("25.12.2020 10:30:15"));
		assertEquals(new GregorianCalendar(2020, Calendar.DECEMBER, 25).getTime(), RvUtilDate.toDate("2020/12/25"));
		assertEquals(new Date(1000L), RvUtilDate.toDate(1000L));
		assertNull(RvUtilDate.toDate(""));
		assertNull(RvUtilDate.toDate("not a date"));
		// An int 1000 gives null, while the long 1000 above gives a Date at 1000 ms.
		assertNull(RvUtilDate.toDate(1000));
		assertEquals("2020-12-25", RvUtilDate.getDateToFormat("25/12/2020", "dd/MM/yyyy", "yyyy-MM-dd"));
	}
}
