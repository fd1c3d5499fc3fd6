package unnamed;

/** A fitted plane read from a settings text (format version in {@link Registry#registerModels()}). */
public class PlaneModel extends TextUtil {
}
