/*
 * One object that both supplies and accepts strings, as read and write ends.
 */
package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

public interface TextChannel extends Supplier<String>, Consumer<String> {

}
