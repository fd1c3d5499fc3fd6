/*
 * Carries the inputs and results of one queued rendering job as public fields, which
 * TaskQueue.process reads and fills in, along with a finished flag. The full constructor starts
 * progress tracking on the Config. onCompleted marks the session finished and removes it from
 * TaskQueue's pending and running lists.
 */
package unnamed;

import geometry.Point32;
import geometry.Vector3;

import java.awt.Point;
import java.nio.file.Path;
import java.util.List;

public class Session
{
  /**
   * kind holds one of these three values, and TaskQueue.process chooses its branch from it; any
   * other value leaves the result null.
   */
  public static final int TYPE_A = 1;
  public static final int TYPE_B = 2;
  public static final int TYPE_C = 3;
  protected boolean finished;
  // other parameters
  public double percent;
  public Point32 point32;
  public Config config;
  public Vector3 vector;
  public Object payload;
  public List<Loader> loaders;
  public ImageItem imageItem;
  public String label;
  public Point point;
  public Placement placement;
  // the kind of operation we are performing
  public int kind;
  public int quality;
  public App app;
  public boolean flag;
  public Validator validator;
  public Path path;
  public Appearance3 appearance;
  
  public void markFinished()
  {
    finished = true;
  }
  
  /**
   * Runs on the queue thread after process returns, so a finished session never stays in the
   * queue's lists.
   */
  final void onCompleted(boolean success)
  {
    markFinished();
    
    // remove session from queue
    TaskQueue.removeSession(this);
  }
  
  public boolean isFinished()
  {
    return finished;
  }
  
  /**
   * Deletes the output folder that TaskQueue.create sets in debug mode; nothing happens when no
   * path was set.
   */
  public void cleanupPath()
  {
    if (path != null)
    {
      AppPaths.delete(path, true);
    }
  }
  
  public Session()
  {
    finished = false;
  }
  
  public Session(String label, Config config, String msg, double half, double step, Vector3 vector, Object payload, int kind, Point32 point32, App app, Point point, Validator validator, ImageItem imageItem, List<Loader> loaders)
  {
    finished = false;
    this.label = label;
    this.config = config;
    Config.begin(config, msg, half);
    percent = step;
    // Tracking is switched on only when half is exactly 0 and step exactly 100; TaskQueue.process
    // switches it off again after the run.
    if (config != null && half == 0 && step == 100)
    {
      config.setTracking(true);
    }
    this.vector = vector;
    this.payload = payload;
    this.kind = kind;
    this.point32 = point32;
    this.app = app;
    this.point = point;
    this.validator = validator;
    this.imageItem = imageItem;
    this.loaders = loaders;
  }
}
