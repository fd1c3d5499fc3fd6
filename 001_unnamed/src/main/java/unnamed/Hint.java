package unnamed;

/** What a view shows the user to guide the next pick of a tool. */
public interface Hint {
}
