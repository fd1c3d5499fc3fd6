package imaging;

/** The text of a loaded resource file; null when it could not be read. */
public final class TextFile {
    private final String text;

    public TextFile(String text) {
        this.text = text;
    }

    public boolean exists() {
        return text != null;
    }

    public String getText() {
        return text;
    }
}
