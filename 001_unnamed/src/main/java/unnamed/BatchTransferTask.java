package unnamed;

import annotations.NotNull;
import annotations.Nullable;
import algo.detection.RvDetectionFactory;
import algo.detection.RvDetectionFactory.RvDetectionJob;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import pov.RvLocator;
import tuples.Points;
import util.indexation.RvSpatialIndexingHelper;
import view.gen.RvCanvas3D;

import java.awt.Point;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class BatchTransferTask extends BackgroundTask implements RenderResultListener {
  private Map<RvDetectionJob, Status> states;
  private Set<RvDetectionJob> cancelled;
  private String title;
  private Consumer<DetectionBase> consumer;
  private static final String[] STRINGS;

  public BatchTransferTask(@NotNull List<RvDetectionJob> listeners, String title,
      @Nullable Config bar, Consumer<DetectionBase> consumer) {
    super(bar);
    states = new HashMap<>();
    cancelled = new HashSet<>();
    register();
    this.title = title != null ? title : STRINGS[0];
    for (RvDetectionJob listener : listeners) {
      states.put(listener, Status.ONGOING);
      RvDetectionFactory.pushJob(listener);
    }
    this.consumer = consumer;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    Config bar = getBar();
    if(bar != null)
      bar.setCancelAction(new StatusUpdate(this, ""));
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
    for (Map.Entry<RvDetectionJob, Status> entry : states.entrySet()) {
      if (entry.getValue() == Status.ONGOING || entry.getValue() == Status.PENDING) {
        res += 1;
      }
    }
    return res;
  }

  private void register() {
    RvDetectionFactory.addDetectionListener(this);
  }

  private void unregister() {
    RvDetectionFactory.removeDetectionListener(this);
  }

  @Override
  public void cancel() {
    super.cancel = true;
    for (Map.Entry<RvDetectionJob, Status> entry : states.entrySet()) {
      RvDetectionJob listener = entry.getKey();
      Status state = entry.getValue();
      if (state == Status.ONGOING || state == Status.PENDING) {
        listener.requestTerminate();
        cancelled.add(listener);
      }
    }
    if (getBar() != null) {
      getBar().setIndeterminate(true);
      getBar().setMessage(Messages.get(STRINGS[1]));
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
  public void onReport(ReportTask event) {
    DetectionBase itemEvent = (event != null) ? event.getReport() : null;
    if (itemEvent == null) {
      return;
    }
    RvDetectionJob listener = itemEvent.getSession();
    if (listener != null) {
      boolean canceled = cancelled.contains(listener);
      Status state = itemEvent.getStatus();
      switch (state) {
        case DONE_FAIL:
        case DONE_SUCCESS:
          if(canceled)
          {
            listener.deleteAlgoResultDirectory();
          }
          else {
            if (listener.algoResultDirectory != null) {
              final Path path = listener.algoResultDirectory.resolve(STRINGS[2]);
              for (RvSpatialIndexingHelper helper : listener.spatialIndexingHelpers) {
                try {
                  helper.writeLayerMapInFolder(path);
                } catch (IOException e) {
                  AppLog.logger.debug(AppLog.format(e));
                }
              }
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


  public static BackgroundTask create(int requestId, String localPath, RvCanvas3D scene,
      Points.Point3d point, RvProject project, List<RvSpatialIndexingHelper> filters, Object reference, Point dimension,
      RvLocator fileTask, RvGroupStructureNode group, Path outputDir, Config bar, String title,
      double quality, double maxLengthMm, Consumer<DetectionBase> consumer) {
    List<RvDetectionJob> listeners = new ArrayList<>();
    RvDetectionJob listener = RvDetectionFactory.createJob(requestId, localPath, scene, point, project, reference,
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
