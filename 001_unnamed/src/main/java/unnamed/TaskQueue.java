/*
 * Runs queued sessions one at a time on a single background thread. schedule appends a session to
 * pending; a task repeating every 50 ms moves the oldest session to running, calls process and
 * then onCompleted (which drops it from both lists), and refreshes the app context. process
 * locates the session's 3D point from its screen point when needed, dispatches by kind to a report
 * builder, renderer or solver, and updates config progress. Listeners receive reports through
 * notifyListeners, and submit runs other work on the same thread.
 */
package unnamed;

import annotations.NotNull;

import imaging.FilterType;

import geometry.Point32;
import geometry.Vector3;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskQueue
{
  private static final ThreadFactory threadFactory;
  
  private static final ScheduledExecutorService executor;
  /**
   * pending and running are guarded by synchronizing on the list objects themselves, while
   * listeners is copy-on-write so iteration can proceed during adds and removes.
   */
  private static List<Session> pending;
  private static ScheduledFuture<?> scheduledTask;
  private static List<Session> running;
  
  private static List<RenderResultListener> listeners;
  
  private static final String[] strings;
  
  static
  {
    // decodes the string table: chunks prefixed by their length, in two parts with their own key
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 4;
    int index = -1;
    int key = 91;
    boolean lastPart = false;
    while (true)
    {
      index++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(index, index + chunkLength).toCharArray();
      for (int w = 0; w < chars.length; w++)
      {
        // Each character is XORed with the part's key combined with a value chosen by its position
        // modulo 7, so the pattern repeats every seven characters.
        chars[w] = (char)(chars[w] ^ (key ^ switch (w % 7)
        {
          case 0 -> 22;
          case 1 -> 66;
          case 2 -> 127;
          case 3 -> 21;
          case 4 -> 27;
          case 5 -> 72;
          default -> 1;
        }));
      }
      decoded[count++] = new String(chars).intern();
      index += chunkLength;
      if (index < dataLength)
      {
        // The character after each chunk is read as the next chunk's length; when the first part
        // ends, the second starts with its own key and a first length of 36, and the loop stops
        // after it.
        chunkLength = data.charAt(index);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = 36;
      index = -1;
      key = 64;
      lastPart = true;
    }
    strings = decoded;
    // Every thread the factory creates gets the same fixed name from the table.
    threadFactory = runnable -> {
      Thread thread = new Thread(runnable);
      thread.setName(strings[1]);
      return thread;
    };
    pending = new ArrayList<>();
    running = new ArrayList<>();
    listeners = new CopyOnWriteArrayList<>();
    // A single thread means polls, submitted callables and submitted runnables all run one after
    // another, so a long process call delays everything else; polling starts immediately.
    executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
    scheduledTask = executor.scheduleAtFixedRate(TaskQueue::pollAndRun,
            0,
            50,
            TimeUnit.MILLISECONDS);
  }
  
  /**
   * True when any session is waiting or running; pending is checked first, and running only if
   * pending is empty.
   */
  public static boolean hasWork()
  {
    boolean flag;
    synchronized (pending)
    {
      flag = pending.size() > 0;
    }
    
    if (flag)
    {
      return true;
    }
    
    synchronized (running)
    {
      flag = running.size() > 0;
    }
    
    return flag;
  }
  
  /**
   * A listener already registered, as judged by equals, is not added again.
   */
  public static void addListener(RenderResultListener l)
  {
    if (!listeners.contains(l))
    {
      listeners.add(l);
    }
  }
  
  public static void removeListener(RenderResultListener l)
  {
    if (listeners.contains(l))
    {
      listeners.remove(l);
    }
  }
  
  /**
   * Null reports and an empty listener list are ignored; an exception from one listener is logged
   * with its class name and stack trace, and the remaining listeners are still called.
   */
  public static void notifyListeners(final ReportTask report)
  {
    if (report == null)
    {
      return;
    }
    
    if (StringUtils.isEmpty(listeners))
    {
      return;
    }
    
    for (RenderResultListener l : listeners)
    {
      try
      {
        l.onReport(report);
      }
      catch (Exception ex)
      {
        String name = l.getClass().getSimpleName();
        AppLog.logger.error(strings[3] + name);
        AppLog.logger.error(AppLog.stackTrace(ex));
      }
    }
  }
  
  /**
   * The task runs on the queue's single thread, in turn with the polling runs.
   */
  public static <T> Future<T> submit(Callable<T> call)
  {
    return executor.submit(call);
  }
  
  public static Future<?> submit(Runnable command)
  {
    return executor.submit(command);
  }
  
  /**
   * Re-arms polling if the task was cancelled or finished, then appends the session, all while
   * holding the pending lock so the poller sees either the old list or the new one.
   */
  public static void schedule(Session session)
  {
    // ensure the executor can pull from the queue
    synchronized (pending)
    {
      synchronized (scheduledTask)
      {
        if ((scheduledTask == null || scheduledTask.isCancelled() || scheduledTask.isDone()))
        {
          scheduledTask = executor.scheduleAtFixedRate(TaskQueue::pollAndRun,
                  0,
                  50,
                  TimeUnit.MILLISECONDS);
        }
      }
      pending.add(session);
    }
  }
  
  /**
   * Takes at most one session per tick, oldest first; fixed-rate runs never overlap, so a slow
   * session only delays later ticks.
   */
  private static void pollAndRun()
  {
    try
    {
      long ms = System.currentTimeMillis();
      
      Session next = null;
      
      // poll
      synchronized (pending)
      {
        if (!pending.isEmpty())
        {
          next = pending.get(0);
          pending.remove(next);
        }
      }
      
      if (next != null)
      {
        // track running
        synchronized (running)
        {
          // The contains check keeps the same session from being listed twice.
          if (!running.contains(next))
          {
            running.add(next);
          }
        }
        
        // process
        process(next, 1);
        
        // we consider the process completed
        next.onCompleted(true);
        
        // if app context is available, refresh it
        if (AppContext.getInstance() != null)
        {
          AppContext.getInstance().refresh();
        }
        
        long ms2 = System.currentTimeMillis();
        long lapse = ms2 - ms;
      }
    }
    catch (Throwable t)
    {
      AppLog.logger.error(AppLog.stackTrace(t));
    }
  }
  
  /**
   * Removes the session from whichever lists hold it; a session in neither list is ignored.
   */
  public static void removeSession(@NotNull Session session)
  {
    synchronized (pending)
    {
      if (!pending.isEmpty())
      {
        if (pending.contains(session))
        {
          pending.remove(session);
        }
      }
    }
    synchronized (running)
    {
      if (running.contains(session))
      {
        running.remove(session);
      }
    }
  }
  
  public static String process(@NotNull Session session, int attempts)
  {
    // Progress is read before any work and truncated; for example, 30.7 becomes 30, and with
    // percent 20 the config ends at 50.
    int step = (int)Config.getProgress(session.config);
    
    String ret = null;
    
    // With no 3D point but a screen point and a validator that has a locator, the point is located
    // from the screen coordinates and adjusted for the app, and the vector to the validator's
    // reference is recomputed; if locating fails, point32 stays null.
    if (session.point32 == null)
    {
      if (session.point != null && session.validator != null && session.validator.getLocator() != null)
      {
        Waypoint waypoint = session.validator.getLocator().locate(session.point.x,
                session.point.y,
                FilterType.STANDARD,
                true,
                session.flag,
                session.quality,
                false);
        session.point32 = waypoint != null ? waypoint.getPoint() : null;
        if (session.point32 != null)
        {
          session.point32 = ConfigKey.apply(session.point32, session.app);
          Point32 p = session.validator.getReference(session.app);
          session.vector = MathUtil.between(session.point32, p);
        }
      }
    }
    
    Path outputPath = session.path != null ? session.path : null;
    
    int type = session.kind;
    
    // Each branch returns a fixed message from the table when no point is available; otherwise
    // type A builds a report using a temporary map that is disposed afterwards, type B renders
    // shapes, and type C runs the solver.
    switch (type)
    {
      case Session.TYPE_A:
        if (session.point32 == null)
        {
          ret = strings[4];
        }
        else
        {
          HashMap payload = new HashMap<>();
          ret = ImageRenderingUtil.buildReport(session, attempts, payload);
          
          Collection2.dispose(payload);
        }
        break;
      case Session.TYPE_B:
        if (session.point32 == null)
        {
          ret = strings[2];
        }
        else
        {
          ret = ShapeRenderer.render(session,
                  session.loaders, session.point32,
                  session.vector, session.app,
                  2, session.flag, session.quality, outputPath,
                  session.payload, session.appearance, attempts);
        }
        break;
      case Session.TYPE_C:
        if (session.point32 == null)
        {
          ret = strings[4];
        }
        else
        {
          ret = Solver.solve(session,
                  session.loaders, session.point32,
                  session.vector, session.app,
                  2, session.flag, session.quality, outputPath,
                  session.payload, session.appearance, attempts);
        }
        break;
    }
    
    // Tracking is switched off after every run, and Config.finish is called even when config is
    // null.
    if (session.config != null)
    {
      Config.setProgress(session.config, session.percent + step);
      session.config.setTracking(false);
    }
    
    Config.finish(session.config);
    return ret;
  }
  
  /**
   * Same as the full overload, with the loaders taken from AppContext3.
   */
  public static Session create(int type, String label, Validator validator, Point32 point32, App app, Object payload, Point point, ImageItem imageItem, @NotNull Appearance3 appearance, Path path, Config config, String msg, double half, double step)
  {
    return create(type, label, validator, point32, app, AppContext3.getLoaders(), payload, point, imageItem, appearance, path, config, msg, half, step);
  }
  
  public static Session create(int type, String label, Validator validator, Point32 point32, App app, List<Loader> loaders, Object payload, Point point, ImageItem imageItem, @NotNull Appearance3 appearance, Path path, Config config, String msg, double half, double step)
  {
    // The vector from point32 to the validator's reference is computed only when both exist;
    // otherwise it stays null, and process may compute it later from the screen point.
    final Point32 p = validator != null ? validator.getReference(app) : null;
    Vector3 vec = null;
    if (p != null && point32 != null)
    {
      vec = MathUtil.between(point32, p);
    }
    
    Session session = new Session(label, config, msg, half, step, vec, payload, type, point32, app, point, validator, imageItem, loaders);
    // In debug mode with a base path, the output folder is named after the appearance's model
    // folder and the session label (or a default name from the table) and is cleared and
    // recreated; otherwise session.path stays null.
    final boolean saveToOut = AppSettings.DebugMode.isEnabled();
    if (saveToOut && path != null)
    {
      Path output = path.resolve(appearance.getModel().getFolderName());
      output = output.resolve(session.label != null ? session.label : strings[0]);
      AppPaths.clear(output, false);
      session.path = output;
      AppPaths.createDirectories(session.path, false);
    }
    
    session.appearance = appearance;
    
    return session;
  }
}
