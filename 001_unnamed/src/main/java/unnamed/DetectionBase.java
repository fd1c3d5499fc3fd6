/*
 * Holds the mutable state shared by detection operations (status, phase, progress, result, note
 * and the owning job) behind plain getters and setters, while each subclass supplies a text
 * description and a numeric type.
 */
package unnamed;

import algo.detection.RvDetectionFactory.RvDetectionJob;

public abstract class DetectionBase
{
  protected Status status;
  
  protected Phase phase;
  
  /**
   * -1 means no progress has been reported yet; PropagationOperation.describe prints progress only
   * when it is above zero.
   */
  protected double progress = -1;
  
  protected Object result;
  
  protected RvDetectionJob session;
  
  protected String note;
  
  public RvDetectionJob getSession()
  {
    return session;
  }
  
  public String getNote()
  {
    return note;
  }
  
  public void setNote(String note)
  {
    this.note = note;
  }
  
  public double getProgress()
  {
    return progress;
  }
  
  public void setProgress(double progress)
  {
    this.progress = progress;
  }
  
  public Object getResult()
  {
    return result;
  }
  
  public void setResult(Object result)
  {
    this.result = result;
  }
  
  public Phase getPhase()
  {
    return phase;
  }
  
  public void setPhase(Phase phase)
  {
    this.phase = phase;
  }
  
  public Status getStatus()
  {
    return status;
  }
  
  public void setStatus(Status status)
  {
    this.status = status;
  }
  
  public abstract String describe(boolean detailed);
  
  public abstract int getType();
  
  public DetectionBase(RvDetectionJob session)
  {
    this.session = session;
  }
}
