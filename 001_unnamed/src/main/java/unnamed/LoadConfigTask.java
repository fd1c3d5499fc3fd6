package unnamed;

import algo.detection.RvAlgoSnakeDetection;

import app.project.RvProject;

import javax.swing.JOptionPane;

import tuples.Points.Point3d;

class LoadConfigTask extends BackgroundTask {
  private PropertyMap properties;
  private final Point3d point;
  private final RvProject project;
  private static final String[] STRINGS;

  LoadConfigTask(Config bar, Point3d point, RvProject project) {
    super(bar);
    this.point = point;
    this.project = project;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    getMonitor().setValue(0);
    Config bar = getBar();
    Config.update(bar, Messages.get(STRINGS[0]), 0.0);
    if (bar != null)
      bar.setIndeterminate(true);
    properties = RvAlgoSnakeDetection.detectSnake(point, project);
    boolean ok = properties != null ? properties.getBoolean(STRINGS[2], false) : false;
    String message = properties != null ? properties.getString(STRINGS[1], "") : "";
    if (!ok) {
      JOptionPane
          .showMessageDialog(Application.getInstance().getFrame(), message, message, JOptionPane.INFORMATION_MESSAGE);
    }
    AppLog.logger.debug(STRINGS[3]);
    getMonitor().setValue(Math.min(100, 100));
    Config.close(bar);
    return null;
  }

  @Override
  public void onDone() {

  }

  public PropertyMap getProperties() {
    return properties;
  }

  // decodes the string table, stored in two parts with their own keys
  static {
    String[] strings = new String[4];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    int key = 43;
    boolean lastPart = false;
    while (true) {
      position++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 84;
            break;

          case 1:
            mask = 2;
            break;

          case 2:
            mask = 35;
            break;

          case 3:
            mask = 14;
            break;

          case 4:
            mask = 7;
            break;

          case 5:
            mask = 108;
            break;

          default:
            mask = 111;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u000b';
      position = -1;
      key = 12;
      lastPart = true;
    }
    STRINGS = strings;
  }
}
