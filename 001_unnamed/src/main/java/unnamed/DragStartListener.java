package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Remembers where a drag of the undecorated {@link SplashFrame} starts. */
class DragStartListener extends MouseAdapter {
  final SplashFrame frame;

  DragStartListener(SplashFrame frame) {
    this.frame = frame;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    SplashFrame.dragOrigin = e.getPoint();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    SplashFrame.dragOrigin = null;
  }
}
