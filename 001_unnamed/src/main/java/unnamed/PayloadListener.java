/*
 * Callback contract for receiving PayloadEvent objects, typed as an EventListener for listener
 * lists.
 */
package unnamed;

import java.util.EventListener;

public interface PayloadListener extends EventListener {

    void onEvent(PayloadEvent e);

}
