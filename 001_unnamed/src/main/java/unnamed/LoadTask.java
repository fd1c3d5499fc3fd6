/*
 * Runs a load for a project in the background through the settings' project loader, then reports
 * the outcome for the output path. doInBackground sets up the progress bar and its cancel action.
 * It passes an isolating exclusion zone for the project bounds, along with this task, to the
 * loader's load call, reads the hit count and builder from the returned map into the project,
 * reports, and then drives progress to 100. When the loader is missing or not a DialogOwner, only
 * an error is logged.
 */
package unnamed;

import imaging.FilterType;

import zones.ExclusionType;
import zones.ExclusionZone;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class LoadTask extends BackgroundTask {

  private final ConfigKey settings;

  private final Recordator reporter;

  final ProjectState project;

  private final Path outputPath;
  private final LoadOptions options;
  private static final String[] messages;

  static {
    String[] decoded = new String[6];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int segmentLength = 28;
    int key = 125;
    boolean secondPart = false;
    int pos = -1;
    // each segment is prefixed by its length; the second part uses its own key
    while (true) {
      pos++;
      if (data.isEmpty()) break;
      // Each segment is XORed char by char with key ^ mask over a seven-step mask cycle, and the
      // char that follows it sets the next segment's length.
      char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 81;
            break;
          case 1:
            mask = 36;
            break;
          case 2:
            mask = 58;
            break;
          case 3:
            mask = 32;
            break;
          case 4:
            mask = 74;
            break;
          case 5:
            mask = 115;
            break;
          default:
            mask = 49;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos < dataLength) {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      segmentLength = 12;
      key = 108;
      secondPart = true;
      pos = -1;
    }
    messages = decoded;
  }

  LoadTask(ProjectState project, Config parent, ConfigKey settings, Path outputPath, LoadOptions options, Recordator reporter) {
    super(parent);
    this.project = project;
    this.settings = settings;
    this.outputPath = outputPath;
    this.options = options;
    this.reporter = reporter;
  }

  @Override public Integer doInBackground() {
    int[] snap = Diagnostics.snapshot();
    super.doInBackground();
    publish(0); // initialize the progressbar
    if (bar != null) {
      bar.setup(true, true, true, Messages.format(messages[5]), 0);
      bar.setCancelAction(new StatusUpdate(this, ""));
    }
    Loader loaderdir; Project p = settings.getProject(); loaderdir = p != null ? p.getLoader() : null;
    if (loaderdir != null && loaderdir instanceof DialogOwner) {
      // The single zone around project.bounds is marked ISOLATE; quality comes from the event bus
      // when there is one, otherwise from the pickable filter default.
      List excl = new ArrayList<>(); excl.add(new ExclusionZone(project.bounds, ExclusionType.ISOLATE));
      Application events = project.getEventBus();
      PropertyMap map;
      map = ((DialogOwner) loaderdir).load(excl, false, 0, outputPath, this, settings, events != null ? events.getQuality() : FilterType.pickableFilterPointQuality, options);
      // Clearing hit and hitCount first means a null map leaves the count at zero and takes the
      // zero-hit report branch.
      project.hit = null; project.hitCount = 0;
      if (map != null) {
        project.hitCount = (Integer) map.get(messages[4]);
        project.hit = (ElementBuilder) map.get(messages[2]); }
      if (project.hitCount == 0) {
        reporter.report(Messages.format(messages[0], AppPaths.shorten(outputPath, 40) ));
        // A zero count reports messages[0], plus messages[1] when a diagnostics snapshot was taken
        // at the start; a nonzero count reports only messages[1], with the path shortened to a
        // limit of 40.
        if (snap != null) {
          reporter.report(Messages.format(messages[1], AppPaths.shorten(outputPath, 40) ));
        } }
      else {
        reporter.report(Messages.format(messages[1], AppPaths.shorten(outputPath, 40) ));
      }
      // The builder is dropped again once reporting is done, and the monitor, the published
      // progress and the reporter fraction are all set to 100.
      project.hit = null;
      int progress = 100;
      getMonitor().setValue(Math.min(progress, 100));
      publish(Math.min(progress, 100));
      reporter.setFraction(Float.valueOf(progress));
      if (bar != null) { bar.setIndeterminate(false); }
      return null;
    } else {
      AppLog.LOGGER.error(messages[3]);
    }
    return null;
  }

}
