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
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Undecorated window showing product, version and directory information
 * together with a status line and a progress bar.
 */
public class AboutFrame extends JFrame implements StatusView, KeyHandler {

  private static final long serialVersionUID = 1L;

  private AppContext appContext;
  static ResourceLocator resources;
  
  static boolean ready;
  
  /**
   * The progress bar
   */
  private ProgressBar progressBar;
  private JLabel statusLabel;

  static Point dragStart;

  /**
   * Encoded texts used by this window, decoded once at class load.
   */
  private static final String[] STRINGS;

  static {
    String[] decoded = new String[50];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\r';
    int pos = -1;
    int key = 75;
    boolean secondBlock = false;
    while (true) {
      pos++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(pos, pos + partLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 85;
            break;
          case 1:
            mask = 54;
            break;
          case 2:
            mask = 50;
            break;
          case 3:
            mask = 93;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 116;
            break;
          default:
            mask = 122;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += partLength;
      if (pos < dataLength) {
        partLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // switch over to the second block of encoded texts
      data = "";
      dataLength = "".length();
      partLength = '\u0003';
      pos = -1;
      key = 85;
      secondBlock = true;
    }
    STRINGS = decoded;
    resources = new ResourceLocator();
  }

  /**
   * Set the progress (0..1)
   * @param progress the progress in 0..1
   */
  @Override
  public void setProgress(double progress) {
    int max = progressBar.getBar().getMaximum();
    int min = progressBar.getBar().getMinimum();
    progressBar.getBar().setValue((int) (min + (max - min) * progress));
  }

  @Override
  public void hideWindow() {
    this.setVisible(false);
  }

  @Override
  public void setStatusText(String text) {
    statusLabel.setText(text + " ");
  }

  public AboutFrame(AppContext appContext, String appName, AppInfo appInfo) {
    try {
      this.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.getDefaultUrl()));

      this.appContext = appContext;

      Container content = this.getContentPane();
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      setTitle(appName);
      setUndecorated(true);
      
      // Set up window dragging
      AboutFrame.dragStart = null;
      this.addMouseListener(new WindowDragListener(this));
      this.addMouseMotionListener(new WindowMoveListener(this));

      getContentPane().setLayout(new MigLayout("", STRINGS[38], STRINGS[33]));

      JPanel mainPanel = new JPanel();
      mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      mainPanel.setBackground(UIManager.getColor(STRINGS[17]));
      content.add(mainPanel, STRINGS[34]);
      mainPanel.setLayout(new MigLayout("", STRINGS[46], STRINGS[29]));

      {
        JPanel appInfoPanel = new JPanel();
        mainPanel.add(appInfoPanel, STRINGS[14]);
        appInfoPanel.setLayout(new MigLayout("", STRINGS[28], STRINGS[39]));

        if (appInfo == null) {
          Log.logger.error(STRINGS[21]);
          System.exit(1);
        }

        JLabel lblVersion = new JLabel(appInfo.getDisplayName());
        appInfoPanel.add(lblVersion, STRINGS[30]);
        lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
        lblVersion.setFont(new Font(STRINGS[22], Font.BOLD, 14));

        String version = appInfo.getVersion();
        String versionType = appInfo.getVersionType();
        JLabel lblApp = new JLabel(version + STRINGS[31] + versionType);
        appInfoPanel.add(lblApp, STRINGS[20]);
        lblApp.setHorizontalAlignment(SwingConstants.CENTER);
        lblApp.setFont(new Font(STRINGS[49], Font.BOLD, 14));

        String date = Messages2.T(STRINGS[15]);
        String buildType = appInfo.getVersionType();
        JLabel lblDate = new JLabel(date + STRINGS[48] + buildType);
        appInfoPanel.add(lblDate, STRINGS[27]);
        lblDate.setHorizontalAlignment(SwingConstants.CENTER);
        lblDate.setFont(new Font(STRINGS[49], Font.BOLD, 14));
      }
      {
        JPanel infoPanel = new JPanel();
        mainPanel.add(infoPanel, STRINGS[0]);
        infoPanel.setLayout(new MigLayout("", STRINGS[37], STRINGS[2]));
        
        JLabel lblDir = new JLabel(Messages2.T(STRINGS[8]));
        infoPanel.add(lblDir, STRINGS[18]);
        lblDir.setFont(new Font(STRINGS[6], Font.PLAIN, 10));
        
        JLabel lblCurrentDir = new JLabel(appContext.getCurrentDirectory());
        infoPanel.add(lblCurrentDir, STRINGS[11]);
        lblCurrentDir.setFont(new Font(STRINGS[16], Font.PLAIN, 10));
        
        JLabel lblAcsDir = new JLabel(Messages2.T(STRINGS[36]));
        infoPanel.add(lblAcsDir, STRINGS[23]);
        lblAcsDir.setFont(new Font(STRINGS[16], Font.PLAIN, 10));

        JLabel lblLibraryDir = new JLabel(appInfo.getLibraryDirectory());
        infoPanel.add(lblLibraryDir, STRINGS[43]);
        lblLibraryDir.setToolTipText(lblLibraryDir.getText());
        lblLibraryDir.setFont(new Font(STRINGS[16], Font.PLAIN, 10));
        lblLibraryDir.setMaximumSize(new Dimension(430, 20));
        ComponentUtil.linkLabelToPath(this, lblLibraryDir, appInfo.getLibraryPath());

        JLabel lblLtcDir = new JLabel(Messages2.T(STRINGS[24]));
        infoPanel.add(lblLtcDir, STRINGS[40]);
        lblLtcDir.setFont(new Font(STRINGS[16], Font.PLAIN, 10));

        Path LTCPath = appContext.getLtcDirectory(appInfo, false);
        JLabel lblLtcDirValue = new JLabel(LTCPath.toString());
        infoPanel.add(lblLtcDirValue, STRINGS[3]);
        lblLtcDirValue.setToolTipText(lblLtcDirValue.getText());
        lblLtcDirValue.setFont(new Font(STRINGS[16], Font.PLAIN, 10));
        lblLtcDirValue.setMaximumSize(new Dimension(430, 20));
        ComponentUtil.linkLabelToPath(this, lblLtcDirValue, LTCPath);
      }
      {
        JPanel iSimplePanel = new JPanel();
        iSimplePanel.setBorder(null);
        this.getContentPane().add(iSimplePanel, STRINGS[13]);
        iSimplePanel.setLayout(new MigLayout("", STRINGS[12], STRINGS[7]));

        JLabel lblISimple = new JLabel("");
        lblISimple.setIcon(ResourceLocator.getIconForMode(false));
        iSimplePanel.add(lblISimple, STRINGS[26]);

        Locale loc = Messages2.getLocale();
        String language = loc.getDisplayLanguage(loc);
        JLabel lblLanguage = new JLabel();
        lblLanguage.setText(language);
        lblLanguage.setHorizontalAlignment(SwingConstants.LEFT);
        lblLanguage.setFont(new Font(STRINGS[49], Font.ITALIC, 9));
        iSimplePanel.add(lblLanguage, STRINGS[1]);

        JLabel lblVersionInfo = new JLabel();
        String appVersion = MessageFormatter.getString2(STRINGS[5], new Object[0]);
        String doorVersion = appContext.getDoor().getVersion().toDisplayString();
        String buildSummary = BuildInfo.getBuildSummary();
        String buildDate = BuildInfo.getBuildDate();
        String versionInfo = appVersion + doorVersion + STRINGS[4] + buildSummary + STRINGS[4] + buildDate;

        // Show explicitly when running in safe mode
        if (Feature.SafeMode.isEnabled()) {
          String safeBuild = MessageFormatter.getString2(STRINGS[32], new Object[0]);
          versionInfo += STRINGS[42] + safeBuild + "";
        }
        lblVersionInfo.setText(versionInfo);

        lblVersionInfo.setHorizontalAlignment(SwingConstants.RIGHT);
        lblVersionInfo.setFont(new Font(STRINGS[49], Font.ITALIC, 9));
        iSimplePanel.add(lblVersionInfo, STRINGS[25]);
      }
      {
        JPanel progressBarPanel = new JPanel();
        this.getContentPane().add(progressBarPanel, STRINGS[47]);
        progressBarPanel.setLayout(new MigLayout(STRINGS[44], STRINGS[19], STRINGS[9]));

        statusLabel = new JLabel(STRINGS[10]);
        statusLabel.setFont(new Font(STRINGS[16], Font.ITALIC, 10));
        progressBarPanel.add(statusLabel, STRINGS[35]);

        progressBar = new ProgressBar();
        progressBar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        progressBar.getBar().setBounds(10, 260, 348, 18);
        progressBarPanel.add(progressBar.getBar(), STRINGS[41]);
      }

      setSize(508, 375);
      pack();
      setLocationRelativeTo(null);
      
      // Keep the window in front on touch screen devices
      if (Feature.TOUCH_SCREEN.isEnabled()) {
        setAlwaysOnTop(true);
        toFront();
      }
      
    } catch (IllegalArgumentException | SecurityException iae) {
      Log.logger.error(iae.getMessage());
      Log.logger.info(STRINGS[45]);
      System.exit(0);
    }

  }

  /**
   * Handles key events; always returns true.
   */
  @Override
  public boolean handleKeyEvent(KeyEvent keyEvent) {
    return true;
  }
  
} // end of AboutFrame class
