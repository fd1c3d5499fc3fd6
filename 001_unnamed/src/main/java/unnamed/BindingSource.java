package unnamed;

/** Where the value of an item binding comes from. */
public interface BindingSource {
}
