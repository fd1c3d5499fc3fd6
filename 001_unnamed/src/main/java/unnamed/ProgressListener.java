/*
 * Callback taking a progress fraction, which may be null, and a status message.
 */
package unnamed;

import java.util.function.BiConsumer;

@FunctionalInterface
public interface ProgressListener extends BiConsumer<Float, String> {
}
