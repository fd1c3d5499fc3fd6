package app.opencl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OpenClBenchmarkTest {

    @Test
    void benchmarkEndsQuietlyOrRunsWhereTheEngineHasADevice() {
        Engine engine = Engine.getInstance();
        boolean device = engine.initialize();
        assertDoesNotThrow(() -> OpenClBenchmark.main(new String[0]));
        assertEquals(device, engine.isInitialized());
        if (!device)
            assertEquals(0, engine.getTotalMemory(), "no device, no memory");
    }

    @Test
    void globalSizeIsRoundedUpToTheLocalSize() {
        Engine engine = Engine.getInstance();
        assertEquals(64, engine.roundGlobalSize(32, 33));
        assertEquals(32, engine.roundGlobalSize(32, 32));
    }
}
