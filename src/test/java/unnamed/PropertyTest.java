/*
 * Checks two things about Property: its equality and hash code ignore the case of the key it is
 * built from, and its access and visibility setters take constant names as strings. A setter
 * returns false and keeps the old value when the name matches no constant.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PropertyTest {

    @Test
    void attributesAreTheSameWhateverTheCaseOfTheirKey() {
        Property width = new Property("Width");
        assertEquals(width, new Property("WIDTH"));
        assertEquals(width.hashCode(), new Property("width").hashCode());
        assertFalse(width.equals(new Property("Height")));
    }

    @Test
    void unknownAccessOrVisibilityNamesAreRefusedAndChangeNothing() {
        Property p = new Property("Width");
        // A new property starts out read-only.
        assertEquals(AccessState.READ_ONLY, p.getAccess((RowContext) null));
        assertFalse(p.setAccess("WRITE_ALL"));
        assertEquals(AccessState.READ_ONLY, p.getAccess((RowContext) null));
        assertTrue(p.setAccess(AccessState.ENABLED.name()));
        assertEquals(AccessState.ENABLED, p.getAccess((RowContext) null));
        assertFalse(p.setVisibility("SOMETIMES"));
        // The refused name leaves visibility at HIDE, the mode the property started with.
        assertEquals(VisibilityMode.HIDE, p.getVisibility());
    }
}
