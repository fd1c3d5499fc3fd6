package unnamed;

/** A fitted cylinder read from a settings text (format version in {@link Registry#registerModels()}). */
public class CylinderModel extends TextUtil {
}
