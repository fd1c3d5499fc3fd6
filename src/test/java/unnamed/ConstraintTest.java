/*
 * Checks when a Constraint counts as active. A period constraint includes both its start and its
 * end. A whole-day constraint covers its whole calendar day.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

class ConstraintTest {

    /**
     * Epoch milliseconds for the given hour, on the given day of March 2024, taken in the system
     * default zone.
     */
    private static long at(int day, int hour) {
        return LocalDateTime.of(2024, 3, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void aPeriodHoldsBetweenItsEndsAndAWholeDayConstraintOnItsDay() {
        Constraint period = new Constraint("1", "works", at(10, 0), false, at(10, 8), at(10, 17));
        assertTrue(period.isActive(at(10, 8)));
        assertTrue(period.isActive(at(10, 17)));
        assertFalse(period.isActive(at(10, 18)));

        // The fourth argument marks the constraint as whole-day, so its 8-to-9 window plays no
        // part. 00:00 and 23:00 on the 10th match, while 00:00 on the 11th does not.
        Constraint wholeDay = new Constraint("2", "closed", at(10, 12), true, at(10, 8), at(10, 9));
        assertTrue(wholeDay.isActive(at(10, 0)));
        assertTrue(wholeDay.isActive(at(10, 23)));
        assertFalse(wholeDay.isActive(at(11, 0)));
    }
}
