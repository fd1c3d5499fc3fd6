package options;

/** An item of an {@link Option} that holds a value typed by the user. */
public class ValueItem implements OptionItem {
    private final String value;

    public ValueItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
