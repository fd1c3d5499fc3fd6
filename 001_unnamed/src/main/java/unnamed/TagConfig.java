package unnamed;

/** The tags a document can be given from the tree table's menu; null when none are configured. */
public final class TagConfig {
    public static String[] tags;

    private TagConfig() {
    }
}
