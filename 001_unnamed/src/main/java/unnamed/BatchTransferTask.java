package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import geometry.Point32;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class BatchTransferTask extends BackgroundTask implements RenderResultListener {
  private Map<Listener, ItemState> states;
  private Set<Listener> cancelled;
  private String title;
  private Consumer<ItemEvent> consumer;
  private static final String[] STRINGS;

  public BatchTransferTask(@NotNull List<Listener> listeners, String title,
      @Nullable Config bar, Consumer<ItemEvent> consumer) {
    super(bar);
    states = new HashMap<>();
    cancelled = new HashSet<>();
    register();
    this.title = title != null ? title : STRINGS[0];
    for (Listener listener : listeners) {
      states.put(listener, ItemState.ONGOING);
      Events.register(listener);
    }
    this.consumer = consumer;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    Config bar = getBar();
    if(bar != null)
      bar.setStatus(new StatusUpdate(this, ""));
    Config.update(bar, title, 0);
    if (bar != null) {
      bar.setIndeterminate(states.size() == 1);
    }
    // polls once a second until no transfer is ongoing or pending
    while (true) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        AppLog.logger.debug(AppLog.format(e));
      }
      if (countRunning() == 0) {
        Config.close(getBar());
        abortTask();
        break;
      }
    }
    return null;
  }

  private int countRunning() {
    int res = 0;
    for (Map.Entry<Listener, ItemState> entry : states.entrySet()) {
      if (entry.getValue() == ItemState.ONGOING || entry.getValue() == ItemState.PENDING) {
        res += 1;
      }
    }
    return res;
  }

  private void register() {
    Events.addListener(this);
  }

  private void unregister() {
    Events.unregister(this);
  }

  @Override
  public void cancel() {
    super.cancel = true;
    for (Map.Entry<Listener, ItemState> entry : states.entrySet()) {
      Listener listener = entry.getKey();
      ItemState state = entry.getValue();
      if (state == ItemState.ONGOING || state == ItemState.PENDING) {
        listener.cancel();
        cancelled.add(listener);
      }
    }
    if (getBar() != null) {
      getBar().setIndeterminate(true);
      getBar().setTitle(Messages.get(STRINGS[1]));
      getBar().setControls(true, false, true);
    }

  }

  private void abortTask() {
    if (getBar() != null) {
      getBar().setIndeterminate(false);
    }
    unregister();
    super.cancel();
  }

  @Override
  public void done() {
    super.done();
    unregister();
  }

  @Override
  public void onProgress(ProgressEvent event) {
    ItemEvent itemEvent = (event != null) ? event.getItemEvent() : null;
    if (itemEvent == null) {
      return;
    }
    Listener listener = itemEvent.getListener();
    if (listener != null) {
      boolean canceled = cancelled.contains(listener);
      ItemState state = itemEvent.getState();
      switch (state) {
        case DONE_FAIL:
        case DONE_SUCCESS:
          if(canceled)
          {
            listener.release();
          }
          else {
            if (listener.outputDir != null) {
              final Path path = listener.outputDir.resolve(STRINGS[2]);
              listener.owner.session.save(path.toString());
            }
          }
          states.put(listener, state);
          break;
        default:
          break;
      }
    }
    double percentComplete = 100 * (states.size() - countRunning()) / (double) states.size();
    setProgress((int) Math.min(percentComplete, 100));
    if (consumer != null) {
      consumer.accept(itemEvent);
    }
  }


  public static BackgroundTask create(int requestId, String localPath, SceneGraph scene,
      Point32 point, Project project, List<Filter> filters, Object reference, Point dimension,
      FileTask fileTask, ItemGroup group, Path outputDir, Config bar, String title,
      double quality, double maxLengthMm, Consumer<ItemEvent> consumer) {
    List<Listener> listeners = new ArrayList<>();
    Listener listener = Events.create(requestId, localPath, scene, point, project, reference,
        dimension, fileTask, group, outputDir, bar, title, quality, maxLengthMm);
    if (listener != null)
      listeners.add(listener);
    BackgroundTask task = new BatchTransferTask(listeners, title, bar, consumer);
    task.execute();
    return task;
  }

  // decodes the string table
  static {
    String[] strings = new String[3];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u000e';
    int position = -1;
    while (true) {
      position++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 76;
            break;

          case 1:
            mask = 93;
            break;

          case 2:
            mask = 11;
            break;

          case 3:
            mask = 62;
            break;

          case 4:
            mask = 79;
            break;

          case 5:
            mask = 121;
            break;

          default:
            mask = 113;
            break;
        }
        chars[index] = (char) (chars[index] ^ (66 ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) >= dataLength) {
        break;
      }
      chunkLength = data.charAt(position);
    }
    STRINGS = strings;
  }
}
