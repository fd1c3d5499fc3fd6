package unnamed;

import java.awt.LayoutManager;

public abstract class ComponentSpec {

    static {
        if (getModels() != null) {
            setModels(new Diagnostics[5]);
        }
    }

    private final static String format = decode("", 100);

    ComponentSpec() {}

    /**
     * Returns the layout manager, none by default.
     */
    public LayoutManager createLayout() {return null;}

    public String formatLabel(final int row) {return String.format(label + format, row);}

    /**
     * Gets the label.
     * @return Value of property label.
     */
    public String getLabel() {return label;}

    /**
     * Returns a reference to itself.
     * @param label The label.
     */
    public ComponentSpec setLabel(final String label) {
        this.label = label;
        return this;
    }

    protected boolean editable;

    protected String label = "";

    private static final boolean loaded = false;

    private static Diagnostics[] models;

    public ComponentSpec setEditable(final boolean editable) {
        this.editable = editable;
        return this;
    }

    public abstract boolean isComplete();

    protected abstract String describe();

    public static void setModels(final Diagnostics[] notices) {models = notices;}

    /**
     * Gets the models.
     * @return Value of property models.
     */
    public static Diagnostics[] getModels() {return models;}

    /** Unmasks a literal by XOR with the key and a rotating table. */
    private static String decode(final String raw, final int key) {
        final int[] masks = {56, 93, 60, 36, 127, 35, 92};
        final char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = (char)(chars[i] ^ (key ^ masks[i % 7]));
        return new String(chars).intern();
    }

}
