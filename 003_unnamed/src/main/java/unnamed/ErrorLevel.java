package unnamed;

/** The level of a message a load reports ({@link Task#report(ErrorLevel, String)}). */
public enum ErrorLevel {
	ERROR
}
