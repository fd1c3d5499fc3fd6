package unnamed;

/** The group nodes' shared string table; it stays unset unless a group node loads one. */
public class GroupNode {

    private static String[] sharedStrings;

    public static String[] getSharedStrings() {
        return sharedStrings;
    }
}
