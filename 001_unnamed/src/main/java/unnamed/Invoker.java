/*
 * Looks up an operation by key and runs it with string parameters.
 */
package unnamed;

public interface Invoker {

    Object invoke(String key, String... params);
}
