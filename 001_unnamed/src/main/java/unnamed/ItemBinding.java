package unnamed;

/**
 * Keeps track of the relation
 * between {@link AbstractShapeObject} and {@link BindingSource}
 * and holds the bound value.
 *
 * @see AbstractShapeObject
 * @see BindingSource
 */
public class ItemBinding {
    /**
     * Binded shape object
     */
    private AbstractShapeObject target;

    /**
     * Binded source
     */
    private BindingSource source;

    /**
     * Value of bind
     */
    private Object value = null;

    public ItemBinding(AbstractShapeObject target, BindingSource source) {
        this.target = target;
        this.source = source;
    }

    public AbstractShapeObject getTarget() {
        return target;
    }

    /**
     * Returns the value of bind
     *
     * @return the value or null if it was not set yet
     */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * get source of this binding
     *
     * @return binding source
     */
    public BindingSource getSource() {
        return source;
    }
}
