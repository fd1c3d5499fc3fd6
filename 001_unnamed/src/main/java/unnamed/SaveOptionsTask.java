/*
 * Builds a property map from three optional flags and saves it through the context's options
 * together with a list of items, then logs the item count. Each non-null flag is stored as 1 for
 * true or 0 for false under its own key from STRINGS; a null flag leaves its key out of the map.
 * STRINGS, including the log prefix, is filled once by the static block.
 */
package unnamed;

import java.util.List;

class SaveOptionsTask extends BackgroundTask {
  final AppContext7 context;
  private final Boolean first;
  private final Boolean second;
  private final Boolean third;
  private final List items;
  private static final String[] STRINGS;

  SaveOptionsTask(AppContext7 context, Config bar, Boolean first, Boolean second,
      Boolean third, List items) {
    super(bar);
    this.context = context;
    this.first = first;
    this.second = second;
    this.third = third;
    this.items = items;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    PropertyMap properties = new PropertyMap();
    if (first != null) {
      properties.put(STRINGS[1], Boolean.TRUE.equals(first) ? 1 : 0);
    }
    if (second != null) {
      properties.put(STRINGS[3], Boolean.TRUE.equals(second) ? 1 : 0);
    }
    if (third != null) {
      properties.put(STRINGS[0], Boolean.TRUE.equals(third) ? 1 : 0);
    }
    context.options.save(items, properties);
    // items must be non-null here, since its size is read for the log line.
    AppLog.logger.debug(STRINGS[2] + items.size());
    return null;
  }

  // decodes the string table, stored in two parts with their own keys
  static {
    String[] strings = new String[4];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\r';
    int position = -1;
    int key = 39;
    boolean lastPart = false;
    while (true) {
      position++;
      if (data.isEmpty()) break;
      // The first chunk's length is the initial chunkLength; each later length is the char that
      // sits right after the previous chunk.
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 76;
            break;

          case 1:
            mask = 15;
            break;

          case 2:
            mask = 33;
            break;

          case 3:
            mask = 93;
            break;

          case 4:
            mask = 110;
            break;

          case 5:
            mask = 66;
            break;

          default:
            mask = 114;
            break;
        }
        // The mask repeats every 7 positions and is combined with the current part's key.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // The second part is set up at most once, so the end of that part ends the loop.
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '*';
      position = -1;
      key = 64;
      lastPart = true;
    }
    STRINGS = strings;
  }
}
