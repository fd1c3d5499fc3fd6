/*
 * Tests Condition2 chains built from Condition objects and joined by logic operators. A null field
 * tests the value itself, as with strings, while a named field is read from the value, here x and
 * y of a Point2D. A missing condition or an unknown field makes the match fail.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class Condition2Test {

    /**
     * Wraps a single Condition on a field, with a mode, a comparison value and the operator type.
     */
    private static Condition2 condition(String field, FilterMode mode, Object value, FilterOperator operator) {
        return new Condition2(new Condition(field, mode, value, operator));
    }

    @Test
    void searchFiltersJoinedByOrMatchWhenOneMatches() {
        // as the search panel joins the filters of its checked fields
        Condition2 name = condition(null, FilterMode.O_STARTS_WITH, "scan", FilterOperator.V_STRING);
        name.attachOperand(condition(null, FilterMode.O_CONTAINS_CASE_SENSITIVE, "Hall", FilterOperator.V_STRING), LogicOp.L_OR);
        assertTrue(name.matches("scan 12"));
        assertTrue(name.matches("Main Hall"));
        // The second filter is case sensitive, so main hall fails both: it neither starts with
        // scan nor contains Hall.
        assertFalse(name.matches("main hall"));
    }

    @Test
    void andChainNeedsEveryConditionOnTheFields() {
        Condition2 inside = condition("x", FilterMode.O_LESS_OR_EQUAL, 0.5, FilterOperator.V_DECIMAL);
        inside.attachOperand(condition("y", FilterMode.O_HIGHER_OR_EQUAL, 0.5, FilterOperator.V_DECIMAL), LogicOp.L_AND);
        // (0.4, 0.8) passes both; (0.4, 0.2) fails y at least 0.5 and (0.6, 0.8) fails x at most
        // 0.5.
        assertTrue(inside.matches(new Point2D.Double(0.4, 0.8)));
        assertFalse(inside.matches(new Point2D.Double(0.4, 0.2)));
        assertFalse(inside.matches(new Point2D.Double(0.6, 0.8)));
    }

    @Test
    void noConditionOrUnknownFieldMatchesNothing() {
        assertFalse(new Condition2(null).matches("x"));
        assertFalse(condition("missing", FilterMode.O_STARTS_WITH, "a", FilterOperator.V_STRING).matches("abc"));
        // parseMode trims the spaces round a mode name before matching it.
        assertEquals(FilterMode.O_STARTS_WITH, Condition.parseMode(" O_STARTS_WITH "));
    }
}
