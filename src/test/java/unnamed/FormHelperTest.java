package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormHelperTest {

	@Test
	void writesDurationsAndPicksTheirUnit() {
		assertEquals("0:00:01.500", FormHelper.formatDuration(1500));
		assertEquals("2d 1:02:03.004", FormHelper.formatDuration(2 * 86_400_000L + 3_723_004L));
		assertEquals("-0:01:00.000", FormHelper.formatDuration(-60_000));
		assertEquals(LengthUnit2.MILLISECONDS, FormHelper.largestUnit(999));
		assertEquals(LengthUnit2.MINUTES, FormHelper.largestUnit(90_000));
		assertEquals(LengthUnit2.DAY, FormHelper.largestUnit(-3 * 86_400_000L));
	}
}
