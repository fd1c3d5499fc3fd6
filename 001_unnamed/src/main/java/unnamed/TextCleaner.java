/*
 * Strips unwanted leading characters from cell text, as the given options ask.
 */
package unnamed;

/** Cleans texts read from spreadsheet cells. */
public final class TextCleaner {
    private TextCleaner() {
    }

    /**
     * Each REMOVE_BAD_FIRST_CHAR drops at most one leading non-letter, non-digit character, so two
     * of them turn "#-A" into "A".
     */
    public static String clean(String text, CleanOption... options) {
        for (CleanOption option : options) {
            if (option == CleanOption.REMOVE_BAD_FIRST_CHAR && !text.isEmpty() && !Character.isLetterOrDigit(text.charAt(0))) {
                text = text.substring(1);
            }
        }
        return text;
    }
}
