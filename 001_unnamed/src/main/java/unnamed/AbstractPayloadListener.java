/*
 * No-op base for payload listeners; subclasses override onEvent when needed.
 */
package unnamed;

public abstract class AbstractPayloadListener implements PayloadListener {

    @Override
    public void onEvent(PayloadEvent e) {
    }

}
