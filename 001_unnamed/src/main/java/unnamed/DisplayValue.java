package unnamed;

/** A value that the reports write as its text. */
public interface DisplayValue {
	@Override
	String toString();
}
