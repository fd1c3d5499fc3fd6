package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * The splash screen contains the information about this launcher application shown while the
 * launcher application itself is busy loading and to the user with a statusbar progress.
 */
public class SplashFrame extends JFrame implements StatusListener, KeyHandler {
  private static final long serialVersionUID = 1L;
  private static final String[] strings;
  static {
    String[] decoded = new String[50];
    int index = 0;
    String source = "";
    int sourceLength = "".length();
    int key = 22;
    int pos = -1;
    int mode = -1;
    int seed = 20;

    while (true) { // next string
      pos += 1;
      if (source.isEmpty()) break;
      char[] buffer = source.substring(pos, pos + key).toCharArray();

      // every character is xor-ed with the seed and a mask rotating over seven values
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 68;
            break;
          case 1:
            mask = 101;
            break;
          case 2:
            mask = 35;
            break;
          case 3:
            mask = 82;
            break;
          case 4:
            mask = 116;
            break;
          case 5:
            mask = 4;
            break;
          default:
            mask = 75;
            break;
        }
        buffer[j] = (char) (buffer[j] ^ (seed ^ mask));
        j++;
      } while (j < buffer.length);

      decoded[index++] = new String(buffer).intern();

      pos += key;
      if (pos < sourceLength) {
        key = source.charAt(pos);
        continue;
      }
      if (mode == 0) {
        break;
      }
      // continue with the second encoded block
      source = "";
      sourceLength = "".length();
      key = 28;
      pos = -1;
      mode = 0;
      seed = 38;
    }

    strings = decoded;

    resources = new ResourceLocator();
  }

  private AppContext launcher;
  static ResourceLocator resources;

  static boolean debugMode;

  /** The progress bar component. */
  private Config progressView;

  /** The status bar component. */
  private JLabel statusLabel;

  /** The dragging support origin. */
  static Point dragOrigin;

  /**
   * Report a status string to be displayed on this splash screen.
   *
   * @param status the text to be displayed where the user can read it
   */
  @Override
  public void setStatus(String status) {
    statusLabel.setText(status + " ");
  }

  /**
   * Report progress to the user by moving the progress bar.
   *
   * @param progress
   *            the progress made as a fraction of the progress bar's range
   */
  @Override
  public void setProgress(double progress) {
    int maximum = progressView.getBar().getMaximum();
    int minimum = progressView.getBar().getMinimum();
    progressView.getBar().setValue((int) (minimum + (maximum - minimum) * progress));
  }

  /**
   * Just hide this
   *
   * @see StatusListener
   */
  @Override
  public void dismiss() {
    setVisible(false);
  }

  /**
   * Constructor sets up the splash screen and makes splash window ready for presentation.
   *
   * @param app the application of the launcher using this splash screen to display its progress
   *          details
   * @param launcherTitle the window title of this launcher
   * @param name the metadata of the product this launcher launches
   */
  public SplashFrame(AppContext app, String launcherTitle, AppInfo name) {
    super();
    try {
      setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.getDefaultUrl()));

      this.launcher = app;

      Container contentPane = getContentPane();
      setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      setTitle(launcherTitle);
      setUndecorated(true);
      // frame dragging support
      dragOrigin = null;
      addMouseListener(new DragStartListener(this));
      addMouseMotionListener(new DragListener(this));

      getContentPane().setLayout(new MigLayout("", strings[37], strings[5]));

      JPanel splashSurfacePanel = new JPanel();
      splashSurfacePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      splashSurfacePanel.setBackground(UIManager.getColor(strings[30]));
      contentPane.add(splashSurfacePanel, strings[49]);
      splashSurfacePanel.setLayout(new MigLayout("", strings[42], strings[43]));

      JPanel platformTitlePanel = new JPanel();
      try {
        splashSurfacePanel.add(platformTitlePanel, strings[26]);
        platformTitlePanel.setLayout(new MigLayout("", strings[23], strings[35]));

        if (name == null) {
          // No product name given? Then give up.
          AppLog.logger.error(strings[39]);
          System.exit(1);
        }
      } catch (IllegalArgumentException illegalArgumentException) {
        throw passThrough(illegalArgumentException);
      }

      JLabel lblNewLabel = new JLabel(name.getTitle());
      platformTitlePanel.add(lblNewLabel, strings[0]);
      lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
      lblNewLabel.setFont(new Font(strings[33], Font.BOLD, 14));

      String fullTitle = name.getName() + strings[14] + name.getEdition();
      JLabel title = new JLabel(fullTitle);
      platformTitlePanel.add(title, strings[40]);
      title.setHorizontalAlignment(SwingConstants.CENTER);
      title.setFont(new Font(strings[27], Font.BOLD, 14));

      String engineTitle = Messages.translate(strings[20]) + strings[7] + name.getEdition();
      JLabel lblNewLabel_1 = new JLabel(engineTitle);
      platformTitlePanel.add(lblNewLabel_1, strings[36]);
      lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
      lblNewLabel_1.setFont(new Font(strings[27], Font.BOLD, 14));

      JPanel infoPanel = new JPanel();
      splashSurfacePanel.add(infoPanel, strings[34]);
      infoPanel.setLayout(new MigLayout("", strings[31], strings[13]));

      JLabel lblNewLabel_2 = new JLabel(Messages.translate(strings[11]));
      infoPanel.add(lblNewLabel_2, strings[28]);
      lblNewLabel_2.setFont(new Font(strings[22], Font.PLAIN, 10));

      JLabel lblNewLabel_6 = new JLabel(launcher.getVersion());
      infoPanel.add(lblNewLabel_6, strings[45]);
      lblNewLabel_6.setFont(new Font(strings[17], Font.PLAIN, 10));

      JLabel lblNewLabel_3 = new JLabel(Messages.translate(strings[4]));
      infoPanel.add(lblNewLabel_3, strings[32]);
      lblNewLabel_3.setFont(new Font(strings[17], Font.PLAIN, 10));

      JLabel lblNewLabel_4 = new JLabel(name.getInstallLocation());
      infoPanel.add(lblNewLabel_4, strings[46]);
      lblNewLabel_4.setToolTipText(lblNewLabel_4.getText());
      lblNewLabel_4.setFont(new Font(strings[17], Font.PLAIN, 10));
      lblNewLabel_4.setMaximumSize(new Dimension(430, 20));
      ComponentStyler.styleLabel(this, lblNewLabel_4, name.getInstallPath());

      JLabel lblNewLabel_5 = new JLabel(Messages.translate(strings[6]));
      infoPanel.add(lblNewLabel_5, strings[1]);
      lblNewLabel_5.setFont(new Font(strings[17], Font.PLAIN, 10));

      Path path = launcher.resolvePath(name, false, name.getDataPath());

      JLabel lblNewLabel_7 = new JLabel(path.toString());
      infoPanel.add(lblNewLabel_7, strings[41]);
      lblNewLabel_7.setToolTipText(lblNewLabel_7.getText());
      lblNewLabel_7.setFont(new Font(strings[17], Font.PLAIN, 10));
      lblNewLabel_7.setMaximumSize(new Dimension(430, 20));
      ComponentStyler.styleLabel(this, lblNewLabel_7, path);

      // Footer panel with icon, language and build information
      JPanel footerPanel = new JPanel();
      footerPanel.setBorder(null);
      getContentPane().add(footerPanel, strings[29]);
      footerPanel.setLayout(new MigLayout("", strings[2], strings[47]));

      JLabel footerIconLabel = new JLabel("");
      footerIconLabel.setIcon(ResourceLocator.getIconForMode(false));
      footerPanel.add(footerIconLabel, strings[18]);

      Locale lang = Messages.currentLocale();
      String language = lang.getDisplayLanguage(lang);
      JLabel lblEnglishChosen = new JLabel();
      lblEnglishChosen.setText(language);
      lblEnglishChosen.setHorizontalAlignment(SwingConstants.LEFT);
      lblEnglishChosen.setFont(new Font(strings[27], Font.ITALIC, 9));
      footerPanel.add(lblEnglishChosen, strings[3]);

      JLabel footerLabel = new JLabel();
      String licenseAgreement = Messages.format(strings[25]);
      String licensee = launcher.getAppSettings().getLicenseManager().getLicensee();
      String version = BuildInfo.getBuildSummary();
      String date = BuildInfo.getBuildDate();
      String buildInfo = licenseAgreement + licensee + strings[9] + version + strings[9] + date;

      if (Feature.SafeMode.isEnabled()) {
        String safeModeLabel = Messages.format(strings[12]);
        buildInfo += strings[16] + safeModeLabel + "";
      }

      footerLabel.setText(buildInfo);
      footerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      footerLabel.setFont(new Font(strings[27], Font.ITALIC, 9));
      footerPanel.add(footerLabel, strings[48]);

      // status bar with the progress of this splash screen
      JPanel statusPanel = new JPanel();
      getContentPane().add(statusPanel, strings[15]);
      statusPanel.setLayout(new MigLayout(strings[24], strings[8], strings[10]));

      statusLabel = new JLabel(strings[38]);
      statusLabel.setFont(new Font(strings[17], Font.ITALIC, 10));
      statusPanel.add(statusLabel, strings[21]);

      progressView = new Config();
      progressView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      progressView.getBar().setBounds(10, 260, 348, 18);
      statusPanel.add(progressView.getBar(), strings[19]);

      setSize(508, 375);
      pack();
      setLocationRelativeTo(null);

      if (Feature.TOUCH_SCREEN.isEnabled()) {
        setAlwaysOnTop(true);
        toFront();
      }
    } catch (IllegalArgumentException | SecurityException cannotDisplaySplash) {
      AppLog.logger.error(cannotDisplaySplash.getMessage());
      AppLog.logger.info(strings[44]);
      System.exit(0);
    }

  }

  /**
   * Handles a key event; always returns true.
   *
   * @see KeyHandler
   */
  @Override
  public boolean onKeyEvent(KeyEvent e) {
    return true;
  }

  private static IllegalArgumentException passThrough(IllegalArgumentException illegalArgumentException) {
    return illegalArgumentException;
  }
}
