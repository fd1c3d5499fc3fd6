/*
 * Deletes a group described by a property map through the application, then posts
 * AFTER_DELETE_ITEM_GROUP with the properties that deleteGroup returns.
 */
package unnamed;

class DeleteItemGroupTask extends BackgroundTask {
  final Application context;
  private final PropertyMap properties;

  DeleteItemGroupTask(Application context, PropertyMap properties) {
    this.context = context;
    this.properties = properties;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    final PropertyMap properties = context.deleteGroup(this.properties, getReporter());
    context.post(EventType.AFTER_DELETE_ITEM_GROUP, properties);
    // Returns 1 whenever deleteGroup and post return without throwing.
    return 1;
  }
}
