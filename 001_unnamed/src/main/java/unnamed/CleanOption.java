package unnamed;

/** What {@link TextCleaner#clean} removes from a text. */
public enum CleanOption {
    /** a first character that is neither a letter nor a digit (byte order mark, quote, ...) */
    REMOVE_BAD_FIRST_CHAR
}
