package unnamed;

/** The options of a point load ({@link LoadTask}); the load reads none of them yet. */
public class LoadOptions {
}
