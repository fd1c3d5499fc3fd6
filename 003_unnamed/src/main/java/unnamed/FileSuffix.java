package unnamed;

/**
 * The suffixes of the files the program writes.
 */
enum FileSuffix {
    SAVED_TEXT(".txt");

    private final String suffix;

    FileSuffix(String suffix) {
        this.suffix = suffix;
    }

    String getSuffix() {
        return suffix;
    }
}
