package unnamed;

import java.awt.Graphics2D;

/** A drawing over a 3D view, registered with the application (Application.register). */
public interface Overlay {

    /** @return whether it drew anything */
    boolean paintOverlay(Graphics2D g, ViewMode2 mode, Bundle bundle);

    boolean isVisibleFor(Bundle bundle);
}
