/*
 * Refreshes two lists held by the context, the second one against the current selection, and only
 * afterwards runs the base background work and returns its result.
 */
package unnamed;

import java.util.List;

class RefreshListsTask extends BackgroundTask {
  final AppContext7 context;
  private final List firstList;
  private final List secondList;

  RefreshListsTask(AppContext7 context, List firstList, List secondList) {
    this.context = context;
    this.firstList = firstList;
    this.secondList = secondList;
  }

  @Override
  public Integer doInBackground() {
    context.getLists().update(firstList);
    context.getLists().update(secondList, context.getSelection());
    return super.doInBackground();
  }
}
