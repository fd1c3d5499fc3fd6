/*
 * Builds a tree of Condition tests joined by "and" and "or" links and checks an object against it
 * recursively. Each node holds one Condition plus two optional links to other nodes. attachOperand
 * sets a link, and matches walks the links: it checks the "and" link before the node's own test,
 * and the "or" link only after that test fails. A static initializer fills a string table that
 * main uses for its sample conditions and log text. main builds two small trees and logs whether
 * each one matches.
 */
package unnamed;

import java.awt.geom.Point2D;

/**
 * Represents a condition tree in which conditions can be strung together with
 * "and" and "or" links.
 */
public class Condition2 {

    /**
     * The node's own test. When it is null, matches returns false for every input, whatever the
     * links hold.
     */
    private Condition condition = null;
    /**
     * Node that must also match. It is checked before this node's own condition, and if it fails
     * the whole check returns false without reaching the "or" link.
     */
    private Condition2 andNext = null;
    /**
     * Fallback node, checked only when the "and" link passed and this node's own condition failed.
     */
    private Condition2 orNext = null;

    private static String[] strings;

    private static final String[] decoded;

    static {

        // Decodes the class's string table.
        String[] table = new String[6];
        int entry = 0;
        setStrings(new String[3]);
        String source = "";
        int length = source.length();
        int chunk = 11;
        int key = 96;
        boolean secondPart = false;
        int index = -1;

        // Each pass XORs one chunk of source with key ^ a mask that cycles through seven values by
        // position, then stores the result in the table. The char right after the chunk gives the
        // next chunk's length. When source runs out, a second source with its own key and chunk
        // length is processed before the loop stops.
        while (true) {

            index++;

            if (source.isEmpty()) break;
            char[] chars = source.substring(index, index + chunk).toCharArray();

            int i = 0;

            do {

                int mask;

                switch(i % 7) {

                    case 0:
                        mask = 115;
                        break;

                    case 1:
                        mask = 47;
                        break;

                    case 2:
                        mask = 59;
                        break;

                    case 3:
                        mask = 57;
                        break;

                    case 4:
                        mask = 46;
                        break;

                    case 5:
                        mask = 91;
                        break;

                    default:
                        mask = 81;
                }

                chars[i] = (char)(chars[i] ^ (key ^ mask));

                i++;

            } while(i < chars.length);

            table[entry++] = new String(chars).intern();

            index += chunk;

            if(index < length) {

                chunk = source.charAt(index);

                continue;
            }

            if(secondPart) {

                break;
            }

            secondPart = true;
            source = "";
            length = source.length();
            chunk = 4;
            key = 17;
            index = -1;
        }

        decoded = table;
    }

    public Condition2(Condition condition) {
        this.condition = condition;
    }

    /**
     * Attaches the next condition to either the "and" or "or" chain.
     * @param condition Condition to attach. It won't be copied.
     * @param op Operator to use.
     */
    public void attachOperand(Condition2 condition, LogicOp op) {

        String[] flags = getStrings();

        // Any operator other than L_AND links the node through orNext.
        switch (op) {

            case L_AND:
                this.andNext = condition;

                if(flags == null) {

                    break;
                }

                return;

            default:
                break;
        }

        this.orNext = condition;
    }

    /**
     * Matches up the statement with the conditions linked to it.
     * @param o Object to try to match.
     * @return false if there is no condition or the "and" chain doesn't match; otherwise
     * true if this condition matches, else the result of the "or" chain, if present.
     */
    public boolean matches(Object o) {

        if(condition == null) {

            return false;
        }

        // With no "and" link the conjunction counts as true. Example for A linked by "and" to B
        // and by "or" to C: if B fails, the result is false without testing A or C; if B and A
        // pass, it is true; if B passes and A fails, C's result is returned.
        boolean andResult = true;

        if(andNext != null) {

            andResult = andNext.matches(o);
        }

        if(!andResult) {

            return false;
        }

        if(condition.matches(o)) {

            return true;
        }

        boolean orResult = false;

        if(orNext != null) {

            orResult = orNext.matches(o);
        }

        return orResult;
    }

    // Tests
    public static void main(String[] args) {

        Condition2 condition00 = new Condition2(new Condition(
                decoded[2],
                FilterMode.O_LESS_OR_EQUAL,
                0.5D,
                FilterOperator.V_DECIMAL));

        Condition2 condition01 = new Condition2(new Condition(
                decoded[1],
                FilterMode.O_HIGHER_OR_EQUAL,
                0.5D,
                FilterOperator.V_DECIMAL));

        String[] flags = getStrings();

        condition00.attachOperand(condition01, LogicOp.L_AND);

        // The point is the object passed to each Condition; how its coordinates are read is up to
        // Condition.
        Point2D.Double point2D = new Point2D.Double(0.4, 0.8);

        boolean result0 = condition00.matches(point2D);

        AppLog.logger.debug(decoded[3] + result0);

        Condition2 condition10 = new Condition2(new Condition(
                null,
                FilterMode.O_CONTAINS_CASE_SENSITIVE,
                decoded[4],
                FilterOperator.V_STRING));

        condition10.attachOperand(new Condition2(new Condition(
                null,
                FilterMode.O_STARTS_WITH,
                "",
                FilterOperator.V_STRING
        )), LogicOp.L_AND);

        boolean result1 = condition10.matches(decoded[5]);

        AppLog.logger.debug(decoded[0] + result1);

        if(flags == null) {

            FlowState.set(new int[2]);
        }
    }

    public static void setStrings(String[] strings) {
        Condition2.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }
}
