/*
 * Walks the rows of a file table model on a background thread, processing each row whose status
 * equals the UNDEFINED code with the stored options, refreshing the model after each row whose
 * processing returns true, and finishing with progress 100 and one more refresh.
 */
package unnamed;

public class BatchTask extends BackgroundTask {

  private Options settings;

  private FileTableModel2 model;

  public BatchTask(Options settings, FileTableModel2 model, Config config) {
    super(config);
    this.settings = settings;
    this.model = model;
  }

  @Override public Integer doInBackground() {
    setProgress(0);
    String[] state = BackgroundTask.loadState();
    // with a state present the first row is taken before the row count is checked
    for (int i = 0; (state != null && i == 0) || i < model.getRowCount(); i++) {
      Progress p = model.getRow(i);
      if (p.getStatus() == RowStatus.UNDEFINED.getCode()) {
        if (p.process(this.settings)) {
          model.fireUpdate() ;
        }
      }
    }
    setProgress(Math.min(100, 100));
    model.fireUpdate() ;
    return null;
  }

}
