package unnamed;

/** What an {@link Attribute} reads its value and access from: a row of a table. */
public interface BaseContext {
}
