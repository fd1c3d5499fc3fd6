/*
 * Pairs a layer with a style hint and a display scale taken from a size.
 */
package unnamed;

import geometry.SignedValue;

public class DisplaySettings {

    private static final boolean ENABLED = true;
    private static final boolean DISABLED = false;
    private static final double SCALE_DIVISOR = 2.5;

    public final Layer source;
    public final double scale;
    public final Style2 hint;
    private SignedValue cache;

    public DisplaySettings(final Layer source, final double size, final Style2 hint) {
        this.source = source;
        // For example, a size of 10 gives a scale of 4.0; source must be non-null because its
        // signed value is read next.
        this.scale = size / DisplaySettings.SCALE_DIVISOR;
        this.hint = hint;
        this.cache = this.source.getSignedValue();
    }
}
