package unnamed;

/** A watcher of the changes made to the items of the project by the tools of the 3D view. */
public interface RangeAware {

    void onModificationEvent(ModificationEvent event);
}
