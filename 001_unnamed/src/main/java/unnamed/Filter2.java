package unnamed;

/** A test of the values a query of the project finds. */
public interface Filter2 {
	boolean accept(Object value);
}
