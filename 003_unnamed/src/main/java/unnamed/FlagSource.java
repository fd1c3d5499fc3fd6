package unnamed;

/**
 * Tells which display flags the controller may take.
 */
public interface FlagSource {

	boolean accepts(String flag);
}
