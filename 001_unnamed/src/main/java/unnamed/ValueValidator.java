package unnamed;

/** Whether a value typed into a measurement field may be taken. */
public interface ValueValidator {

	boolean isValid(Measurement2<?> value);
}
