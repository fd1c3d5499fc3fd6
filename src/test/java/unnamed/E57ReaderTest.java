/*
 * Checks how E57Reader.open handles bad arguments, how formatFixed prints fixed decimals, and how
 * floorLog2 counts bits. It also checks the rotation matrices given by unit quaternions.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the scan reader rests on: its argument checks, number formatting and bit counts. */
class E57ReaderTest {

    @Test
    void openRefusesAMissingFile(@TempDir Path dir) {
        // A null file and a missing file are both rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> E57Reader.open((File) null, false));
        assertThrows(IllegalArgumentException.class, () -> E57Reader.open(dir.resolve("none.e57").toFile(), false));
    }

    @Test
    void formatsFixedDecimalsAndCountsBits() {
        assertEquals("1.50", E57Reader.formatFixed(1.5, 2));
        assertEquals("-3.142", E57Reader.formatFixed(-3.14159, 3));
        assertEquals("0.00005", E57Reader.formatFixed(0.00005, 5));
        // floorLog2 takes the two ends of a span. Cases: 0 when both ends are 5, 8 for 0 to 255, 9
        // for 0 to 256, and 33 for 0 to 2^32.
        assertEquals(0, E57Reader.floorLog2(5, 5));
        assertEquals(8, E57Reader.floorLog2(0, 255));
        assertEquals(9, E57Reader.floorLog2(0, 256));
        assertEquals(33, E57Reader.floorLog2(0, 1L << 32));
    }

    @Test
    void aUnitQuaternionGivesItsRotation() {
        geometry.Rotation identity = E57Reader.quaternionToMatrix(1, 0, 0, 0);
        assertEquals(1, identity.m00, 1e-6);
        assertEquals(1, identity.m11, 1e-6);
        assertEquals(1, identity.m22, 1e-6);
        // The arguments are taken w first, since (1,0,0,0) gives the identity. Then (0,0,0,1) is a
        // half turn about z: m00 becomes -1 and m22 stays 1.
        geometry.Rotation halfTurn = E57Reader.quaternionToMatrix(0, 0, 0, 1);
        assertEquals(-1, halfTurn.m00, 1e-6);
        assertEquals(1, halfTurn.m22, 1e-6);
    }
}
