package unnamed;

/** Shows the progress of a long start: a status text, a progress fraction, and the end. */
public interface StatusListener {
  void setStatus(String status);

  void setProgress(double progress);

  void dismiss();
}
