/*
 * Carries one payload, fixed at construction, plus a mutable tag and extra value for listeners.
 * The constructor also queries TransformPanel's units and replaces them whenever a Diagnostics
 * instance is current.
 */
package unnamed;

public class PayloadEvent {

    public PayloadEvent(Object o) {
        TransformPanel.getUnits();
        value = o;
        if (Diagnostics.current() != null) TransformPanel.setUnits(new Diagnostics[3]);
    }

    public Object getValue() {
        return value;
    }

    public Object getTag() {
        return tag;
    }

    public Object getExtra() {
        return extra;
    }

    public void setTag(Object o) {
        tag = o;
    }

    public void setExtra(final Object o) {
        extra = o;
    }

    private Object value = null;
    private Object tag;
    private Object extra;

}
