/*
 * Builds a layer group with one free item and one locked item and runs the effect context in the
 * background. The test checks the result of 100, that the effect properties land on the free item
 * only, and then what a direct apply call with different arguments sets.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import geometry.Point33;
import geometry.SignedValue;

import org.junit.jupiter.api.Test;

/** Applying an effect to each item of a group: locked items stay, the progress reaches the call's share. */
class EffectUtilsTest {

    /** A group that the effects take as a layer. */
    static class LayerGroup extends Group implements Layer {
        /**
         * Hands the properties back unchanged, so the layer adds nothing of its own when they are
         * resolved.
         */
        @Override
        public PropertyMap resolveProperties(PropertyMap properties, Point33 position) {
            return properties;
        }

        @Override
        public SignedValue getSignedValue() {
            return null;
        }
    }

    @Test
    void appliesTheEffectToEachFreeItemAndReportsProgress() throws Exception {
        LayerGroup group = new LayerGroup();
        AudioSettings free = new AudioSettings();
        AudioSettings locked = new AudioSettings();
        locked.setLocked(true);
        group.getItems().add(free);
        group.getItems().add(locked);

        // The context gets an effect time of 250 and the values 0.2 and 0.8. After the background
        // run, the free item holds 0.8 as its effect and 250 as its effect time.
        BackgroundTask context = EffectUtils.createContext(group, 250f, 0.2, 0.8);
        context.execute();
        assertEquals(100, context.get());

        assertEquals(0.8, free.getProperties().get("effect"));
        assertEquals(250f, free.getProperties().get("effectTime"));
        // Neither the locked item nor the group itself receives an effect property.
        assertNull(locked.getProperties().get("effect"));
        assertNull(group.getProperties().get("effect"));

        // A direct apply with these later arguments sets the free item's effect to 0.2 instead.
        EffectUtils.apply(group, 250f, 0.2, 0.8, null, 50f, true);
        assertEquals(0.2, free.getProperties().get("effect"));
    }
}
