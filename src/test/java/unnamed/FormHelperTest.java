/*
 * Checks that largestUnit picks the largest unit that fits a duration in milliseconds. 999 stays
 * milliseconds, 90 000 ms (1.5 minutes) gives minutes, and minus three days gives day, so the sign
 * does not matter.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormHelperTest {

	@Test
	void picksTheLargestUnitOfADuration() {
		assertEquals(LengthUnit2.MILLISECONDS, FormHelper.largestUnit(999));
		assertEquals(LengthUnit2.MINUTES, FormHelper.largestUnit(90_000));
		assertEquals(LengthUnit2.DAY, FormHelper.largestUnit(-3 * 86_400_000L));
	}
}
