package options;

/** One item of an {@link Option}. */
public interface OptionItem {
}
