/*
 * Declares a single step that runs asynchronously on a page and later yields a true or false
 * result through a Future.
 */
package unnamed;

import java.util.concurrent.Future;

public interface AsyncStep {
    Future<Boolean> execute(PageExporter page);
}
