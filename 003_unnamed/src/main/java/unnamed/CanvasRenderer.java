package unnamed;

import java.util.Locale;

/** Labels of the images that the exports render into files. */
final class CanvasRenderer {

    private CanvasRenderer() {
    }

    /** The name of the slot's kind of image behind {@code prefix}, in capitals when {@code upperCase}. */
    static String label(FileSlot slot, String prefix, boolean upperCase) {
        String name = slot.getKind().name();
        return prefix + (upperCase ? name : name.toLowerCase(Locale.ROOT));
    }
}
