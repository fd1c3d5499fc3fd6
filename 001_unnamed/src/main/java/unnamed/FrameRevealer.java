/*
 * Runnable that shows the given window and raises it in front of others.
 */
package unnamed;

class FrameRevealer implements Runnable {
  private final AppWindow frame;

  FrameRevealer(AppWindow window) {
    this.frame = window;
  }

  @Override
  public void run() {
    frame.setVisible(true);
    frame.toFront();
  }
}
