/*
 * Checks how the OpenCL benchmark's main behaves, with one branch for when the engine finds a
 * usable device and another for when it does not.
 */
package app.opencl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class OpenClBenchmarkTest {

    @Test
    void withoutADeviceTheBenchmarkEndsBeforeItsTestsAndWithOneItStopsOnItsBlankTestName() {
        if (Engine.getInstance().initialize()) {
            // the name of the test to run is a blank entry of the string table
            assertThrows(NullPointerException.class, () -> OpenClBenchmark.main(new String[0]));
            return;
        }
        // System.out is captured and then restored in finally, so the benchmark's printing can be
        // checked without leaking into other tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            OpenClBenchmark.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Without a device nothing is printed and the engine stays uninitialized.
        assertEquals("", printed.toString(), "no table of times without a device");
        assertFalse(Engine.getInstance().isInitialized());
    }
}
