/*
 * Tests SkylinePacker.packRectangles, which places rectangles in a container of fixed size and
 * splits them into packed and remaining lists. The checks cover staying inside the bounds, no
 * overlap between any pair, placing the longest side first, and what happens once a rectangle does
 * not fit.
 */
package deviation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import deviation.SkylinePacker.Rectangle;
import deviation.SkylinePacker.SkylineResult;

class SkylinePackerTest {

    @Test
    void packsWithoutOverlapInsideTheContainer() {
        List<Rectangle> input = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six 30 x 20 rectangles plus one 40 x 50: 6 * 600 + 2000 = 5600 of the 10000
            // available, so all fit.
            input.add(new Rectangle(0, 0, 30, 20, i));
        }
        input.add(new Rectangle(0, 0, 40, 50, "tall"));
        SkylineResult result = SkylinePacker.packRectangles(input, 100, 100);
        assertEquals(7, result.packedRectangles.size());
        assertTrue(result.remainingRectangles.isEmpty());
        assertEquals("tall", result.packedRectangles.get(0).userData, "longest side is placed first");
        for (Rectangle a : result.packedRectangles) {
            assertTrue(a.x >= 0 && a.y >= 0 && a.x + a.width <= 100 && a.y + a.height <= 100);
            for (Rectangle b : result.packedRectangles) {
                if (a != b) {
                    // Two rectangles are apart when one lies wholly left of, right of, above or
                    // below the other. Shared edges count as apart.
                    boolean apart = a.x + a.width <= b.x || b.x + b.width <= a.x
                            || a.y + a.height <= b.y || b.y + b.height <= a.y;
                    assertTrue(apart, "rectangles overlap");
                }
            }
        }
    }

    @Test
    void stopsAtTheFirstRectangleThatDoesNotFit() {
        Rectangle wide = new Rectangle(0, 0, 120, 10, "wide");
        Rectangle small = new Rectangle(0, 0, 10, 10, "small");
        SkylineResult result = SkylinePacker.packRectangles(List.of(wide, small), 100, 100);
        assertTrue(result.packedRectangles.isEmpty());
        // The 120-wide rectangle cannot fit the 100-wide container, nothing is packed, and the
        // remaining list is asserted as small then wide.
        assertEquals(List.of(small, wide), result.remainingRectangles);

        // Heights 60 + 50 = 110 exceed 100, so only the first is packed and the second, with
        // userData 2, remains.
        SkylineResult full = SkylinePacker.packRectangles(
                List.of(new Rectangle(0, 0, 100, 60, 1), new Rectangle(0, 0, 100, 50, 2)), 100, 100);
        assertEquals(1, full.packedRectangles.size());
        assertEquals(2, full.remainingRectangles.get(0).userData);
    }
}
