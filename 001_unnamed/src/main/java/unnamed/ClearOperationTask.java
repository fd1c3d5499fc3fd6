/*
 * Reports progress 0, runs the stored operation on the background thread, then reports 100 once it
 * returns.
 */
package unnamed;

class ClearOperationTask extends BackgroundTask {
  final Application context;
  private final Operation operation;

  ClearOperationTask(Application context, Config bar, Operation operation) {
    super(bar);
    this.context = context;
    this.operation = operation;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    publish(0);
    // The cast gives the null argument the FileTask parameter type.
    operation.perform((FileTask) null);
    publish(Math.min(100, 100));
    return null;
  }
}
