/*
 * Hosts a JavaFX WebView as a layout region that loads a local HTML page and, once that page
 * finishes loading, passes it settings and localized text and exposes a Java object to its
 * scripts. A static initializer first fills a string table by XOR-decoding packed chunks; the page
 * path and every key, message id and script name below are read from that table. The constructor
 * registers a load-state listener and a console logger, then starts the load. showWindow embeds a
 * new pane in a Swing frame through a JFXPanel.
 */
package unnamed;

import com.sun.javafx.runtime.VersionInfo;
import com.sun.javafx.webkit.WebConsoleListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.apache.logging.log4j.Logger;

public class WebViewPane extends Region {
  private static boolean ready;
  private static String cachedLanguage;

  private final WebView webView;
  private final WebEngine webEngine;

  /**
   * Built once in the static block; used both to load the page and to recognise it in load events
   * by file name.
   */
  private static final Path pagePath;

  /**
   * Holds the object handed to the page's window object, so Java keeps it reachable while the page
   * uses it.
   */
  private ReportUploader bridge;

  private static final String[] stringTable;

  static {
    // Holds up to 75 entries, filled in order from the two blocks; indexes used later depend on
    // that order.
    String[] table = new String[75];
    int count = 0;
    // first packed block: each chunk's length is stored before it, seed 42
    String packed = "";
    int packedLength = packed.length();
    // The first chunk's length is given here; each later chunk's length is the char just before
    // that chunk.
    int chunkLength = ' ';
    int index = -1;
    while (true) {
      index++;
      if (packed.isEmpty()) break;
      table[count++] = decode(packed.substring(index, index + chunkLength), 42);
      // Moves past the chunk, so index then points at the next length char; stops once the data is
      // used up.
      if ((index += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(index);
    }
    // second packed block, seed 5
    packed = "";
    packedLength = packed.length();
    chunkLength = '\'';
    index = -1;
    while (true) {
      index++;
      if (packed.isEmpty()) break;
      table[count++] = decode(packed.substring(index, index + chunkLength), 5);
      if ((index += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(index);
    }
    stringTable = table;
    pagePath = Paths.get(stringTable[47], stringTable[40], stringTable[32], stringTable[35]);
  }

  /**
   * XOR-encodes or decodes a chunk: each char is XORed with seed ^ key, where key cycles through
   * seven values by position, so applying it twice restores the input. For seed 42 at position 8,
   * 8 % 7 = 1 gives key 121 and a mask of 42 ^ 121 = 83. The result is interned.
   */
  private static String decode(String chunk, int seed) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 83;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 49;
          break;
        case 3:
          key = 93;
          break;
        case 4:
          key = 19;
          break;
        case 5:
          key = 41;
          break;
        default:
          key = 99;
          break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ key));
    }
    return new String(chars).intern();
  }

  public WebViewPane() {
    webView = new WebView();
    webEngine = webView.getEngine();
    Logger logger = AppLog.logger;
    logger.info(stringTable[65], pagePath);
    this.webEngine.getLoadWorker().stateProperty().addListener( (ObservableValue<? extends Worker.State> value, Worker.State prevState, Worker.State currState) -> {
      // Loads of any other file, such as pages navigated to from this one, are ignored by
      // comparing only the file name.
      var isPage = new File(webEngine.getLocation()).getName()
          .equals(pagePath.getFileName().toString());
      if (Boolean.FALSE.equals(isPage)) {
        return;
      }
      if (Worker.State.SUCCEEDED == currState) {
        AppLog.logger.info(stringTable[8]);
        // Both JS objects are fetched before the try block, so a failure here is not caught by the
        // handler below.
        var window = (JSObject) this.webEngine.executeScript(stringTable[39]);
        var console = (JSObject) this.webEngine.executeScript(stringTable[54]);
        try {
          AppLog.logger.info(stringTable[53]);
          // Sends each key/value pair to the page through one console method; the two calls after
          // it pass a string id, an array of localized strings and a number.
          this.buildScriptParams().forEach( (key, val) ->
              console.call(stringTable[37], key, val)
          );
          console.call(stringTable[56], stringTable[36], new String[] {
              Messages.get(stringTable[23]), Messages.get(stringTable[51])
          }, 1);
          console.call(stringTable[30], stringTable[7], new String[] {
              Messages.get(stringTable[28]), Messages.get(stringTable[74]),
              Messages.get(stringTable[24]), Messages.get(stringTable[44])
          }, 2);
          this.bridge = new ReportUploader();
          window.setMember(stringTable[21], bridge);
        } catch (IOException | JSException ex) {
          AppLog.logger.error(ex.getMessage());
        }
      }
    });
    // This listener is process-wide, so each new pane replaces it; replaceFirst treats its pattern
    // as a regex.
    WebConsoleListener.setDefaultListener((view, message, lineNumber, sourceId) ->
      AppLog.logger.info(stringTable[46], sourceId.replaceFirst(stringTable[20],""), lineNumber, message)
    );
    var localPage = toResourceUrl(pagePath.toString());
    this.webEngine.load(localPage);
    logger.info(stringTable[34], this.webEngine.getUserAgent());
    logger.info(stringTable[9], VersionInfo.getVersion());
    logger.info(stringTable[38], VersionInfo.getRuntimeVersion());
    getChildren().add(this.webView);
  }

  /**
   * Resolves the relative page path against the application's base directory and returns it as a
   * file URI string for WebEngine.load.
   */
  private static String toResourceUrl(final String resource) {
    return Paths
        .get(AppPaths2.getInstance().getBaseDirectory())
        .resolve(resource)
        .toUri().toString();
  }

  @Override
  protected void layoutChildren() {
    // The web view always fills the whole region, whatever the region's size.
    double w = getWidth();
    double h = getHeight();
    layoutInArea(this.webView, 0, 0, w, h,
        0, HPos.CENTER, VPos.CENTER);
  }

  @Override
  protected double computePrefWidth(double height) {
    return 750;
  }

  @Override
  protected double computePrefHeight(double width) {
    return 500;
  }

  /**
   * Builds a new map on each call; version, build summary and locale name go in as-is, every other
   * value is a localized message. A repeated key would keep only its last value.
   */
  private HashMap<String, String> buildScriptParams() {
    var ver = AppContext4.getInstance().getConfigKey().getVersion();
    var buildInfo = BuildInfo.getBuildSummary();
    var locale = AppPaths2.getInstance().getLocaleName();
    var params = new HashMap<String, String>();
    params.put(stringTable[2], ver);
    params.put(stringTable[68], buildInfo);
    params.put(stringTable[66], Messages.get(stringTable[29]));
    params.put(stringTable[57], Messages.get(stringTable[25]));
    params.put(stringTable[50], Messages.get(stringTable[16]));
    params.put(stringTable[49], Messages.get(stringTable[64]));
    params.put(stringTable[60], locale);
    params.put(stringTable[10], Messages.get(stringTable[17]));
    params.put(stringTable[58], Messages.get(stringTable[71]));
    params.put(stringTable[1], Messages.get(stringTable[33]));
    params.put(stringTable[12], Messages.get(stringTable[22]));
    params.put(stringTable[63], Messages.get(stringTable[11]));
    params.put(stringTable[67], Messages.get(stringTable[48]));
    params.put(stringTable[6], Messages.get(stringTable[27]));
    params.put(stringTable[72], Messages.get(stringTable[18]));
    params.put(stringTable[45], Messages.get(stringTable[3]));
    params.put(stringTable[42], Messages.get(stringTable[41]));
    params.put(stringTable[55], Messages.get(stringTable[61]));
    params.put(stringTable[4], Messages.get(stringTable[43]));
    params.put(stringTable[69], Messages.get(stringTable[73]));
    params.put(stringTable[59], Messages.get(stringTable[0]));
    params.put(stringTable[62], Messages.get(stringTable[70]));
    params.put(stringTable[31], Messages.get(stringTable[19]));
    params.put(stringTable[52], Messages.get(stringTable[14]));
    return params;
  }

  public static void applyLanguage() {
    var language = Messages.getLocale().getLanguage();
    // The URL is the language code, such as "en", placed between two table strings.
    var url = Browser.buildUrl(stringTable[15] + language + stringTable[5], true);
    Browser.open(url);
  }

  public static void closeWindow() {
    // Calls the frame's close handling directly with a null event, so that handler must not use
    // the event.
    AppFrame.getWindowListener().windowClosing(null);
  }

  private static void showWindow() {
    var window = AppFrame.getFrame();
    window.setLocationRelativeTo(Application.getInstance().getFrame());
    AppLog.logger.info(stringTable[26]);
    // Creating the JFXPanel starts the JavaFX runtime, which must happen before Platform.runLater
    // is used.
    JFXPanel panel = new JFXPanel();
    window.add(panel);
    Platform.runLater(() -> {
      AppLog.logger.info(stringTable[13]);
      // The pane and scene are built on the JavaFX thread, as WebView requires; the scene size
      // matches the pane's preferred size.
      WebViewPane pane = new WebViewPane();
      Scene scene = new Scene(pane, 750, 500);
      panel.setScene(scene);
    });
    // Keeps the JavaFX runtime alive after its last window closes, so the panel can be shown again
    // later.
    Platform.setImplicitExit(false);
  }

  public static boolean isReady() {
    return ready;
  }

}
