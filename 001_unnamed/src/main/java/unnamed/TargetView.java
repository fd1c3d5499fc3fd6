package unnamed;

import java.awt.Component;

/** A view that shows the documents chosen in the tables; it can be brought to the front. */
public interface TargetView {
    void activate();

    /** Shows the selection change of a table: the table is painted again with its new selection. */
    static void update(SelectionChange event, Component source, Object from, Object to) {
        if (source != null) {
            source.repaint();
        }
    }
}
