/*
 * Checks that a ConfigPreset built from the SMALL preset's min, max and step finds SMALL as its
 * match, that a changed step leaves it matching only itself, and that the copy constructor keeps
 * the step.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConfigPresetTest {

    @Test
    void brushShapeFindsThePresetWithItsValues() {
        ShapeModel small = QualityPresets.SMALL;
        ConfigPreset shape = new ConfigPreset(small.getMinValue(), small.getMaxValue(), small.getStepSize());
        assertSame(QualityPresets.SMALL, shape.findMatchingPreset());
        shape.setStepSize(small.getStepSize() + 1);
        assertSame(shape, shape.findMatchingPreset());
        assertEquals(shape.getStepSize(), new ConfigPreset(shape).getStepSize());
    }
}
