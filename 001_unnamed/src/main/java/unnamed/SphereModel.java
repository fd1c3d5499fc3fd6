package unnamed;

/** A fitted sphere read from a settings text (format version in {@link Registry#registerModels()}). */
public class SphereModel extends TextUtil {
}
