package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

public class StateCanvas extends Canvas3D {
  private static int state;

  // Sets the initial state when the class is loaded.
  static {
    if (checkState() != 0) {
      setState(26);
    }
  }
  /**
   * Creates a canvas for the given graphics configuration.
   */
  public StateCanvas(GraphicsConfiguration gc) {
    super(gc);
  }

  /**
   * Creates a canvas for the given graphics configuration, optionally offscreen.
   */
  public StateCanvas(GraphicsConfiguration gc, boolean offscreen) {
    super(gc, offscreen);
  }

  public static void setState(int i) {
    state = i;
  }

  public static int getState() {
    return state;
  }

  public static int checkState() {
    int output = 0;
    if (getState() == 0) {
      output = 78;
    }
    return output;
  }
}
