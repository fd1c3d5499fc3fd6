package unnamed;

class DeleteItemGroupTask extends BackgroundTask {
  final AppContext5 context;
  private final PropertyMap properties;

  DeleteItemGroupTask(AppContext5 context, PropertyMap properties) {
    this.context = context;
    this.properties = properties;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    final PropertyMap properties = context.deleteGroup(this.properties, getReport());
    context.fire(EventType.AFTER_DELETE_ITEM_GROUP, properties);
    return 1;
  }
}
