package unnamed;

import java.awt.Container;

import net.miginfocom.swing.MigLayout;

/**
 * Class implements a specifications for layout related attributes of a component.
 */
public class MigConstraints extends ComponentSpec {

    static {
        final String[] parts = new String[7];
        final int count = unpack("", 2, 120, parts, 0);
        unpack("", 23, 122, parts, count);
        texts = parts;
    }

    private String primary, secondary, tertiary;

    /** Plain constructor. */
    public MigConstraints() {
        this.secondary = texts[2];
        this.tertiary = texts[4];
        this.primary = texts[3];
        this.label = texts[5];
    }

    /** Constructor */
    public MigConstraints(final MigConstraints spec) {this(spec.getPrimary(), spec.getSecondary(), spec.getTertiary());}

    /** Constructor */
    public MigConstraints(final String primary, final String secondary, final String tertiary) {
        this();
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Returns a formatted string.
     */
    @Override
    public String toString() {
        return String.format(texts[1],
                primary, secondary, tertiary,
                label);
    }

    /**
     * Gets the secondary.
     * @return Value of property secondary.
     */
    public String getSecondary() {return secondary;}

    /**
     * Returns a reference to itself.
     * @param secondary The value of property secondary.
     */
    public MigConstraints setSecondary(final String secondary) {
        this.secondary = secondary;
        return this;
    }

    /**
     * Gets the tertiary.
     * @return Value of property tertiary.
     */
    public String getTertiary() {return tertiary;}

    /**
     * Returns a reference to itself.
     * @param tertiary The value of property tertiary.
     */
    public MigConstraints setTertiary(final String tertiary) {
        this.tertiary = tertiary;
        return this;
    }

    /**
     * Returns the primary constraints, i.e. the layout constraints to be accepted by the {@code MigLayout}.
     */
    public String getPrimary() {
        if (editable) return primary + texts[6];
        return primary;
    }

    /**
     * Returns a reference to itself.
     * @param primary The primary constraints.
     */
    public MigConstraints setPrimary(final String primary) {
        this.primary = primary;
        return this;
    }

    /**
     * Creates a new {@code MigLayout}.
     */
    @Override
    public MigLayout createLayout() {return new MigLayout(getPrimary(), getSecondary(), getTertiary());}

    /**
     * Assigns a new {@code MigLayout} to given container.
     * @param container The container.
     */
    public void applyTo(final Container container) {container.setLayout(createLayout());}

    /**
     * Determines if the required specifications are all present.
     */
    @Override
    public boolean isComplete() {
        if (CollectionUtils.isEmpty(primary) || CollectionUtils.isEmpty(secondary) || CollectionUtils.isEmpty(tertiary)) return false;
        return true;
    }

    /**
     * Composes a description of the instance considering all properties.
     */
    @Override
    protected String describe() {
        final String[] meta = new String[] {primary, secondary, tertiary};
        return String.join(texts[0], CollectionUtils.asList(meta));
    }

    /** Splits a literal into length-prefixed parts, unmasks them and stores them from the given index on. */
    private static int unpack(final String raw, int size, final int key, final String[] target, int index) {
        int pos = 0;
        while (true) {
            if (raw.isEmpty()) return index;
            target[index++] = decode(raw.substring(pos, pos + size), key);
            pos += size;
            if (pos >= raw.length()) return index;
            size = raw.charAt(pos++);
        }
    }

    /** Unmasks a literal by XOR with the key and a rotating table. */
    private static String decode(final String raw, final int key) {
        final int[] masks = {108, 71, 23, 102, 103, 49, 48};
        final char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = (char)(chars[i] ^ (key ^ masks[i % 7]));
        return new String(chars).intern();
    }

    private final static String[] texts;

}
