package unnamed;

import javax.swing.JFrame;

public class AppWindow extends JFrame {

  private static final long serialVersionUID = 1L;

  PageBrowser settings = null;
  /** The key navigation / shortcut controller of the application */
  private KeyShortcutInstaller controller;

  /**
   * Constructor
   *
   * @param settings the browser this window works with
   * @param title the window title
   */
  public AppWindow(PageBrowser settings, String title) {
    super();
    setTitle(title);
    this.settings = settings;

    initialize();

    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  }

  /** Initialize this window */
  private void initialize() {
    controller = new KeyShortcutInstaller(settings);

    addWindowListener(new WindowCloser(this));
  }

}
