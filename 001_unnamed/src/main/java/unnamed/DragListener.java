/*
 * Drags the frame with the cursor, using the press point that DragStartListener stores; with no
 * origin set, nothing moves.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Moves the undecorated {@link SplashFrame} with the mouse. */
class DragListener extends MouseMotionAdapter {
  final SplashFrame frame;

  DragListener(SplashFrame frame) {
    this.frame = frame;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (SplashFrame.dragOrigin != null) {
      Point screen = e.getLocationOnScreen();
      // Pressed at (10, 5) in the frame, cursor at screen (300, 200): the frame's corner goes to
      // (290, 195).
      frame.setLocation(screen.x - SplashFrame.dragOrigin.x, screen.y - SplashFrame.dragOrigin.y);
    }
  }
}
