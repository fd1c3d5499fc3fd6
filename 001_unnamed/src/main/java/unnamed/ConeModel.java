package unnamed;

/** A fitted cone read from a settings text (format version in {@link Registry#registerModels()}). */
public class ConeModel extends TextUtil {
}
