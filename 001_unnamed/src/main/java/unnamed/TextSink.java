/*
 * Narrows MessageView so that info takes a nullable message.
 */
package unnamed;

import annotations.Nullable;

public interface TextSink extends MessageView {
    @Override
    void info(@Nullable String message);
}
